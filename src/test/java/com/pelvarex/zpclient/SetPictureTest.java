package com.pelvarex.zpclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelvarex.zpclient.data.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;

import me.pelvarex.client.api.model.People;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: a photo taken for the profile and a picture picked for a friend are uploaded, shown, and saved with the form. */
@RunWith(RobolectricTestRunner.class)
public class SetPictureTest {

    @Test
    public void takeAndPickPictures() throws Exception {
        AppTestSupport.server();
        String uid = AppTestSupport.login("13800138012");
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);

        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        AppTestSupport.waitFor(() -> profile.findViewById(R.id.overlayLoading).getVisibility() == View.GONE);
        ((EditText) profile.findViewById(R.id.emailInput)).setText("pic@example.com");
        choose(profile, 0, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", photo));
        shadowOf(profile).clickMenuItem(R.id.action_save);
        AppTestSupport.waitFor(profile::isFinishing);
        String avatar = DataService.currentUser().getAvatar();
        assertTrue(avatar, avatar.startsWith("http://127.0.0.1:18080/api/resource/" + uid + "/"));
        assertTrue(new URL(avatar).openStream().readAllBytes().length > 0);

        AddFriendActivity friend = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        ((EditText) friend.findViewById(R.id.nameInput)).setText("李四");
        ((EditText) friend.findViewById(R.id.phoneInput)).setText("13912345678");
        ((EditText) friend.findViewById(R.id.emailInput)).setText("li@example.com");
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(friend.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        choose(friend, 1, Intent.ACTION_GET_CONTENT, new Intent().setData(picked));
        shadowOf(friend).clickMenuItem(R.id.action_save);
        AppTestSupport.waitFor(friend::isFinishing);
        People saved = DataService.getFriendList().getContent().get(0);
        assertEquals("李四", saved.getName());
        assertTrue(saved.getAvatar(), saved.getAvatar().startsWith("http://127.0.0.1:18080/api/resource/" + uid + "/"));
        assertTrue(!saved.getAvatar().equals(avatar));
    }

    /** Taps the avatar row, picks the dialog's item, answers the started activity, waits for the square picture. */
    private static void choose(SetPictureActivity activity, int item, String action, Intent result) throws Exception {
        activity.findViewById(R.id.avatarRow).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        ImageView view = activity.findViewById(R.id.avatarImage);
        AppTestSupport.waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 300);
    }
}
