/*
 * Pairs each Alipay result status string with a message resource. parseCode returns the constant
 * whose string matches exactly, or null for null or unknown input.
 */
package com.pelvarex.zpclient.pay.alipay;

import com.pelvarex.zpclient.R;

public enum PayResultCode {

    SUCCESS(R.string.pay_result_code_SUCCESS, "9000"), PROCESSING(R.string.pay_result_code_PROCESSING, "8000"), FAILURE(
            R.string.pay_result_code_FAILURE, "4000"), CANCEL(R.string.pay_result_code_CANCEL, "6001"), NETWORK_ERROR(
                    R.string.pay_result_code_NETWORK_ERROR, "6002");

    private final int resId;
    private final String code;

    PayResultCode(int resId, String code) {
        this.resId = resId;
        this.code = code;
    }

    public int getResId() {
        return resId;
    }

    public String getCode() {
        return code;
    }

    public static PayResultCode parseCode(String code) {
        PayResultCode result = null;
        for (PayResultCode resultCode : values()) {
            // Matching is exact and case-sensitive. For example, "6001" gives CANCEL, while "6003"
            // or null gives null.
            if (resultCode.code.equals(code)) {
                result = resultCode;
                break;
            }
        }
        return result;
    }
}
