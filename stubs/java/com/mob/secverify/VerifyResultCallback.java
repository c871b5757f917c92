// Stand-in for MobTech SecVerify's verify callback, which adds the authorization page's "other login" and cancel handlers.
package com.mob.secverify;

import com.mob.secverify.datatype.VerifyResult;

public interface VerifyResultCallback {
    void initCallback(VerifyCallCallback callback);

    interface OtherLoginCallback {
        void handle();
    }

    interface UserCanceledCallback {
        void handle();
    }

    class VerifyCallCallback extends ResultCallback.Callback<VerifyResult> {
        /** The stand-in shows no authorization page, so "other login" is never chosen. */
        public void onOtherLogin(OtherLoginCallback callback) {
        }

        /** The stand-in shows no authorization page, so it is never cancelled. */
        public void onCancel(UserCanceledCallback callback) {
        }
    }
}
