/*
 * A plain bean for one account transaction: a type string, an amount as BigDecimal, which keeps
 * exact decimal digits, and the date it was created.
 */
package me.pelvarex.client.api.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 账户交易记录。
 */
public class Transaction {

    private String type;
    private BigDecimal amount;
    private Date createdDate;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     * Stores the given Date reference itself, so later changes to that Date object show through
     * this bean.
     */
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
}
