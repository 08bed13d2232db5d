package me.pelvarex.client.remote;

import me.pelvarex.client.api.UtuiApiInfo;
import me.pelvarex.client.api.UtuiClientApi;
import me.pelvarex.client.api.security.UtuiUserToken;

import org.junit.Test;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DiscoveryCallsTest extends StubServerCalls {

    @Test
    public void anonymousDeviceLogsInAndOut() {
        Device device = device("discovery-1");
        UtuiClientApi api = client(device);

        UtuiApiInfo info = api.getApiInfo();
        String anonymous = info.getAuth().getUserId();
        assertEquals(anonymous, device.getUserToken().getUserId());
        assertNull(device.getUserToken().getUserToken());
        assertEquals(9, info.getEndpoints().size());
        assertEquals("http://127.0.0.1:" + server.port() + "/web/", info.getWebUriAttribute());
        assertTrue(info.getAuth().getExpireTime().after(info.getAuth().getIssuedTime()));
        assertNull(info.getAppVersion());

        login(api, "13800000001");
        UtuiUserToken token = device.getUserToken();
        assertNotNull(token.getUserToken());
        assertEquals(token.getUserId(), api.getApiInfo().getAuth().getUserId());
        assertEquals("13800000001", api.userApi().currentUserSummary().getContact());

        assertTrue(api.userApi().logout());
        // the session ended with the login: the 401 challenge makes the client rediscover and retry
        assertEquals(3, api.masterDataApi().periods().size());
        String after = api.getApiInfo(true).getAuth().getUserId();
        assertNotEquals(token.getUserId(), after);
        assertNull(device.getUserToken().getUserToken());

        StubServer.setAppVersion(5);
        try {
            assertEquals(5, api.getApiInfo(true).getAppVersion().getVersionCode());
        } finally {
            StubServer.setAppVersion(null);
        }
    }
}
