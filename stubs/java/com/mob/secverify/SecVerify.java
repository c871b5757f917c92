// Stand-in for MobTech SecVerify (one-tap sign-in with the device's number): the number comes from a setting, no authorization page is shown.
package com.mob.secverify;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.mob.secverify.datatype.UiSettings;
import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.exception.VerifyException;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * The device's number is the system property {@value #PROPERTY} (e.g. "13800138000"). With it
 * unset or empty, preVerify and verify answer through the failure callback. A successful verify
 * gives as token the number in Base64, a fresh opToken and the operator "CMCC". Callbacks arrive on
 * the main thread.
 */
public class SecVerify {
    public static final String PROPERTY = "stub.secverify.number";
    /** Error code when the device has no number to offer. */
    public static final int CODE_NO_NUMBER = 1;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private SecVerify() {
    }

    /** No authorization page is shown, so the settings are not used. */
    public static void setUiSettings(UiSettings uiSettings) {
    }

    public static void preVerify(ResultCallback<Void> callback) {
        final ResultCallback.Callback<Void> handlers = new ResultCallback.Callback<>();
        callback.initCallback(handlers);
        final String number = number();
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (number == null) {
                    handlers.fail(new VerifyException(CODE_NO_NUMBER, "no number on this device"));
                } else {
                    handlers.complete(null);
                }
            }
        });
    }

    public static void verify(VerifyResultCallback callback) {
        final VerifyResultCallback.VerifyCallCallback handlers = new VerifyResultCallback.VerifyCallCallback();
        callback.initCallback(handlers);
        final String number = number();
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (number == null) {
                    handlers.fail(new VerifyException(CODE_NO_NUMBER, "no number on this device"));
                } else {
                    String token = Base64.encodeToString(number.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
                    handlers.complete(new VerifyResult(token, UUID.randomUUID().toString(), "CMCC"));
                }
            }
        });
    }

    private static String number() {
        String number = System.getProperty(PROPERTY);
        return number == null || number.trim().isEmpty() ? null : number.trim();
    }
}
