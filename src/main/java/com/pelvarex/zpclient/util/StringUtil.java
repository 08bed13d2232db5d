package com.pelvarex.zpclient.util;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具：金额、日期、文件大小的显示格式和输入校验
 */
public class StringUtil {

    /**
     * Tested against the trimmed input: 11 digits, a leading 1, then a digit from 3 to 9.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    /**
     * Two decimals with thousands separators, e.g. 1234.5 gives "1,234.50"; null counts as zero.
     */
    public static String formatBigDecimal(Context context, BigDecimal amount) {
        if (amount == null) {
            amount = BigDecimal.ZERO;
        }
        // Rounding half up here first because DecimalFormat on its own rounds half even. For
        // example, 2.345 gives "2.35" and not "2.34".
        return new DecimalFormat("#,##0.00").format(amount.setScale(2, RoundingMode.HALF_UP));
    }

    /**
     * The amount without its sign, which the caller puts in front, e.g. -100 gives "100.00".
     */
    public static String formatTransactionAmount(Context context, BigDecimal amount) {
        return formatBigDecimal(context, amount == null ? null : amount.abs());
    }

    public static String formatPaymentDate(Date date) {
        if (date == null) {
            return "";
        }
        // A new formatter is built on every call because SimpleDateFormat holds mutable state and
        // cannot be shared between threads. It uses the device time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /**
     * e.g. 512 gives "512 B", 1536 gives "1.5 KB".
     */
    public static String humanReadableByte(long bytes) {
        // Every negative value also lands here, e.g. -5 gives "-5 B".
        if (bytes < 1024) {
            return bytes + " B";
        }
        // This is the floor of the base-1024 log. For example, 1536 gives 1 (K) and 1048576 gives
        // 2 (M).
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        // Exp 1 maps to K. Long.MAX_VALUE reaches 6, which maps to E, so the index stays in range.
        char unit = "KMGTPE".charAt(exp - 1);
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, exp), unit);
    }

    /**
     * 11 digits starting with 1 and 3 to 9.
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE_PATTERN.matcher(mobile.trim()).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL_PATTERN.matcher(email.trim()).matches();
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String getRewardString(Context context, int reward) {
        return "赏金 ¥" + reward;
    }

    /**
     * Salaries are in yuan and shown in units of 10,000 (万), e.g. 150000 and 800000 give
     * "15-80万"; no salary at all shows 面议.
     */
    public static String getSalaryString(Context context, int min, int max) {
        // Only both being 0 or less shows 面议. If just one side is 0, e.g. 0 and 150000, the result
        // is "0-15万".
        if (min <= 0 && max <= 0) {
            return "面议";
        }
        if (min == max) {
            return toTenThousands(min) + "万";
        }
        return toTenThousands(min) + "-" + toTenThousands(max) + "万";
    }

    private static String toTenThousands(int yuan) {
        // Division by 10000 always terminates, so it never throws. toPlainString keeps 100000 as
        // "10" rather than "1E+1".
        return new BigDecimal(yuan).divide(new BigDecimal(10000)).stripTrailingZeros().toPlainString();
    }

    /**
     * Hides the middle four digits of a mobile number, e.g. 13800138000 gives "138****8000";
     * other values are returned as they are.
     */
    public static String formatPhone(String phone) {
        // Only the length is checked, not whether the characters are digits.
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
