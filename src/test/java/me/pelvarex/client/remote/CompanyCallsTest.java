package me.pelvarex.client.remote;

import java.net.URI;
import java.util.List;

import javax.imageio.ImageIO;

import me.pelvarex.client.api.UtuiClientApi;
import me.pelvarex.client.api.model.Company;
import me.pelvarex.client.api.model.MyCompanyType;
import me.pelvarex.client.api.model.People;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class CompanyCallsTest extends StubServerCalls {

    @Test
    public void companyDetailsSuggestionsAndRequests() throws Exception {
        UtuiClientApi api = client(device("company-1"));

        Company company = api.companyApi().company("c1002");
        assertEquals("上海汇金证券股份有限公司", company.getCompanyName());
        assertEquals("上海市浦东新区陆家嘴环路1000号", company.getCompanyAddress());
        assertEquals(3, company.getWelfare().length);
        assertEquals(1, company.getImages().length);
        assertNotNull(ImageIO.read(URI.create(company.getLogoId()).toURL()));

        List<Company> suggested = api.companyApi().autoCompleteCompany("科技", 10);
        assertEquals(2, suggested.size());
        assertEquals("c1004", api.userApi().autoCompleteMyCompany("启明", 5, MyCompanyType.JOB).get(0).getCompanyId());
        assertTrue(api.userApi().getMyCompanies(MyCompanyType.WORK).isEmpty());

        People me = api.userApi().currentUser();
        me.setCompany("上海汇金证券股份有限公司");
        me.setEmail("li@example.com");
        api.userApi().updateProfile(me);
        assertEquals("c1002", api.userApi().getMyCompanies(MyCompanyType.WORK).get(0).getCompanyId());
        assertTrue(api.companyApi().authCompanyRequest());
        assertTrue(api.companyApi().addCompanyRequest());
    }
}
