package me.pelvarex.client.remote;

import me.pelvarex.client.api.UtuiClientApi;
import me.pelvarex.client.api.error.UtuiApiIOException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class ErrorCallsTest extends StubServerCalls {

    private static String errorOf(Runnable call) {
        try {
            call.run();
        } catch (UtuiApiIOException e) {
            return e.getError().getError();
        }
        fail("no error");
        return null;
    }

    @Test
    public void wrongSmsCodeAndUnknownIds() {
        Device device = device("error-1");
        UtuiClientApi api = client(device);
        api.userApi().generateVerifyCode("13800000003");
        String wrong = server.lastSmsCode("13800000003") + "0";

        assertEquals("VALIDATION_NOTVALIDATED", errorOf(() -> api.userApi().login("13800000003", wrong, "channel-1")));
        assertNull(device.getUserToken().getUserToken());
        assertEquals("DEFAULT", errorOf(() -> api.jobApi().getJob("j0")));
        assertEquals("COMPANY_NOTFOUND", errorOf(() -> api.companyApi().company("c0")));
    }
}
