/*
 * A withdrawal bean carrying a ModelTransform annotation with the path /api/withdraw. It holds an
 * int amount, so only whole units fit, along with the target account string and a close date.
 */
package me.pelvarex.client.api.model;

import java.util.Date;

import me.pelvarex.client.api.ModelTransform;

/**
 * 提现。
 */
@ModelTransform("/api/withdraw")
public class Withdraw {

    private int amount;
    private String targetAccount;
    private Date closeDate;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getTargetAccount() {
        return targetAccount;
    }

    public void setTargetAccount(String targetAccount) {
        this.targetAccount = targetAccount;
    }

    public Date getCloseDate() {
        return closeDate;
    }

    public void setCloseDate(Date closeDate) {
        this.closeDate = closeDate;
    }
}
