/*
 * Captures the value for the ANDROID_ID key, a dataFrom fixed at 2 and the device name when the
 * object is built; no field has a getter or setter.
 */
package com.drasatro.duck.data.params;

import android.provider.Settings;

import com.drasatro.duck.App;
import com.drasatro.duck.common.Common;

public class IDFAParams extends VersionParams{
    private String IDFA = Settings.System.getString(App.getContext().getContentResolver(),
            Settings.Secure.ANDROID_ID);
    private int dataFrom = 2;
    private String phoneModel = Common.getDeviceName();
}
