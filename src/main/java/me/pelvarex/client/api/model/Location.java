/*
 * Settable bean for a region, made of code, name, parent code and type strings, an int hotRate and
 * a geography code; nothing here derives, orders or checks them.
 */
package me.pelvarex.client.api.model;

/**
 * 地区。
 */
public class Location {

    private String code;
    private String name;
    private String parentCode;
    private String type;
    /**
     * An int that is 0 until set, so 0 cannot be told apart from a value that was never given.
     */
    private int hotRate;
    private String geographyCode;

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

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getHotRate() {
        return hotRate;
    }

    public void setHotRate(int hotRate) {
        this.hotRate = hotRate;
    }

    public String getGeographyCode() {
        return geographyCode;
    }

    public void setGeographyCode(String geographyCode) {
        this.geographyCode = geographyCode;
    }
}
