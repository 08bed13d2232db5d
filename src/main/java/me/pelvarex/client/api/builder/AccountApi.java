package me.pelvarex.client.api.builder;

import me.pelvarex.client.api.data.PageableResource;
import me.pelvarex.client.api.model.Deposit;
import me.pelvarex.client.api.model.Transaction;
import me.pelvarex.client.api.model.Withdraw;

/**
 * Account(deposit/withdraw) api builder used in
 * {@link UtuiClientApi.accountApi()}
 */
public interface AccountApi {

    /**
     * Builds payment information for a deposit without creating the deposit.
     */
    public String generatePayInfo(Deposit deposit);

    /**
     * Create deposit for account
     *
     * @return string execution
     */
    public String deposit(Deposit deposit);

    /**
     * Create withdraw for account
     *
     * @return withdraw created
     */
    public Withdraw withdraw(Withdraw withdraw);

    /**
     * Get transactions of my account
     *
     * @return pageable array of transactions
     */
    public PageableResource<Transaction> transactions();

}
