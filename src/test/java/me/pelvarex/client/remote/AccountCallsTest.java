package me.pelvarex.client.remote;

import java.math.BigDecimal;
import java.util.Date;

import me.pelvarex.client.api.UtuiClientApi;
import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.model.Deposit;
import me.pelvarex.client.api.model.Transaction;
import me.pelvarex.client.api.model.Withdraw;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountCallsTest extends StubServerCalls {

    @Test
    public void depositPayWithdrawAndTransactions() {
        UtuiClientApi api = client(device("account-1"));
        login(api, "13800000002");

        Deposit deposit = new Deposit();
        deposit.setAmount(200);
        deposit.setId(api.accountApi().deposit(deposit));
        String payInfo = api.accountApi().generatePayInfo(deposit);
        assertTrue(payInfo.contains("out_trade_no=" + deposit.getId() + "&total_amount=200.00"));
        assertTrue(server.payDeposit(deposit.getId()));
        assertEquals(new BigDecimal(200), api.userApi().currentUserSummary().getBalance());

        // as CashActivity and CashCodeActivity: withdraw, then the SMS code check
        Withdraw withdraw = new Withdraw();
        withdraw.setAmount(50);
        withdraw.setTargetAccount("wang@alipay.example");
        assertTrue(api.accountApi().withdraw(withdraw).getCloseDate().after(new Date()));
        String mobile = api.userApi().currentUserSummary().getContact();
        api.userApi().generateVerifyCode(mobile);
        assertFalse(api.userApi().checkValidation(mobile, server.lastSmsCode(mobile) + "0"));
        assertTrue(api.userApi().checkValidation(mobile, server.lastSmsCode(mobile)));

        assertEquals(new BigDecimal(150), api.userApi().currentUserSummary().getBalance());
        Page<Transaction> transactions = api.accountApi().transactions().getPage(0);
        assertEquals(2, transactions.getTotal());
        assertEquals("WITHDRAW", transactions.getContent().get(0).getType());
        assertEquals(50, transactions.getContent().get(0).getAmount().intValue());
        assertEquals("DEPOSIT", transactions.getContent().get(1).getType());
    }
}
