/*
 * Serializable job posting tagged with ModelTransform path /api/job, holding company, place,
 * industry and experience codes with their names, a salary range, a reward, flags, a creation date
 * and a Status. Every field is a plain settable value: nothing is derived or checked, so salaryMin
 * need not be below salaryMax and every string may be null. The int salaries and reward are the
 * kind of values that StringUtil.getSalaryString and getRewardString turn into display text.
 */
package me.pelvarex.client.api.model;

import java.io.Serializable;
import java.util.Date;

import me.pelvarex.client.api.ModelTransform;

/**
 * 职位
 *
 */
@ModelTransform("/api/job")
public class Job implements Serializable {

    /**
     * Each constant carries an id apart from its ordinal, and the ids skip 2. So ordinal() and
     * getId() differ for SUCCESS (ordinal 2, id 3) and CANCEL (ordinal 3, id 4). Code that maps
     * numbers to or from a Status must use getId, not the ordinal or the declaration order.
     */
    @ModelTransform("/simple")
    public enum Status {
        DRAFT(0),
        IN_PROGRESS(1),
        SUCCESS(3),
        CANCEL(4);

        /**
         * Fixed when each constant is built and read only through getId.
         */
        private final int id;

        Status(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    private String jobId;
    private String title;
    private String companyId;
    private String companyName;
    private String companyShortName;
    private String logo;
    private String city;
    private String address;
    private String description;
    private String industryCode;
    private String industryName;
    private String locationCode;
    private String locationName;
    private String workingExperienceCode;
    private String workingExperienceName;
    /**
     * When given to StringUtil.getSalaryString, a min and max both at 0 or below show 面议, and
     * equal values show one figure, e.g. 200000 and 200000 give "20万". Different values show a
     * range, e.g. 150000 and 800000 give "15-80万".
     */
    private int salaryMin;
    private int salaryMax;
    /**
     * An int amount; StringUtil.getRewardString shows it as a whole number after the currency
     * sign, e.g. 500 gives "赏金 ¥500".
     */
    private int reward;
    private int tuijian;
    private boolean hot;
    /**
     * Date is mutable and the getter returns the same object, so a caller that changes it changes
     * this job.
     */
    private Date createdDate;
    /**
     * Null until set, so callers must allow for a job with no status.
     */
    private Status jobStatus;

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getCompanyShortName() {
        return companyShortName;
    }

    public void setCompanyShortName(String companyShortName) {
        this.companyShortName = companyShortName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIndustryCode() {
        return industryCode;
    }

    public void setIndustryCode(String industryCode) {
        this.industryCode = industryCode;
    }

    public String getIndustryName() {
        return industryName;
    }

    public void setIndustryName(String industryName) {
        this.industryName = industryName;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getWorkingExperienceCode() {
        return workingExperienceCode;
    }

    public void setWorkingExperienceCode(String workingExperienceCode) {
        this.workingExperienceCode = workingExperienceCode;
    }

    public String getWorkingExperienceName() {
        return workingExperienceName;
    }

    public void setWorkingExperienceName(String workingExperienceName) {
        this.workingExperienceName = workingExperienceName;
    }

    public int getSalaryMin() {
        return salaryMin;
    }

    public void setSalaryMin(int salaryMin) {
        this.salaryMin = salaryMin;
    }

    public int getSalaryMax() {
        return salaryMax;
    }

    public void setSalaryMax(int salaryMax) {
        this.salaryMax = salaryMax;
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public int getTuijian() {
        return tuijian;
    }

    public void setTuijian(int tuijian) {
        this.tuijian = tuijian;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Status getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(Status jobStatus) {
        this.jobStatus = jobStatus;
    }
}
