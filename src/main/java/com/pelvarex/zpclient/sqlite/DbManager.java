/*
 * Installs and opens the read-only data database that ships as a raw resource. The on-disk copy is
 * named after the app's version code, for example "utui_12.s3db" for versionCode 12, in the app's
 * files directory. loadDatabase removes every file matching that name pattern and copies the
 * resource in under the current name. openDatabase runs that step only when the current file is
 * missing, so a version change replaces the old copy. DbHelper opens and closes through one
 * instance per query.
 */
package com.pelvarex.zpclient.sqlite;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelvarex.zpclient.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

public class DbManager {
	/**
	 * Prefix of every installed database file name. The version code goes between it and
	 * DB_EXTENSION.
	 */
	public static final String DB_NAME = "utui_";
	public static final String DB_EXTENSION = ".s3db";
	private static final String TAG = DbManager.class.getSimpleName();
	/**
	 * Cached statically, so the package manager is queried at most once per process.
	 */
	private static PackageInfo mPackageInfo = null;
	private SQLiteDatabase mDatabase;
	private Context mContext;
	private static final int BUFFER_SIZE = 1024;

	DbManager(Context c) {
		mContext = c;
	}

	/**
	 * load database
	 */
	public static void loadDatabase(Context context) {
		// Matches old versions too, so stale copies from earlier installs are removed.
		File[] files = context.getFilesDir().listFiles(
				new PrefixAndSuffixNameFilter(DB_NAME, DB_EXTENSION));
		// listFiles returns null when the directory cannot be listed, and then the deletion step
		// is skipped.
		if (files != null) {
			for (File file : files) {
				/***
				 * Remove all existing database files.
				 */
				file.delete();
			}
		}
		File dbFile = new File(context.getFilesDir(), getDbFileName(context));
		// The current file was just removed if it matched, so in practice the copy runs whenever
		// deletion succeeded.
		if (!dbFile.exists()) {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				/***
				 * Copy files from apk
				 */
				is = context.getResources().openRawResource(R.raw.utui);
				fos = new FileOutputStream(dbFile);
				byte[] buffer = new byte[BUFFER_SIZE];
				int byteCount;
				// read returns -1 at end of stream, which ends the loop.
				while ((byteCount = is.read(buffer)) > 0) {
					fos.write(buffer, 0, byteCount);
					fos.flush();
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
	}

	public void openDatabase() {
		File dbFile;
		dbFile = new File(mContext.getFilesDir(), getDbFileName(mContext));
		if (!dbFile.exists()) {
			loadDatabase(mContext);
		}
		// If the copy did not produce a file, this creates an empty database at that path.
		mDatabase = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
	}

	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}

	public void closeDatabase() {
		if (mDatabase != null) {
			mDatabase.close();
		}
	}

	/**
	 * Builds DB_NAME + versionCode + DB_EXTENSION. It returns null if the app's own package info
	 * cannot be found.
	 */
	private static String getDbFileName(Context context) {
		String dbName = null;
		try {
			if (mPackageInfo == null) {
				mPackageInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
			}
			dbName = DB_NAME + String.valueOf(mPackageInfo.versionCode)
					+ DB_EXTENSION;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Cannot get package info. " + e.getMessage());
		}
		return dbName;
	}

	public static class PrefixAndSuffixNameFilter implements FilenameFilter {
		private String prefix;
		private String suffix;

		public PrefixAndSuffixNameFilter(String prefix, String suffix) {
			this.prefix = prefix;
			this.suffix = suffix;
		}

		@Override
		public boolean accept(File dir, String filename) {
			// Accepts names with both the prefix and the suffix. For example, "utui_3.s3db"
			// matches, while "utui_3.db" does not.
			return filename.startsWith(this.prefix)
					&& filename.endsWith(this.suffix);
		}

	}

}
