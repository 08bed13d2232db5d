/*
 * Settable bean tagged with ModelTransform path /api/deposit, holding an id string and a
 * whole-number amount that is 0 until set.
 */
package me.pelvarex.client.api.model;

import me.pelvarex.client.api.ModelTransform;

/**
 * 充值。
 */
@ModelTransform("/api/deposit")
public class Deposit {

    private String id;
    private int amount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
