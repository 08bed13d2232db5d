/*
 * Opens the welfare row of the publish form from MainActivity, drives WelfareActivity by typing
 * tags into one TagGroup and clicking another, and feeds its result back to MainActivity. The form
 * must show the chosen tags once each, joined with "、", and hand the same tags to the next welfare
 * screen as EXTRA_TEXT.
 */
package com.pelvarex.zpclient;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;

import me.gujun.android.taggroup.TagGroup;

import static com.pelvarex.zpclient.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 16: from the welfare row of the publish form the user types tags (one twice), removes one,
 * picks a common one and confirms; the form shows the tags without repeats, and passes them back
 * when the row is tapped again.
 */
@RunWith(RobolectricTestRunner.class)
public class WelfareTest {

    @Test
    public void tagsComeBackToTheForm() throws Exception {
        AppTestSupport.server();
        AppTestSupport.login("13900001601");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.jobSection).performClick();
        // The job section builds the publish form after the click, so the row is awaited before it
        // is used.
        waitFor(() -> main.findViewById(R.id.welfareRow) != null);
        main.findViewById(R.id.welfareRow).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        WelfareActivity welfare = Robolectric.buildActivity(WelfareActivity.class, started.intent).setup().get();
        TagGroup selected = welfare.findViewById(R.id.welfareTagGroup);
        TagGroup common = welfare.findViewById(R.id.commonWelfareTagGroup);

        for (String tag : new String[]{"包吃住", "五险一金", "加班费", "五险一金"}) {
            type(selected, tag);
        }
        // A typed tag drops out of the common group, so "五险一金" is no longer offered there.
        assertFalse(Arrays.asList(common.getTags()).contains("五险一金"));
        selected.getChildAt(2).performClick();
        // The two clicks on index 2 together remove "加班费" only; both copies of "五险一金" are still
        // there afterwards.
        selected.getChildAt(2).performClick();
        // Clicking a common tag appends it to the selected group.
        common.getChildAt(Arrays.asList(common.getTags()).indexOf("带薪年假")).performClick();
        // The selected group keeps the repeated tag; repeats are dropped only on the way back to
        // the form.
        assertEquals(Arrays.asList("包吃住", "五险一金", "五险一金", "带薪年假"), Arrays.asList(selected.getTags()));
        shadowOf(welfare).clickMenuItem(R.id.action_confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(welfare).getResultCode());

        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(welfare).getResultIntent());
        // Four selected tags become three, joined with "、", when the result reaches the form.
        assertEquals("包吃住、五险一金、带薪年假", ((TextView) main.findViewById(R.id.welfareInput)).getText().toString());
        main.findViewById(R.id.welfareRow).performClick();
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(Arrays.asList("包吃住", "五险一金", "带薪年假"),
                Arrays.asList(again.getStringArrayExtra(Intent.EXTRA_TEXT)));
    }

    /** Types the tag into the group's input tag and presses enter. */
    private static void type(TagGroup group, String tag) {
        // The group's last child is its input tag, where new text is typed.
        TextView input = (TextView) group.getChildAt(group.getChildCount() - 1);
        input.setText(tag);
        // A key-down of enter commits the typed text as a tag.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }
}
