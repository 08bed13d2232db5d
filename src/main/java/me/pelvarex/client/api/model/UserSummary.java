/*
 * Carries a summary of one user as a plain mutable bean: profile strings, the account balance as
 * an exact BigDecimal, two int counters each paired with a latest date, and a company id and name.
 * Setters store values as given with no validation, and getters hand back the same references, so
 * the Date fields are shared with the caller.
 */
package me.pelvarex.client.api.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 用户概要。
 */
public class UserSummary {

    private String avatar;
    /**
     * Null until set, whereas the int counters below read as 0 when never set.
     */
    private BigDecimal balance;
    private String contact;
    private String email;
    private String name;
    private String realName;
    /**
     * Primitive int, so an unset count reads as 0 rather than null, while its matching date field
     * stays null.
     */
    private int publishedJobs;
    private int recmdees;
    private Date lastPublishedDate;
    private Date lastRecmdDate;
    /**
     * companyId and companyName are independent strings; nothing here keeps them consistent with
     * each other.
     */
    private String companyId;
    private String companyName;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getPublishedJobs() {
        return publishedJobs;
    }

    public void setPublishedJobs(int publishedJobs) {
        this.publishedJobs = publishedJobs;
    }

    public int getRecmdees() {
        return recmdees;
    }

    public void setRecmdees(int recmdees) {
        this.recmdees = recmdees;
    }

    public Date getLastPublishedDate() {
        return lastPublishedDate;
    }

    public void setLastPublishedDate(Date lastPublishedDate) {
        this.lastPublishedDate = lastPublishedDate;
    }

    public Date getLastRecmdDate() {
        return lastRecmdDate;
    }

    public void setLastRecmdDate(Date lastRecmdDate) {
        this.lastRecmdDate = lastRecmdDate;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
