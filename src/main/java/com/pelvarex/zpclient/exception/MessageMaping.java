/*
 * Holds a static lookup from server or app error codes to string resource IDs, filled once when
 * the class loads.
 */
package com.pelvarex.zpclient.exception;

import com.pelvarex.zpclient.R;

import java.util.HashMap;
import java.util.Map;

public class MessageMaping {
    public static Map<String, Integer> messageMap = new HashMap<String, Integer>();

    static {
        messageMap.put("NETWORK_ERROR", R.string.error_network);
        messageMap.put("APP_ERROR", R.string.error_app);
        messageMap.put("COMPANY_NOTFOUND", R.string.error_company_not_found);
        // Both company-not-found codes share one message.
        messageMap.put("MYCOMAPNY_NOTFOUND", R.string.error_company_not_found);
        messageMap.put("BAD_EMAIL_ADDRESS", R.string.error_bad_email);
        messageMap.put("DEFAULT", R.string.error_default);
    }

    public static int getDefaultMessage() {
        // Unboxes the Integer. This only works while the static block has put "DEFAULT" and no
        // caller has removed it from the public map.
        return messageMap.get("DEFAULT");
    }
}
