package com.fenvolin.feelike.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.mimeren.basemodule.utils.TextUtil;

/**
 * <pre>
 * desc   : 本机号码
 * </pre>
 */
public class PhoneInfoUtils {

    private final Context context;

    public PhoneInfoUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The given number, or else the SIM's own when it can be read, shown with the middle digits
     * hidden.
     */
    public String getShowPhoneNumber(String localPhone) {
        String phone = TextUtil.isEmpty(localPhone) ? simNumber() : localPhone;
        return PhoneUtils.phoneHide(phone);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private String simNumber() {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = manager == null ? null : manager.getLine1Number();
            // Numbers may come as +8613812345678.
            return number != null && number.startsWith("+86") ? number.substring(3) : number;
        } catch (SecurityException e) {
            return null;
        }
    }
}
