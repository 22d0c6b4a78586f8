/*
 * Reports whether fingerprints can be used: true only on API 23 or later, when
 * FingerprintManagerCompat built on the application context detects hardware and at least one
 * fingerprint is enrolled.
 */
package com.drasatro.duck.util;

import android.os.Build;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.drasatro.duck.App;

public class FingerprintUtils {

    /**
     * 判断设备是否支持指纹
     * @return
     */
    public static boolean supportFingerprint() {
        //6.0以前不支持
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        } else {
            FingerprintManagerCompat manager = FingerprintManagerCompat.from(App.getContext());
            //硬件是否支持指纹
            if (!manager.isHardwareDetected()) {
                return false;
            } else {
                //检查用户是否录入指纹，至少一枚
                if (!manager.hasEnrolledFingerprints()) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }
}
