/*
 * Wraps the system DownloadManager to fetch one URL into the app's external files directory,
 * showing a titled notification that stays after completion. The constructor builds the request,
 * and enqueue submits it and keeps the returned id for getDownloadId and later queries.
 */
package com.pelvarex.zpclient.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pelvarex.zpclient.R;

import java.io.File;

public class DownloadUtil {

    public static final String MIME_TYPE_APK = "application/vnd.android.package-archive";
    public static final String APK_DIR = "APK";

    private Context mContext;

    private DownloadManager mDownloadManager;

    private DownloadManager.Request mRequest;

    private long mDownloadId;

    public DownloadUtil(Context context,
                        String url, String fileName, String mimeType,
                        String... paths) {
        mContext = context;
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // With a null url no request is built, so enqueue submits nothing and returns 0.
        if (url != null) {
            mRequest = new DownloadManager.Request(Uri.parse(url));

            // 在应用程序私有目录下创建保存下载文件的目录
            File saveDir = FileUtil.buildPath(null, paths);

            // The file is saved under the app's external files dir, so paths such as APK_DIR
            // become subfolders there; with no paths it goes into that dir itself.
            File savePath = FileUtil.getExternalFilesDir(mContext, saveDir == null ? null : saveDir.getPath());
            Uri saveUri = FileUtil.getPathUri(savePath, fileName);

            mRequest.setDestinationUri(saveUri);
            mRequest.setTitle(mContext.getResources().getString(R.string.fmt_title_of_file_download, fileName));
            mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            mRequest.setMimeType(mimeType);
        }
    }

    public long getDownloadId() {
        return mDownloadId;
    }

    /**
     * Each call submits the same request again and stores only the newest id.
     */
    public long enqueue() {
        if (mRequest != null) {
            mDownloadId = mDownloadManager.enqueue(mRequest);
        }
        return mDownloadId;
    }

    public Cursor query(DownloadManager.Query query) {
        return mDownloadManager.query(query);
    }
}
