/*
 * Data model for a recommendation that links a job, the person recommending and the candidate,
 * with a status, comment, timestamps and a list of status tracking entries. Plain getters and
 * setters expose each field. getStatusComment searches that list for the last entry recording the
 * current status and returns its comment, which is how a rejection reason, for example, is read
 * back.
 */
package me.pelvarex.client.api.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.pelvarex.client.api.ModelTransform;

/**
 * 荐聘关系
 *
 */
@ModelTransform("/api/recommend")
public class Recommend {

    /**
     * 推荐的职位
     */
    private Job job;

    /**
     * 推荐人
     */
    private People recommender;

    /**
     * 被推荐人
     */
    private People candidate;

    /**
     * 荐聘状态
     */
    private Status status;

    /**
     * 推荐人的评价
     */
    private String comment;

    /**
     * Each status pairs a numeric id with display text and a drawable name. DRAFT's drawable is
     * empty.
     */
    @ModelTransform("/simple")
    public enum Status {
        DRAFT(0, "草稿", ""),
        APPROVE(1, "处理中", "tag_approve"),
        SUCCESS(2, "已中标", "tag_bid"),
        REJECT(3, "已拒绝", "tag_reject");

        private final int id;
        private final String desc;
        private final String drawable;

        Status(int id, String desc, String drawable) {
            this.id = id;
            this.desc = desc;
            this.drawable = drawable;
        }

        public String getDesc() {
            return desc;
        }

        public int getId() {
            return id;
        }

        public String getDrawable() {
            return drawable;
        }
    }

    private Date createdAt;

    private Date updatedAt;

    /**
     * 荐聘的id
     */
    private String id;

    /**
     * 状态跟踪记录（包含驳回原因）
     */
    private List<StatusTrackingItem> statusTrackingItems = new ArrayList<StatusTrackingItem>();

    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    public People getRecommender() {
        return recommender;
    }

    public void setRecommender(People recommender) {
        this.recommender = recommender;
    }

    public People getCandidate() {
        return candidate;
    }

    public void setCandidate(People candidate) {
        this.candidate = candidate;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the live list, so entries added through it are seen by getStatusComment.
     */
    public List<StatusTrackingItem> getStatusTrackingItems() {
        return statusTrackingItems;
    }

    /**
     * A null list is accepted, and getStatusComment then returns null.
     */
    public void setStatusTrackingItems(List<StatusTrackingItem> statusTrackingItems) {
        this.statusTrackingItems = statusTrackingItems;
    }

    /**
     * Looks up the comment attached to the current status. With entries [status=APPROVE "a",
     * status=REJECT "b", status=approve "c"] and status APPROVE, the scan starts at index 2,
     * matches "approve" and returns "c".
     */
    public String getStatusComment() {
        String result = null;
        if (statusTrackingItems != null && status != null) {
            // Walks from the end, so the last matching entry in the list wins over earlier ones.
            for (int i = statusTrackingItems.size()-1; i >= 0; i--) {
                StatusTrackingItem item = statusTrackingItems.get(i);
                // The key must equal "status" exactly, while the value is matched to the enum name
                // ignoring case. Calling equals on the literal keeps a null key from throwing, and
                // a null value simply does not match.
                if ("status".equals(item.getKey()) && status.name().equalsIgnoreCase(item.getValue())) {
                    result = item.getComment();
                    break;
                }
            }
        }
        // Null when the list or the status is null, or when no entry matches.
        return result;
    }
}
