/*
 * Exercises the friend list in the main screen's me section from start to end. Eleven friends are
 * created through DataService, the list is scrolled to load its second page, and then friends are
 * added, edited and deleted in their own activities. The activities are built separately: start
 * reads the intent the caller launched for a result and builds that activity, and finish takes the
 * same request and feeds the finished activity's result back. Since start only peeks, each start
 * must be followed by its finish before the next start. The list is waited on after every change,
 * and the server copy is checked last.
 */
package com.pelvarex.zpclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvarex.zpclient.component.LoadMoreListView;
import com.pelvarex.zpclient.data.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import me.pelvarex.client.api.model.People;
import ru.bartwell.exfilepicker.ExFilePickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the friend list pages and refreshes; friends are added with a CV file and a photo, edited with a CV asked by e-mail, deleted. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @Test
    public void listAddEditDeleteFriends() throws Exception {
        AppTestSupport.server();
        AppTestSupport.login("13800138013");
        People me = DataService.currentUser();
        me.setEmail("me@example.com");
        DataService.updateProfile(me);
        for (int i = 1; i <= 11; i++) {
            People f = new People();
            f.setName("好友" + i);
            // The phones run from 13900000001 to 13900000011, one per friend, each of them an
            // 11-digit number.
            f.setContact(String.valueOf(13900000000L + i));
            DataService.createFriend(f);
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.meSection).performClick();
        // The me list is created only after the section click, so the wait checks that it exists
        // before counting the 10 rows of page one.
        AppTestSupport.waitFor(() -> main.findViewById(R.id.me_list) != null && rows(main) == 10);
        LoadMoreListView list = main.findViewById(R.id.me_list);
        // The last data row is the count minus the footer minus one; reaching it should load page
        // two, and the looper is idled in 20 ms steps until the eleventh friend arrives.
        list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
        AppTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return rows(main) == 11;
        });

        // add a friend with a CV file picked from the phone, after refusing a bad phone and e-mail
        main.findViewById(R.id.addFriend).performClick();
        AddFriendActivity add = start(main, AddFriendActivity.class);
        ((EditText) add.findViewById(R.id.nameInput)).setText("张三");
        ((EditText) add.findViewById(R.id.phoneInput)).setText("1381234");
        ((EditText) add.findViewById(R.id.emailInput)).setText("zhang@");
        shadowOf(add).clickMenuItem(R.id.action_save);
        // A 7-digit phone is refused before the e-mail is checked, so the bad e-mail message only
        // shows once the phone is valid.
        assertEquals("请输入有效的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.phoneInput)).setText("13812345678");
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals("请输入有效的邮箱地址", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.emailInput)).setText("zhang@example.com");
        // A small file is written to external storage so the file picker has something to list;
        // its name becomes the CV name checked below.
        Files.write(new File(Environment.getExternalStorageDirectory(), "张三.pdf").toPath(), "%PDF-1.4 cv".getBytes());
        add.findViewById(R.id.uploadResume).performClick();
        // Item 0 of the CV dialog picks a file from the phone; item 1, used when editing, asks for
        // the CV by e-mail.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ExFilePickerActivity picker = start(add, ExFilePickerActivity.class);
        // The picker's file list is reached by position, as the second child of the content view's
        // first child; the PDF is expected as its last entry.
        ListView files = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        shadowOf(files).performItemClick(files.getCount() - 1);
        finish(add, picker);
        assertEquals("张三.pdf", ((TextView) add.findViewById(R.id.resume_file_name)).getText().toString());
        // then a photo, whose result must keep the CV
        AppTestSupport.choosePicture(add, 0, MediaStore.ACTION_IMAGE_CAPTURE,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
        shadowOf(add).clickMenuItem(R.id.action_save);
        AppTestSupport.waitFor(add::isFinishing);
        // The add screen's result goes back to main, after which the new friend must head a list
        // of 12 rows.
        finish(main, add);
        AppTestSupport.waitFor(() -> rows(main) == 12 && "张三".equals(friend(list, 0).getName()));

        // edit the second friend, asking for the CV by e-mail
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + 1);
        // Row 1 after the add holds the last friend created, so the list runs newest first.
        EditFriendActivity edit = start(main, EditFriendActivity.class);
        assertEquals("好友11", ((EditText) edit.findViewById(R.id.nameInput)).getText().toString());
        ((EditText) edit.findViewById(R.id.emailInput)).setText("f11@example.com");
        ((EditText) edit.findViewById(R.id.nameInput)).setText("好友十一");
        edit.findViewById(R.id.uploadResume).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        AppTestSupport.waitFor(edit::isFinishing);
        finish(main, edit);
        AppTestSupport.waitFor(() -> "好友十一".equals(friend(list, 1).getName()));

        // delete the third friend through the confirmation pop-up
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + 2);
        EditFriendActivity delete = start(main, EditFriendActivity.class);
        delete.findViewById(R.id.delete).performClick();
        // The delete confirmation is a PopupWindow rather than a dialog, so its ok button is found
        // through the application's latest pop-up.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok).performClick();
        AppTestSupport.waitFor(delete::isFinishing);
        finish(main, delete);
        // Deleting row 2 leaves 11 rows, and on the server the next friend created earlier moves
        // up to third place.
        AppTestSupport.waitFor(() -> rows(main) == 11);

        // on the server: the uploaded CV, the CV asked for by e-mail (no file yet), the deletion
        List<People> saved = DataService.getFriendList().getContent();
        // The server list is in the same newest-first order: entry 0 has an uploaded CV and an
        // avatar, while entry 1, asked for by e-mail, has a CV record with no resource id.
        assertEquals("张三.pdf", saved.get(0).getResume().getName());
        assertNotNull(saved.get(0).getResume().getResourceId());
        assertNotNull(saved.get(0).getAvatar());
        assertNull(saved.get(1).getResume().getResourceId());
        assertEquals("f11@example.com 好友9", saved.get(1).getEmail() + " " + saved.get(2).getName());
    }

    private static int rows(MainActivity main) {
        // The list is looked up on every call because it may not exist yet; the caller's null
        // check guards the first polls.
        ListView list = main.findViewById(R.id.me_list);
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static People friend(ListView list, int row) {
        // Rows are offset by the header count to reach the data items.
        return (People) list.getItemAtPosition(list.getHeaderViewsCount() + row);
    }

    /** Builds the activity the caller started for a result. */
    private static <T extends Activity> T start(Activity caller, Class<T> type) {
        // Only peeks, so the request stays queued for finish to take later.
        Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished activity's result back to its caller. */
    private static void finish(Activity caller, Activity done) {
        // Takes the next queued request, which must be the one done was started from.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }
}
