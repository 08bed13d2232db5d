/*
 * Holds a code and a display name; MenuItemAdapter shows only the name in each row.
 */
package com.pelvarex.zpclient.model;

/**
 * 简单项：代码和名称，用于级联菜单
 */
public class SimpleItem {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
