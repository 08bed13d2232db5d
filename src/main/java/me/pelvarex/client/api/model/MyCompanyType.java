/*
 * Enumerates three kinds of company relation, told apart only by name and ordinal.
 */
package me.pelvarex.client.api.model;

public enum MyCompanyType {

    /**
     * 被管理的公司
     */
    MANAGED,
    /**
     * 工作过的公司
     */
    WORK,
    /**
     * jd来源的公司
     */
    JOB,
}
