/*
 * Holds the single flag sent back for a delete; it is false until set.
 */
package me.pelvarex.client.api.model;

/**
 * 删除结果。
 */
public class DeleteResult {

    private boolean result;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
