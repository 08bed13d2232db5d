/*
 * Declares company link shapes. The links are resolved by UtuiLinks against the endpoint named
 * company.
 */
package me.pelvarex.client.remote.builder.links;

import me.pelvarex.client.remote.link.LinkApiComponent;
import me.pelvarex.client.remote.link.LinkMapping;
import me.pelvarex.client.remote.link.LinkParameter;
import me.pelvarex.client.remote.link.UrlBuilder;

@LinkApiComponent("company")
public interface CompanyLinks {

    @LinkMapping("/request")
    public UrlBuilder addCompanyRequest(@LinkParameter("userId") String userId, @LinkParameter("type") String type);

    @LinkMapping("/{companyId}")
    public UrlBuilder getCompany(@LinkParameter(value = "companyId", type = "path") String companyId);

    /**
     * keyword fills the {keyword} placeholder. The Java argument size goes out under the link name
     * limit.
     */
    @LinkMapping("/suggest/{keyword}")
    public UrlBuilder querySuggestCompany(@LinkParameter(value = "keyword", type = "path") String keyword, @LinkParameter("limit") int size);
}
