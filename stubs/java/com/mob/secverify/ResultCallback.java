// Stand-in for MobTech SecVerify's result callback: the caller registers its handlers on the Callback it is given.
package com.mob.secverify;

import com.mob.secverify.exception.VerifyException;

public interface ResultCallback<R> {
    void initCallback(Callback<R> callback);

    interface CompleteCallback<R> {
        void handle(R data);
    }

    interface ErrorCallback {
        void handle(VerifyException e);
    }

    class Callback<R> {
        private CompleteCallback<R> completeCallback;
        private ErrorCallback errorCallback;

        public void onComplete(CompleteCallback<R> callback) {
            completeCallback = callback;
        }

        public void onFailure(ErrorCallback callback) {
            errorCallback = callback;
        }

        void complete(R data) {
            if (completeCallback != null) {
                completeCallback.handle(data);
            }
        }

        void fail(VerifyException e) {
            if (errorCallback != null) {
                errorCallback.handle(e);
            }
        }
    }
}
