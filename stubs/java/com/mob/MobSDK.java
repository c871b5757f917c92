// Stand-in for the MobTech SDK core: accepts the privacy-policy grant.
package com.mob;

public class MobSDK {
    private MobSDK() {
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        if (callback != null) {
            callback.onComplete(null);
        }
    }
}
