/*
 * Helpers for picking a document with ExFilePicker, describing the picked file, mapping file
 * extensions to MIME types and icons, cleaning file names and locating download folders.
 * showFileChooser starts the picker under EX_FILE_PICKER_RESULT, and getFilePath must be given
 * that activity's result with the same request code. MimeType decides both which extensions the
 * picker lists and which MIME type and icon a file name gets.
 */
package com.pelvarex.zpclient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;

import com.pelvarex.zpclient.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.bartwell.exfilepicker.ExFilePickerActivity;
import ru.bartwell.exfilepicker.ExFilePickerParcelObject;

public class FileUtil {

    /**
     * Request code that links the picker launch to its result in getFilePath.
     */
    private static final int EX_FILE_PICKER_RESULT = 1000;

    public static void showFileChooser(Activity activity) {
        // The filter is every extension in MimeType, here doc, docx and pdf; UNKNOWN adds none.
        List<String> mimeList = MimeType.allExtensions();
        Intent intent = new Intent(activity, ExFilePickerActivity.class);
        intent.putExtra("OnlyOneItem", true);
        intent.putExtra("FilterListed",
                (Serializable) mimeList.toArray(new String[mimeList.size()]));
        intent.putExtra("DisableNewFolderButton", true);
        intent.putExtra("EnableCancelButton", true);
        intent.putExtra("DisableSortButton", true);
        intent.putExtra("ViewType", 1);
        activity.startActivityForResult(intent, EX_FILE_PICKER_RESULT);
    }

    /**
     * Returns null unless the request code matches, data is present and at least one file was
     * picked; only the first picked name is used.
     */
    public static FileHolder getFilePath(int requestCode, int resultCode, Intent data) {

        if (requestCode == EX_FILE_PICKER_RESULT) {

            if (data != null) {

                ExFilePickerParcelObject object = data.getParcelableExtra(ExFilePickerParcelObject.class.getCanonicalName());
                if (object.count > 0) {

                    int fSize = 0;
                    FileInputStream fis = null;
                    try {
                        // Folder and name are joined by plain concatenation. If opening fails, the
                        // error is printed and size stays 0, but a FileHolder is still returned.
                        fis = new FileInputStream(new File(object.path + object.names.get(0)));
                        // For a stream just opened at the start of a file, available() is used as
                        // the file size in bytes, as an int.
                        fSize = fis.available();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    return new FileHolder(
                            object.path,
                            object.names.get(0),
                            getMimeType(object.names.get(0)),
                            fSize);
                }
            }
        }

        return null;
    }

    public static String getMimeType(String path) {
        // "report.PDF" gives "PDF", which MimeType matches after lower-casing, giving
        // "application/pdf". An unlisted extension maps to UNKNOWN, whose name is null, so null is
        // returned.
        String ext = getFileExtent(path);
        return ext == null ? null : MimeType.getFromExtension(ext).getName();
    }

    @Nullable
    public static String getFileExtent(String path) {
        String ext = null;
        if (path != null) {
            // With no dot, lastIndexOf gives -1 and substring(0) returns the whole string, so
            // "README" yields "README". "a.tar.gz" yields "gz", and a trailing dot yields "".
            int index = path.lastIndexOf('.');
            ext = path.substring(index + 1, path.length());
        }
        return ext;
    }

    public static Integer getFileIcon(String path) {
        String ext = getFileExtent(path);
        // Never null: a null or unlisted extension falls back to the cv_unknown icon.
        return MimeType.getFromExtension(ext).getDrawableId();
    }

    public static String getValidPath(String path) {
        // Each of ? \ / : | < > * becomes a space, then every whitespace run becomes one
        // underscore, so "a/b: c?.doc" becomes "a b  c .doc" and then "a_b_c_.doc". path must not
        // be null.
        return path.replaceAll("[\\?\\\\/:|<>\\*]", " ") // \?\/:|<>*
                .replaceAll("\\s+", "_"); // 有可能替换后有重复的空格
    }

    public static File getExternalFilesDir(Context context, String type) {

        File dir = null;

        File[] dirs = null;
        // getExternalFilesDirs exists only from KitKat; earlier versions use the single primary
        // directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dirs = context.getExternalFilesDirs(type);
        }

        if (dirs == null) {
            dir = context.getExternalFilesDir(type);
        } else {
            // Entries can be null when storage is unavailable. The first existing directory, or
            // the first one mkdirs can create, is chosen; an existing entry that is not a
            // directory is skipped, and null is returned if none qualifies.
            for (File saveDir : dirs) {
                if (saveDir != null && saveDir.exists()) {
                    if (saveDir.isDirectory()) {
                        dir = saveDir;
                        break;
                    }
                } else if (saveDir != null && saveDir.mkdirs()) {
                    dir = saveDir;
                    break;
                }
            }
        }

        return dir;
    }

    /**
     * Null names are skipped, and with a null root the first non-null name starts a relative path.
     * So buildPath(null, "APK", null, "x") gives "APK/x", and buildPath(null) gives null.
     */
    public static File buildPath(File root, String... path) {
        File p = root;
        for (String name : path) {
            if (name != null) {
                if (p == null) {
                    p = new File(name);
                }else{
                    p = new File(p, name);
                }
            }
        }

        return p;
    }

    public static Uri getPathUri(File root, String path) {
        Uri uri = null;

        // Returns null when either part is null; otherwise path is appended to the file URI of
        // root.
        if (root != null && path != null) {
            Uri rootUri = Uri.fromFile(root);
            uri = Uri.withAppendedPath(rootUri, path);
        }

        return uri;
    }

    public static class FileHolder {
        public String path;
        public String name;
        public String mimeType;
        public int size;

        public FileHolder(String path, String name, String mimeType, int size) {
            this.path = path;
            this.name = name;
            this.mimeType = mimeType;
            this.size = size;
        }
    }

    /**
     * Declaration order matters because both lookups return the first match, falling back to
     * UNKNOWN.
     */
    public enum MimeType {

        WORD_2003("application/msword", Arrays.asList("doc"), R.drawable.cv_word),
        WORD("application/vnd.openxmlformats-officedocument.wordprocessingml.document", Arrays.asList("docx"), R.drawable.cv_word),
        PDF("application/pdf", Arrays.asList("pdf"), R.drawable.cv_pdf),
        UNKNOWN(null, Collections.<String>emptyList(), R.drawable.cv_unknown);

        private String name;
        private List<String> extensions;
        private int drawableId;

        MimeType(String name, List<String> extensions, int drawableId) {
            this.name = name;
            this.extensions = extensions;
            this.drawableId = drawableId;
        }

        public String getName() {
            return name;
        }

        /**
         * Setters change the single shared constant, so every later lookup sees the new values.
         */
        public void setName(String name) {
            this.name = name;
        }

        public List<String> getExtensions() {
            return extensions;
        }

        public void setExtensions(List<String> extensions) {
            this.extensions = extensions;
        }

        public int getDrawableId() {
            return drawableId;
        }

        public void setDrawableId(int drawableId) {
            this.drawableId = drawableId;
        }

        public static MimeType getFromExtension(String extension) {

            MimeType extensionType = UNKNOWN;
            if (extension != null) {
                for (MimeType type : MimeType.values()) {
                    // The extension is lower-cased before the check, so listed extensions must be
                    // lower case to match.
                    if (type.getExtensions().contains(extension.toLowerCase())) {
                        extensionType = type;
                        break;
                    }
                }
            }

            return extensionType;
        }

        public static MimeType getFromName(String name) {
            MimeType nameType = UNKNOWN;
            if (name != null) {
                for (MimeType type : MimeType.values()) {
                    // equalsIgnoreCase is false against UNKNOWN's null name, so a name gets
                    // UNKNOWN only by matching nothing else.
                    if (name.equalsIgnoreCase(type.getName())) {
                        nameType = type;
                        break;
                    }
                }
            }

            return nameType;
        }

        /**
         * Concatenates every constant's extensions in declaration order: [doc, docx, pdf].
         */
        public static List<String> allExtensions() {
            List<String> output = new ArrayList<>();

            for (MimeType type : values()) {
                output.addAll(type.getExtensions());
            }

            return output;
        }
    }

}
