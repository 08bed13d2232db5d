package me.pelvarex.client.api;

import me.pelvarex.client.api.model.AppVersion;

/**
 * Notify calling app with upgrade_msg when it has a new version
 */
public interface UtuiApiCallback {

    /**
     * Receives the newer version when an upgrade is available.
     */
    public void upgrade(AppVersion version);

}
