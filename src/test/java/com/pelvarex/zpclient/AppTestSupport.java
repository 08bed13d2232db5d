package com.pelvarex.zpclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import me.pelvarex.client.api.model.Deposit;
import me.pelvarex.client.api.model.Job;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the server stand-in on the port that assets/utui-client.properties
 * names, a fresh client for each test, waiting for the screens' AsyncTasks, and logging in as the
 * login screen does.
 */
public final class AppTestSupport {

    /**
     * Static, so one server serves every test in the JVM.
     */
    private static StubServer server;

    private AppTestSupport() {
    }

    /** Starts the server once per JVM, and gives DataService a new client for this test's app. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            // Port 18080 must match the one that assets/utui-client.properties names.
            server = StubServer.start(18080);
        }
        // Reset on every call so an app version set by an earlier test does not carry over.
        StubServer.setAppVersion(null);
        // Nulling these static DataService fields makes the next call build a new client for this
        // test's application. The names must match the declared fields.
        for (String name : new String[]{"clientApi", "apiInfo"}) {
            Field field = DataService.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        return server;
    }

    /** Runs the main looper until the condition holds, while AsyncTasks work on their own threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling runs everything posted to the main thread, such as an AsyncTask's
            // onPostExecute.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The 20 ms pause lets background threads make progress between checks.
            Thread.sleep(20);
        }
    }

    /** Logs in with an SMS code, as LoginActivity does, and returns the user id. */
    public static String login(String phone) throws Exception {
        DataService.generateVerifyCode(phone);
        // The code is read back from the server, since no SMS is actually sent.
        DataService.login(phone, server.lastSmsCode(phone), "robolectric");
        RuntimeEnvironment.getApplication().getSharedPreferences("AUTHENTICATE", 0).edit()
                .putInt("AUTHENTICATE_LEVEL", 1).commit();
        // Saved as the current user so that screens reading the stored user and token find them.
        SharedPreferencesUtil.saveCurrentUser(RuntimeEnvironment.getApplication(), DataService.getUserSummary());
        return SharedPreferencesUtil.getUserToken(RuntimeEnvironment.getApplication()).getUserId();
    }

    /** Deposits the amount and pays it, as a finished recharge does. */
    public static void fund(int amount) {
        Deposit deposit = new Deposit();
        deposit.setAmount(amount);
        // Paying the deposit at once makes it count in the balance, as a completed recharge would.
        server.payDeposit(DataService.deposit(deposit));
    }

    /** Publishes a job as the publish form does (status DRAFT) and returns its id. */
    public static String publishJob(String title, String companyId, String locationCode, int reward) {
        Job job = new Job();
        job.setTitle(title);
        job.setCompanyId(companyId);
        job.setLocationCode(locationCode);
        job.setReward(reward);
        // Set explicitly because this is the status the publish form sends.
        job.setJobStatus(Job.Status.DRAFT);
        return DataService.createJob(job);
    }

    /** Taps the avatar row, picks the dialog's item, answers the started activity, waits for the square picture. */
    public static void choosePicture(SetPictureActivity activity, int item, String action, Intent result) throws Exception {
        activity.findViewById(R.id.avatarRow).performClick();
        // The item index selects the source in the dialog, and the result must answer the activity
        // request it started.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        ImageView view = activity.findViewById(R.id.avatarImage);
        // The check for a 300-pixel-wide bitmap waits for the processed picture rather than any
        // drawable.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 300);
    }

    /** The job detail pager's page of the job with this title, once loaded. */
    public static View waitForPage(JobDetailActivity detail, String title) throws Exception {
        View[] page = new View[1];
        waitFor(() -> {
            for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
                View view = fragment.getView();
                // Every fragment page is expected to hold a job_title TextView; the cast fails
                // otherwise.
                if (view != null && title.equals(((TextView) view.findViewById(R.id.job_title)).getText().toString())) {
                    page[0] = view;
                }
            }
            // When several pages match, the last one found is kept.
            return page[0] != null;
        });
        return page[0];
    }

    /** The texts of the visible TextViews (buttons included), in layout order. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collectTexts(view, sb);
        return sb.toString();
    }

    private static void collectTexts(View view, StringBuilder sb) {
        // Both INVISIBLE and GONE views are skipped, together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so their labels are included; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), sb);
            }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png (needs @GraphicsMode(NATIVE)). */
    public static File savePng(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed 480 × 800 frame, so every saved screen has the same size.
        int width = 480, height = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens when it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
