package com.fenvolin.feelike.utils;

/**
 * <pre>
 * desc   : 手机号显示
 * </pre>
 */
public class PhoneUtils {

    /**
     * Hides the four digits after the first three: 13812345678 gives 138****5678. Shorter numbers
     * come back as they are, null as "".
     */
    public static String phoneHide(String phone) {
        if (phone == null) {
            return "";
        }
        if (phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
