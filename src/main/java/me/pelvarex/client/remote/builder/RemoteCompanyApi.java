/*
 * Implements the company API over HTTP using CompanyLinks, which are built once from the API info
 * on first use. Reads are GETs decoded into a Company or a list of them, while the two request
 * methods post the current user id and decode a Boolean answer.
 */
package me.pelvarex.client.remote.builder;

import java.util.List;

import me.pelvarex.client.api.builder.CompanyApi;
import me.pelvarex.client.api.model.Company;
import me.pelvarex.client.remote.builder.links.CompanyLinks;
import me.pelvarex.client.remote.builder.links.UtuiLinks;
import me.pelvarex.client.remote.builder.transform.DecoderBuilder;
import me.pelvarex.client.remote.builder.transform.EncoderBuilder;
import me.pelvarex.client.remote.http.HttpResult;

public class RemoteCompanyApi extends RemoteApiSupport implements CompanyApi {

    private CompanyLinks links;

    private CompanyLinks getLinks() {
        if (links == null) {
            links = UtuiLinks.getApiComponent(getApiInfo(), CompanyLinks.class);
        }
        return links;
    }

    @Override
    public Company company(String companyId) {
        String url = getLinks().getCompany(companyId).toString();
        HttpResult<Company> result = getHttpProvider().processor().httpGet(url, DecoderBuilder.type(Company.class).build());
        return result.get();
    }

    /**
     * Builds a suggestion URL from the keyword and limit and decodes the reply with
     * withResourceList, unlike the simple lists used by the master data API.
     */
    @Override
    public List<Company> autoCompleteCompany(String keyword, int limit) {
        String url = getLinks().querySuggestCompany(keyword, limit).toString();
        HttpResult<List<Company>> result = getHttpProvider().processor().httpGet(url, DecoderBuilder.type(Company.class).withResourceList().build());
        return result.get();
    }


    /**
     * Both request methods use the addCompanyRequest link and differ only in the type string they
     * pass. The user id is read twice here, once for the URL and once as the body, which is
     * written by the encoder named simple.
     */
    @Override
    public boolean addCompanyRequest() {
        String url = getLinks().addCompanyRequest(getUserId(), "ADDCOMPANYBYEMAIL").toString();
        HttpResult<Boolean> result = getHttpProvider().processor().httpPost(url,getUserId(),
                EncoderBuilder.type(String.class).name("simple").build(),
                DecoderBuilder.type(Boolean.class).build());
        return result.get();
    }

    @Override
    public boolean authCompanyRequest() {
        String url = getLinks().addCompanyRequest(getUserId(), "AUTHCOMPANYBYEMAIL").toString();
        HttpResult<Boolean> result = getHttpProvider().processor().httpPost(url,getUserId(),
                EncoderBuilder.type(String.class).name("simple").build(),
                DecoderBuilder.type(Boolean.class).build());
        return result.get();

    }
}
