/*
 * Shows the upgrade pop-up by raising the version StubServer reports, then exercises its three
 * buttons on MainActivity. popupOf ties each check to the activity's own upgrade task, waiting for
 * it to finish before looking for a showing pop-up. For ok, the test plays the download manager
 * itself: it fetches the requested URI into the requested destination, marks the request
 * successful and broadcasts completion, after which the app starts the installer. Ignore and
 * cancel are checked by building a fresh MainActivity and expecting no pop-up.
 */
package com.pelvarex.zpclient;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the upgrade pop-up of a newer server version; ok downloads and installs, ignore and cancel are remembered. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Test
    public void okDownloadsTheApkAndInstallsIt() throws Exception {
        AppTestSupport.server();
        // With version 5 reported the pop-up shows, naming it "1.0.5".
        StubServer.setAppVersion(5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PopupWindow popup = popupOf(main);
        assertTrue(popup.isShowing());
        assertEquals("1.0.5", ((TextView) popup.getContentView().findViewById(R.id.version)).getText());

        popup.getContentView().findViewById(R.id.ok).performClick();
        assertFalse(popup.isShowing());
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDm = shadowOf(dm);
        // Exactly one download is queued for the clicked ok.
        assertEquals(1, shadowDm.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowDm.getRequest(0));
        assertEquals("http://127.0.0.1:18080/download/zpclient-5.apk", request.getUri().toString());
        File apk = new File(request.getDestination().getPath());
        // The APK is saved under the app's external files directory in Download/APK, named after
        // the version.
        assertEquals(new File(main.getExternalFilesDir("Download/APK"), "zpclient-5.apk"), apk);

        // The download manager fetches the file and broadcasts its completion.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast names the download by the request's id.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
        // The installer intent may not be queued at once, so the test waits until one is there
        // before taking it.
        AppTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer intent opens the downloaded file with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void ignoreAndCancelAreRememberedAndNoPopupWhenOff() throws Exception {
        AppTestSupport.server();
        // Without setAppVersion the server's version brings no pop-up.
        assertNull(popupOf(Robolectric.buildActivity(MainActivity.class).setup().get()));

        // Each round restarts the server before setting the version it should report.
        AppTestSupport.server();
        StubServer.setAppVersion(5);
        PopupWindow popup = popupOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        popup.getContentView().findViewById(R.id.ignore).performClick();
        assertFalse(popup.isShowing());
        // After ignore, the same version 5 brings no pop-up to a new activity.
        assertNull(popupOf(Robolectric.buildActivity(MainActivity.class).setup().get()));

        AppTestSupport.server();
        StubServer.setAppVersion(6);
        popup = popupOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Version 6 shows the pop-up again even though 5 was ignored.
        assertEquals("1.0.6", ((TextView) popup.getContentView().findViewById(R.id.version)).getText());
        popup.getContentView().findViewById(R.id.cancel).performClick();
        assertFalse(popup.isShowing());
        // After cancel, version 6 brings no pop-up either.
        assertNull(popupOf(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    /** Waits for the upgrade check of the activity and gives the pop-up it showed, or null. */
    private static PopupWindow popupOf(MainActivity main) throws Exception {
        // The task is looked up in the activity's asyncTasks map by the class name of
        // CheckUpgradeTask.
        UtuiTask<?, ?, ?> check = main.asyncTasks.get(MainActivity.CheckUpgradeTask.class.getName());
        AppTestSupport.waitFor(() -> check.getStatus() == AsyncTask.Status.FINISHED);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest pop-up is application-wide, so one dismissed on an earlier activity is still
        // returned by the shadow; only a showing one counts.
        return popup != null && popup.isShowing() ? popup : null;
    }
}
