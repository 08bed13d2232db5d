/*
 * Company profile that can pass between Android components as a Parcelable. writeToParcel flattens
 * the fields in a fixed order: nine strings, then two string arrays. The Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package me.pelvarex.client.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 公司
 *
 */
public class Company implements Parcelable {

    /**
     * Android finds this public static field by name when it rebuilds a Company from a Parcel;
     * newArray returns an array of nulls of the given size.
     */
    public static final Creator<Company> CREATOR = new Creator<Company>() {

        @Override
        public Company createFromParcel(Parcel source) {
            return new Company(source);
        }

        @Override
        public Company[] newArray(int size) {
            return new Company[size];
        }
    };

    private String companyId;
    private String companyName;
    private String logoId;
    private String companyIndustry;
    private String companyType;
    private String companySize;
    private String companyCategories;
    private String companyIntro;
    private String companyAddress;
    private String[] welfare;
    private String[] images;

    /**
     * Leaves every field null, for code that fills the object through its setters.
     */
    public Company() {
    }

    /**
     * The reads must match the write order in writeToParcel one for one. Because every field is a
     * string, swapping two readString calls would not fail; it would quietly put each value in the
     * wrong field.
     */
    protected Company(Parcel in) {
        companyId = in.readString();
        companyName = in.readString();
        logoId = in.readString();
        companyIndustry = in.readString();
        companyType = in.readString();
        companySize = in.readString();
        companyCategories = in.readString();
        companyIntro = in.readString();
        companyAddress = in.readString();
        // createStringArray gives back null where a null array was written, so welfare and images
        // can both be null after unparceling.
        welfare = in.createStringArray();
        images = in.createStringArray();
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

    public String getLogoId() {
        return logoId;
    }

    public void setLogoId(String logoId) {
        this.logoId = logoId;
    }

    public String getCompanyIndustry() {
        return companyIndustry;
    }

    public void setCompanyIndustry(String companyIndustry) {
        this.companyIndustry = companyIndustry;
    }

    public String getCompanyType() {
        return companyType;
    }

    public void setCompanyType(String companyType) {
        this.companyType = companyType;
    }

    public String getCompanySize() {
        return companySize;
    }

    public void setCompanySize(String companySize) {
        this.companySize = companySize;
    }

    public String getCompanyCategories() {
        return companyCategories;
    }

    public void setCompanyCategories(String companyCategories) {
        this.companyCategories = companyCategories;
    }

    public String getCompanyIntro() {
        return companyIntro;
    }

    public void setCompanyIntro(String companyIntro) {
        this.companyIntro = companyIntro;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    /**
     * Returns the array itself, so changing its elements changes this company.
     */
    public String[] getWelfare() {
        return welfare;
    }

    public void setWelfare(String[] welfare) {
        this.welfare = welfare;
    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout; a new field has to go at the same position in both this
        // method and the Parcel constructor.
        dest.writeString(companyId);
        dest.writeString(companyName);
        dest.writeString(logoId);
        dest.writeString(companyIndustry);
        dest.writeString(companyType);
        dest.writeString(companySize);
        dest.writeString(companyCategories);
        dest.writeString(companyIntro);
        dest.writeString(companyAddress);
        // writeStringArray accepts null and records it, so the reader gets null back rather than
        // an empty array.
        dest.writeStringArray(welfare);
        dest.writeStringArray(images);
    }
}
