package me.pelvarex.client.api.builder;

import java.util.List;

import me.pelvarex.client.api.model.Company;

/**
 * Company api builder used in
 * {@link UtuiClientApi.companyApi()}
 */
public interface CompanyApi {

    /**
     * Looks up a single company by its id.
     */
    public Company company(String id);

    /**
     * Company autocomplete by name keyword
     *
     * @param keyword        company's name keyword
     * @return               companies matched
     */
    public List<Company> autoCompleteCompany(String keyword, int count);

    /**
     * Add company
     *
     * @return               request result
     */
    public boolean addCompanyRequest();

    /**
     * Create Company request for Authentication
     *
     * @return               admin approved(true)
     */
    public boolean authCompanyRequest();
}
