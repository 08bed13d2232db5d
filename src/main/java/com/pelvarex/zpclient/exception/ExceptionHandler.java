/*
 * Picks a user-facing message for a failed call and shows it in a long toast after logging the
 * exception. Message resource IDs come from MessageMaping. An API exception's error code is the
 * lookup key. A few fixed keys cover network and app failures, and the default message covers
 * anything left over.
 */
package com.pelvarex.zpclient.exception;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import me.pelvarex.client.api.error.UtuiApiException;
import me.pelvarex.client.api.error.UtuiApiIOException;

public class ExceptionHandler {
    public enum ErrorCode {
        COMPANY_NOTFOUND("COMPANY_NOTFOUND"), MYCOMAPNY_NOTFOUND("MYCOMAPNY_NOTFOUND"), VALIDATION_NOTVALIDATED("VALIDATION_NOTVALIDATED");
        private String value;

        private ErrorCode(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Matches case-insensitively against each constant's string. Null input or an unknown code
         * gives null. For example, "company_notfound" returns COMPANY_NOTFOUND.
         */
        public static ErrorCode get(String value) {
            if (null != value) {
                for (ErrorCode errorCode : ErrorCode.values()) {
                    if (value.equalsIgnoreCase(errorCode.getValue())) {
                        return errorCode;
                    }
                }
            }
            return null;
        }
    }

    public static void handle(Context context, Exception exception) {
        // Stays the default message when an API exception carries no error body.
        Integer messageID = MessageMaping.getDefaultMessage();
        // An IO exception with no error body is treated as a network failure.
        if (exception instanceof UtuiApiIOException && ((UtuiApiIOException) exception).getError() == null) {
            messageID = MessageMaping.messageMap.get("NETWORK_ERROR");
        } else if (exception instanceof UtuiApiException) {
            me.pelvarex.client.api.model.Error error = ((UtuiApiException) exception).getError();
            if (error != null) {
                String code = error.getError();
                // Codes missing from the map, such as VALIDATION_NOTVALIDATED, give null here and
                // fall back to the default below.
                messageID = MessageMaping.messageMap.get(code);
                if (null == messageID) {
                    messageID = MessageMaping.getDefaultMessage();
                }
            }
        } else {
            // Any exception that is not an API exception gets the generic app-error message.
            messageID = MessageMaping.messageMap.get("APP_ERROR");
        }

        Log.e(ExceptionHandler.class.getName(), exception.getMessage(), exception);
        Toast.makeText(context, messageID, Toast.LENGTH_LONG).show();
    }
}
