/*
 * Pairs a job id with its recommendation count, which is 0 until set.
 */
package me.pelvarex.client.api.model;

/**
 * 职位的推荐数。
 */
public class RecmdSum {

    private String jobId;
    private int count;

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
