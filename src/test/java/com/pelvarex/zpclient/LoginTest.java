/*
 * Runs the SMS login against the stub server, whose lastSmsCode exposes the code it sent, so the
 * test can enter both a wrong code and the right one. The steps run in order. A short phone is
 * refused before any request, and a valid phone triggers a code and disables the button. Then an
 * empty code, a wrong code and the right code are tried.
 */
package com.pelvarex.zpclient;

import android.widget.EditText;

import com.pelvarex.zpclient.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 9: login with the SMS code the server sends; an empty, invalid or wrong input is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginWithSmsCode() throws Exception {
        StubServer server = AppTestSupport.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.phoneInput);
        EditText code = login.findViewById(R.id.codeInput);

        phone.setText("1380013");
        login.findViewById(R.id.verify_code).performClick();
        assertEquals("请输入有效的手机号码", ShadowToast.getTextOfLatestToast());

        phone.setText("13800138009");
        login.findViewById(R.id.verify_code).performClick();
        AppTestSupport.waitFor(() -> server.lastSmsCode("13800138009") != null);
        // The code button stays disabled after a code is sent.
        assertFalse(login.findViewById(R.id.verify_code).isEnabled());

        // With the code field still empty, the login is refused at once with the wrong-code
        // message.
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        String right = server.lastSmsCode("13800138009");
        // The wrong code is built to differ from the one sent: 000000, or 111111 if 000000 was
        // sent.
        code.setText(right.equals("000000") ? "111111" : "000000");
        // Toasts are reset so the wait below sees only the reply to this attempt, not the earlier
        // message.
        ShadowToast.reset();
        login.findViewById(R.id.loginButton).performClick();
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        code.setText(right);
        login.findViewById(R.id.loginButton).performClick();
        AppTestSupport.waitFor(login::isFinishing);
        // Authenticated level 1 and the stored user's contact show that the login took effect.
        assertEquals(1, login.getAuthenticatedLevel());
        assertEquals("13800138009", SharedPreferencesUtil.getCurrentUser(login).getContact());
    }
}
