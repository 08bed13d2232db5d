package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (its payV2 call only): billing can't
 * be had here, so every payment answers unpaid ("6001", the user left without paying).
 */
public class PayTask {

    public static final String UNPAID = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Answers like the SDK: a map with "resultStatus", "memo" and "result".
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", UNPAID);
        result.put("memo", "");
        result.put("result", "");
        return result;
    }
}
