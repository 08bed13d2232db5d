package com.ta.utdid2.android.utils;

/**
 * Stand-in for Alibaba UTDID's com.ta.utdid2.android.utils.StringUtils (isEmpty only): the jar
 * that bundles it is not served.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() <= 0;
    }
}
