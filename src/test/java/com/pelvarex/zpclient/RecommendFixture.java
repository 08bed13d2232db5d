package com.pelvarex.zpclient;

import com.pelvarex.zpclient.data.DataService;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import me.pelvarex.client.api.model.Job;
import me.pelvarex.client.api.model.People;
import me.pelvarex.client.api.model.Recommend;
import me.pelvarex.client.api.model.Resource;
import me.pelvarex.client.api.model.Resume;

/**
 * The server-side state the recommendation jobs start from, made through DataService as the
 * publishing, friend and recommending screens make it (as the logged-in user): funds through a
 * paid deposit, jobs with a reward, friends with a CV, recommendations.
 */
final class RecommendFixture {

    private RecommendFixture() {
    }

    static String publishJob(String title, int reward) {
        // The reward is funded first so the balance covers it.
        AppTestSupport.fund(reward);
        return AppTestSupport.publishJob(title, "c1001", "330100", reward);
    }

    static People friendWithCv(String name) {
        // An empty resume is made, then a resource is described and the bytes are uploaded to it.
        String resumeId = DataService.createResume(new Resume());
        Resource resource = new Resource();
        resource.setName(name + ".pdf");
        resource.setMimeType("application/pdf");
        // The bytes start with a PDF header and include the name, so each CV differs.
        byte[] cv = ("%PDF-1.4 " + name).getBytes(StandardCharsets.UTF_8);
        // The size is the UTF-8 byte count, not the character count.
        resource.setSize(cv.length);
        DataService.addResumeResource(resumeId, resource);
        Resume resume = DataService.uploadResume(resumeId, new ByteArrayInputStream(cv), name + ".pdf");
        People friend = new People();
        friend.setName(name);
        friend.setContact("13700000000");
        // The friend is linked to the resume by id before being created.
        friend.setResumeId(new String[]{resumeId});
        friend.setId(DataService.createFriend(friend));
        // The uploaded resume carries the download address the tests compare against.
        friend.setResume(resume);
        return friend;
    }

    static String recommend(String jobId, People friend, String comment) {
        Job job = new Job();
        job.setJobId(jobId);
        Recommend recommend = new Recommend();
        recommend.setJob(job);
        recommend.setCandidate(friend);
        recommend.setComment(comment);
        // Returns the server's id for the new recommendation.
        return DataService.createRecommend(recommend);
    }
}
