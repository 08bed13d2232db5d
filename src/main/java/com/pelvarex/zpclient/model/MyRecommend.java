/*
 * Pairs one Job with a list of Recommend objects made for it; both are plain fields with no checks
 * and stay null until set.
 */
package com.pelvarex.zpclient.model;

import java.util.List;

import me.pelvarex.client.api.model.Job;
import me.pelvarex.client.api.model.Recommend;

/**
 * 我的推荐：一个职位和为它做的推荐
 */
public class MyRecommend {

    private Job job;
    private List<Recommend> recommendList;

    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    public List<Recommend> getRecommendList() {
        return recommendList;
    }

    public void setRecommendList(List<Recommend> recommendList) {
        this.recommendList = recommendList;
    }
}
