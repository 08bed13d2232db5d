package com.pelvarex.zpclient;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 22: the how-to screen shows its page in the web view once the content task is done. */
@RunWith(RobolectricTestRunner.class)
public class AccountHowToTest {

    @Test
    public void pageShowsInWebView() throws Exception {
        AppTestSupport.server();
        AccountHowToActivity howTo = Robolectric.buildActivity(AccountHowToActivity.class).setup().get();
        View progress = howTo.findViewById(R.id.accountHowToProgressBar);
        AppTestSupport.waitFor(() -> progress.getVisibility() == View.INVISIBLE);
        ShadowWebView.LoadData page = shadowOf((WebView) howTo.findViewById(R.id.acount_how_to)).getLastLoadData();
        assertEquals("<b>Display content here</b>", page.data);
        assertEquals("text/html", page.mimeType);
    }
}
