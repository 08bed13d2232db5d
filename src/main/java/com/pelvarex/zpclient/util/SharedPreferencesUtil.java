/*
 * Every method opens the same private preferences file through getPreferences and reads or writes
 * one key. Strings and ints are stored directly, while Job and UserSummary go through read and
 * write, which convert them to and from JSON with one shared ObjectMapper. Edits are committed
 * with apply, so later reads see the new value at once while the disk write happens in the
 * background.
 */
package com.pelvarex.zpclient.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import me.pelvarex.client.api.model.Job;
import me.pelvarex.client.api.model.UserSummary;
import me.pelvarex.client.api.security.UtuiUserToken;

/**
 * 本地保存的设置：登录令牌、城市、升级版本、上次发布的职位和当前用户。
 * Objects are kept as JSON; saving null removes the entry, and a missing entry reads as null (or
 * 0 for the versions).
 */
public class SharedPreferencesUtil {

    private static final String TAG = "SharedPreferencesUtil";
    private static final String PREFERENCES_NAME = "UTUI_PREFERENCES";
    private static final String USER_ID = "USER_ID";
    private static final String USER_TOKEN = "USER_TOKEN";
    private static final String LOCATION = "LOCATION";
    private static final String CANCEL_VERSION = "CANCEL_VERSION";
    private static final String IGNORE_VERSION = "IGNORE_VERSION";
    private static final String DOWNLOADED_FILE = "DOWNLOADED_FILE";
    private static final String DOWNLOADED_VERSION = "DOWNLOADED_VERSION";
    private static final String LAST_CREATED_JOB = "LAST_CREATED_JOB";
    private static final String CURRENT_USER = "CURRENT_USER";

    /**
     * Unknown JSON properties are ignored, so an entry holding fields that the model class lacks
     * still reads.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file to this app's own user ID.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null when no token was saved; a token saved without its token string comes back with a null
     * token string.
     */
    public static UtuiUserToken getUserToken(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String userId = preferences.getString(USER_ID, null);
        String userToken = preferences.getString(USER_TOKEN, null);
        // A token is returned when either part was saved; only when both are missing is there no
        // token.
        if (userId == null && userToken == null) {
            return null;
        }
        return new UtuiUserToken(userId, userToken);
    }

    public static void saveToken(Context context, UtuiUserToken token) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (token == null) {
            editor.remove(USER_ID).remove(USER_TOKEN);
        } else {
            // putString with a null value removes that key, so a token that lacks its user ID or
            // token string clears that key.
            editor.putString(USER_ID, token.getUserId()).putString(USER_TOKEN, token.getUserToken());
        }
        editor.apply();
    }

    public static String getLocation(Context context) {
        return getPreferences(context).getString(LOCATION, null);
    }

    public static void saveLocation(Context context, String location) {
        // Passing null removes the entry, as putString with null does.
        getPreferences(context).edit().putString(LOCATION, location).apply();
    }

    public static int getCancelVersion(Context context) {
        // 0 means that no version has been saved.
        return getPreferences(context).getInt(CANCEL_VERSION, 0);
    }

    public static void saveCancelVersion(Context context, int version) {
        getPreferences(context).edit().putInt(CANCEL_VERSION, version).apply();
    }

    public static int getIgnoreVersion(Context context) {
        return getPreferences(context).getInt(IGNORE_VERSION, 0);
    }

    public static void saveIgnoreVersion(Context context, int version) {
        getPreferences(context).edit().putInt(IGNORE_VERSION, version).apply();
    }

    public static String getDownloadedFile(Context context) {
        return getPreferences(context).getString(DOWNLOADED_FILE, null);
    }

    public static void saveDownloadedFile(Context context, String fileName) {
        getPreferences(context).edit().putString(DOWNLOADED_FILE, fileName).apply();
    }

    public static int getDownloadedVersion(Context context) {
        return getPreferences(context).getInt(DOWNLOADED_VERSION, 0);
    }

    public static void saveDownloadedVersion(Context context, int version) {
        getPreferences(context).edit().putInt(DOWNLOADED_VERSION, version).apply();
    }

    public static Job getLastCreatedJob(Context context) {
        return read(context, LAST_CREATED_JOB, Job.class);
    }

    public static void saveLastCreatedJob(Context context, Job job) {
        write(context, LAST_CREATED_JOB, job);
    }

    public static UserSummary getCurrentUser(Context context) {
        return read(context, CURRENT_USER, UserSummary.class);
    }

    public static void saveCurrentUser(Context context, UserSummary user) {
        write(context, CURRENT_USER, user);
    }

    /**
     * An entry that no longer reads as the class (e.g. after a model change) counts as missing.
     */
    private static <T> T read(Context context, String key, Class<T> type) {
        // Returns null both when the key is missing and when Jackson cannot parse the stored JSON
        // into the type; a parse failure is logged with the key.
        String json = getPreferences(context).getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return mapper.readValue(json, type);
        } catch (Exception e) {
            Log.e(TAG, "failed to read " + key, e);
            return null;
        }
    }

    private static void write(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            // If serialising fails, the method returns before apply, so the edit is dropped and
            // the previous value stays.
            try {
                editor.putString(key, mapper.writeValueAsString(value));
            } catch (Exception e) {
                Log.e(TAG, "failed to save " + key, e);
                return;
            }
        }
        editor.apply();
    }
}
