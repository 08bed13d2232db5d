/*
 * Builds one red 640x480 bitmap and feeds it to two forms through AppTestSupport.choosePicture: as
 * camera data to EditProfileActivity, and as PNG content behind a content URI to
 * AddFriendActivity. Saving either form uploads the picture; the test then reads the stored avatar
 * URLs through DataService and checks they sit under the signed-in user's resource path. The
 * profile avatar is fetched over HTTP to prove bytes were stored, and the friend's avatar must be
 * a different resource.
 */
package com.pelvarex.zpclient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.pelvarex.zpclient.data.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        // Typing starts only once the loading overlay is gone.
        AppTestSupport.waitFor(() -> profile.findViewById(R.id.overlayLoading).getVisibility() == View.GONE);
        ((EditText) profile.findViewById(R.id.emailInput)).setText("pic@example.com");
        // The camera result carries the bitmap under the "data" extra, the way
        // ACTION_IMAGE_CAPTURE returns a thumbnail.
        AppTestSupport.choosePicture(profile, 0, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", photo));
        shadowOf(profile).clickMenuItem(R.id.action_save);
        // Waits for the form to finish before reading the saved avatar.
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
        // The shadow content resolver hands these PNG bytes to whoever opens the picked URI, so
        // the form can read the picture from it.
        shadowOf(friend.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        AppTestSupport.choosePicture(friend, 1, Intent.ACTION_GET_CONTENT, new Intent().setData(picked));
        shadowOf(friend).clickMenuItem(R.id.action_save);
        AppTestSupport.waitFor(friend::isFinishing);
        // The new friend is expected first in the friend list's content.
        People saved = DataService.getFriendList().getContent().get(0);
        assertEquals("李四", saved.getName());
        assertTrue(saved.getAvatar(), saved.getAvatar().startsWith("http://127.0.0.1:18080/api/resource/" + uid + "/"));
        // The friend's picture is a separate upload, so its URL differs from the profile's.
        assertTrue(!saved.getAvatar().equals(avatar));
    }
}
