/*
 * User or contact profile tagged with ModelTransform path /api/people that can pass between
 * Android components as a Parcelable. writeToParcel writes the fields in one fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order. Booleans travel
 * as single bytes, the resume as a Java-serialized object and attributes as a map. getAttribute
 * reads loosely typed extra values from that map and still works when the map is absent.
 */
package me.pelvarex.client.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import me.pelvarex.client.api.ModelTransform;

/**
 * 用户或好友
 *
 */
@ModelTransform("/api/people")
public class People implements Parcelable {

    /**
     * Android finds this public static field by name when it rebuilds a People object; newArray
     * returns an array of nulls of the given size.
     */
    public static final Creator<People> CREATOR = new Creator<People>() {

        @Override
        public People createFromParcel(Parcel source) {
            return new People(source);
        }

        @Override
        public People[] newArray(int size) {
            return new People[size];
        }
    };

    private String id;
    private String name;
    private String realName;
    private boolean male;
    private String avatar;
    private String logoId;
    private String contact;
    private String email;
    private String companyId;
    private String company;
    private String locationId;
    private String city;
    private String industryId;
    private String industry;
    private String[] resumeId;
    private Resume resume;
    private int earn;
    private int recmdCount;
    private int recmdSuccessCount;
    private boolean deleted;
    /**
     * Loosely typed extras: each value keeps whatever type it arrived with, so callers cast the
     * result of getAttribute themselves.
     */
    private Map<String, Object> attributes;

    /**
     * Leaves the object references null and the numbers and flags at 0 or false, for filling
     * through setters.
     */
    public People() {
    }

    /**
     * Each read must match writeToParcel in position and in kind. A mismatch shifts every later
     * field, because a byte, a string, an int, a serializable value and a map are each read
     * differently.
     */
    protected People(Parcel in) {
        id = in.readString();
        name = in.readString();
        realName = in.readString();
        // writeToParcel stores 1 or 0; any nonzero byte reads back as true.
        male = in.readByte() != 0;
        avatar = in.readString();
        logoId = in.readString();
        contact = in.readString();
        email = in.readString();
        companyId = in.readString();
        company = in.readString();
        locationId = in.readString();
        city = in.readString();
        industryId = in.readString();
        industry = in.readString();
        resumeId = in.createStringArray();
        // Rebuilt by Java serialization, so Resume must stay Serializable. A null that was written
        // reads back as null.
        resume = (Resume) in.readSerializable();
        earn = in.readInt();
        recmdCount = in.readInt();
        recmdSuccessCount = in.readInt();
        deleted = in.readByte() != 0;
        // readHashMap uses this class's loader to resolve the value classes and builds a HashMap.
        // Values must be types that Parcel.writeMap can write, such as strings, numbers, lists or
        // maps, or writing fails at run time. A null map reads back as null.
        attributes = in.readHashMap(getClass().getClassLoader());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public boolean isMale() {
        return male;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLogoId() {
        return logoId;
    }

    public void setLogoId(String logoId) {
        this.logoId = logoId;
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

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIndustryId() {
        return industryId;
    }

    public void setIndustryId(String industryId) {
        this.industryId = industryId;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String[] getResumeId() {
        return resumeId;
    }

    public void setResumeId(String[] resumeId) {
        this.resumeId = resumeId;
    }

    public Resume getResume() {
        return resume;
    }

    public void setResume(Resume resume) {
        this.resume = resume;
    }

    public int getEarn() {
        return earn;
    }

    public void setEarn(int earn) {
        this.earn = earn;
    }

    public int getRecmdCount() {
        return recmdCount;
    }

    public void setRecmdCount(int recmdCount) {
        this.recmdCount = recmdCount;
    }

    public int getRecmdSuccessCount() {
        return recmdSuccessCount;
    }

    public void setRecmdSuccessCount(int recmdSuccessCount) {
        this.recmdSuccessCount = recmdSuccessCount;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Returns the live map, so changes through it affect this object.
     */
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    /**
     * A value of attributes, e.g. balance, publishedJobs, recmdees, lastPublishedDate, lastRecmdDate.
     */
    public Object getAttribute(String name) {
        // A missing map or name both give null, so a null result cannot tell an absent key from a
        // stored null.
        return attributes == null ? null : attributes.get(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(realName);
        dest.writeByte((byte) (male ? 1 : 0));
        dest.writeString(avatar);
        dest.writeString(logoId);
        dest.writeString(contact);
        dest.writeString(email);
        dest.writeString(companyId);
        dest.writeString(company);
        dest.writeString(locationId);
        dest.writeString(city);
        dest.writeString(industryId);
        dest.writeString(industry);
        dest.writeStringArray(resumeId);
        // writeSerializable accepts a null resume and records it as null.
        dest.writeSerializable(resume);
        dest.writeInt(earn);
        dest.writeInt(recmdCount);
        dest.writeInt(recmdSuccessCount);
        dest.writeByte((byte) (deleted ? 1 : 0));
        // Written last, so the constructor's readHashMap must stay the last read.
        dest.writeMap(attributes);
    }
}
