package me.pelvarex.client.remote.http;

/**
 * Session expiration handler
 *
 */
public interface ApiSessionExpireHandler {

    /**
     * Whether the session is expired, if expired, the refresh session will be invoke to refresh the session
     *
     * @return true if the session is expired
     */
    public boolean isExpired();


    /**
     * Refresh the session
     */
    public void refreshSession();
}
