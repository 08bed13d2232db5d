/*
 * Callback with a single no-argument refresh hook.
 */
package com.pelvarex.zpclient.listener;

public interface RefreshListViewListener {
    void refresh();
}
