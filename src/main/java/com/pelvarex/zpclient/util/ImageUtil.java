/*
 * Builds Universal Image Loader display options in a plain and a round form. Memory and disk
 * caching are switched together by one flag, which the no-argument versions turn on. Both forms
 * respect EXIF orientation, and each call builds a new options object.
 */
package com.pelvarex.zpclient.util;

import android.graphics.Color;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * 图片显示工具
 */
public class ImageUtil {

    public static DisplayImageOptions getDefaultDisplayOptions() {
        return getDefaultDisplayOptions(true);
    }

    public static DisplayImageOptions getCircleDisplayOptions() {
        return getCircleDisplayOptions(true);
    }

    public static DisplayImageOptions getDefaultDisplayOptions(boolean cache) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(cache)
                .cacheOnDisk(cache)
                .considerExifParams(true)
                .build();
    }

    public static DisplayImageOptions getCircleDisplayOptions(boolean cache) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(cache)
                .cacheOnDisk(cache)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(Color.WHITE, 5f))
                .build();
    }
}
