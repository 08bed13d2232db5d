/*
 * Subclasses supply two file names and an image view, and this class does the rest.
 * createSetPictureDialog starts the camera or a content picker, and onActivityResult hands a
 * successful result to a new UploadPictureTask. Off the main thread, the task stores the raw
 * picture in the input file, crops and scales it into the output file with cropPicture, and
 * uploads that file through DataService. Back on the main thread, it keeps the returned Resource
 * and shows the cropped bitmap. createResumeUploadDialog either opens a file chooser or sets
 * updateResumeByEmail and shows the mail message.
 */
package com.pelvarex.zpclient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.util.FileUtil;
import com.pelvarex.zpclient.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.pelvarex.client.api.model.Resource;
import me.pelvarex.client.api.model.UserSummary;

/**
 * Base of the forms with a picture (avatar or logo): takes a photo or picks one, crops it to a
 * square, uploads it and shows it. Also offers the two ways to add a resume.
 */
public abstract class SetPictureActivity extends UtuiActivity {

    /**
     * Request codes that let onActivityResult and UploadPictureTask tell a camera result from a
     * picker result.
     */
    private static final int TAKE_PICTURE_CODE = 100;
    private static final int PICK_PICTURE_CODE = 101;
    /**
     * Sub-directory name passed to getAccessibleFile for both the input and the output picture, so
     * both files are overwritten on each upload.
     */
    private static final String PICTURE_DIRECTORY = "pictures";
    /**
     * Side in pixels of the square picture that is uploaded and shown; cropPicture also uses it as
     * the floor when it chooses the sample size.
     */
    private static final int PICTURE_SIZE = 300;

    /**
     * The last uploaded picture, null until one is uploaded.
     */
    protected Resource resource;
    /**
     * Set when the user asks for the resume by e-mail.
     */
    protected boolean updateResumeByEmail = false;

    /**
     * Name of the file that receives the picture as taken or picked, before cropping.
     */
    protected abstract String getPicInputFileName();

    /**
     * Name of the file that receives the cropped square JPEG; this file is uploaded, and its name
     * becomes the Resource name.
     */
    protected abstract String getPicOutputFileName();

    protected abstract ImageView getPictureView();

    public AlertDialog createSetPictureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogStyle);
        builder.setTitle(R.string.title_set_picture);
        builder.setItems(R.array.items_set_picture, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positions follow the order of R.array.items_set_picture: 0 opens the camera
                // and 1 opens a picker limited to image types. Both come back through
                // onActivityResult with their own request code.
                switch (which) {
                    case 0:
                        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(camera, TAKE_PICTURE_CODE);
                        break;
                    case 1:
                        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                        pick.setType("image/*");
                        startActivityForResult(pick, PICK_PICTURE_CODE);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    public AlertDialog createResumeUploadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogStyle);
        builder.setTitle(R.string.title_upload_resume);
        builder.setItems(R.array.items_upload_resume, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Position 0 opens the file chooser and position 1 switches to sending the resume
                // by e-mail; the order must match R.array.items_upload_resume.
                switch (which) {
                    case 0:
                        // the picked file comes back to the subclass through FileUtil.getFilePath
                        FileUtil.showFileChooser(SetPictureActivity.this);
                        break;
                    case 1:
                        // Nothing in this class clears the flag again, so once it is chosen it
                        // stays set.
                        updateResumeByEmail = true;
                        showMailUploadMessage();
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Formats fmt_cv_upload_by_email with the current user's e-mail, or with the email_in_document
     * string when no user is saved or the user has no e-mail.
     */
    protected void showMailUploadMessage() {
        String email = getString(R.string.email_in_document);
        UserSummary user = SharedPreferencesUtil.getCurrentUser(getApplicationContext());
        if (user != null && user.getEmail() != null) {
            email = user.getEmail();
        }
        Toast.makeText(this, getString(R.string.fmt_cv_upload_by_email, email), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled activity or a result without an Intent ends here, so no task starts and the
        // shown picture and resource stay as they were.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case TAKE_PICTURE_CODE:
            case PICK_PICTURE_CODE:
                UploadPictureTask task = new UploadPictureTask(requestCode);
                registerAsyncTask(task);
                task.execute(data);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the picture in the input file, writes the square picture to the output file and
     * uploads that one.
     */
    private class UploadPictureTask extends UtuiActivityTask<Intent, Void, Resource> {
        /**
         * Lets doInBackground choose between reading a bitmap extra and reading a content URI.
         */
        private int requestCode;
        /**
         * The cropped bitmap is set in doInBackground and read in onPostExecute, which runs after
         * it on the main thread.
         */
        private Bitmap picture;

        public UploadPictureTask(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // dialog comes from UtuiActivityTask; it is shown before the work starts and dismissed
            // both on success and on error.
            dialog.show();
        }

        @Override
        protected Resource doInBackground(Intent... params) {
            Intent data = params[0];
            File input = getAccessibleFile(PICTURE_DIRECTORY, getPicInputFileName());
            try {
                if (requestCode == TAKE_PICTURE_CODE) {
                    // without EXTRA_OUTPUT the camera returns the photo in the "data" extra
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    savePicture(photo, input);
                } else {
                    // A picked image is copied byte for byte from its content URI, so the input
                    // file keeps the source's own format; the stream is closed even if copying
                    // fails.
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    try {
                        copy(in, input);
                    } finally {
                        in.close();
                    }
                }

                // Cropping always reads back from the input file, so both sources go through the
                // same decode path.
                picture = cropPicture(input);
                File output = getAccessibleFile(PICTURE_DIRECTORY, getPicOutputFileName());
                savePicture(picture, output);

                // The Resource describes the output file: its name, a JPEG type that matches
                // savePicture, and its length in bytes after writing.
                Resource r = new Resource();
                r.setName(output.getName());
                r.setMimeType("image/jpeg");
                r.setSize((int) output.length());
                InputStream in = new FileInputStream(output);
                try {
                    return DataService.uploadResource(r, in, output.getName());
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // Any I/O failure, whether in reading, cropping, writing or uploading, leaves the
                // task as an unchecked exception that carries the original cause.
                throw new RuntimeException(e);
            }
        }

        @Override
        protected void onPostExecute(Resource result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // resource is set only here, together with the picture that is shown.
            resource = result;
            getPictureView().setImageBitmap(picture);
        }

        @Override
        protected void onError(Exception exception) {
            dialog.dismiss();
            super.onError(exception);
        }
    }

    /**
     * Decodes the picture no smaller than needed, then cuts the centre square and scales it to
     * PICTURE_SIZE.
     */
    private Bitmap cropPicture(File file) throws IOException {
        // The first decode reads only the size. The loop then doubles the sample size while the
        // shorter side, divided by the next size, still reaches PICTURE_SIZE. For 4000x3000,
        // dividing by 2, 4 and 8 gives 1500, 750 and 375, all at least 300, while dividing by 16
        // gives 187. So sampleSize is 8, and the decoded bitmap is about 500x375.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        // If the bounds cannot be read, BitmapFactory reports -1 for the size; the loop then stops
        // at 1, and the full decode below returns null.
        while (Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= PICTURE_SIZE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            throw new IOException("Cannot decode picture " + file);
        }
        // The centre square uses the shorter side: for 500x375, side is 375 and the square starts
        // at x = 62, y = 0. It is then scaled to 300x300, and a source shorter than 300 is scaled
        // up.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, PICTURE_SIZE, PICTURE_SIZE, true);
    }

    private void savePicture(Bitmap bitmap, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            // Writes JPEG at quality 90, overwriting any earlier file; the stream is closed even
            // when compressing throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    /**
     * Copies until read returns -1; the caller owns and closes the input stream, and this method
     * closes only the file it writes.
     */
    private void copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } finally {
            out.close();
        }
    }
}
