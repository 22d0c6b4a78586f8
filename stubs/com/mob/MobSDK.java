// Stand-in for MobTech MobSDK (com.mob, not served here): keeps the user's answer to MobTech's privacy policy, which SMSSDK checks.
package com.mob;

public class MobSDK {

    private static volatile boolean sPolicyGranted;

    private MobSDK() {
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        sPolicyGranted = granted;
        if (callback != null) {
            callback.onComplete(null);
        }
    }

    public static boolean isPolicyGranted() {
        return sPolicyGranted;
    }
}
