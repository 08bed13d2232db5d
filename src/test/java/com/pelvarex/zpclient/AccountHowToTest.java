/*
 * A Robolectric test that opens the how-to activity against the stub server and waits until its
 * progress bar turns invisible. It then checks the web view's last loaded URL and fetches that URL
 * directly with OkHttp, to confirm the server answers with the expected page title.
 */
package com.pelvarex.zpclient;

import android.view.View;
import android.webkit.WebView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 22: the how-to screen loads the discovery's web address, which answers with the page. */
@RunWith(RobolectricTestRunner.class)
public class AccountHowToTest {

    @Test
    public void pageShowsInWebView() throws Exception {
        AppTestSupport.server();
        AccountHowToActivity howTo = Robolectric.buildActivity(AccountHowToActivity.class).setup().get();
        View progress = howTo.findViewById(R.id.accountHowToProgressBar);
        // The condition is INVISIBLE, not GONE; waitFor gives up with an AssertionError after 15
        // seconds.
        AppTestSupport.waitFor(() -> progress.getVisibility() == View.INVISIBLE);
        String url = shadowOf((WebView) howTo.findViewById(R.id.acount_how_to)).getLastLoadedUrl();
        // Port 18080 is the one AppTestSupport.server() starts the stub server on.
        assertEquals("http://127.0.0.1:18080/web/", url);
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(page.body().string().contains("<title>账户说明</title>"));
        }
    }
}
