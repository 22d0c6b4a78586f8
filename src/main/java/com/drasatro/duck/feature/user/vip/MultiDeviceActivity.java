/*
 * Shows a prompt screen that offers a VIP upgrade or a close button. It logs analytics events on
 * launch and on the VIP tap, and marks the page's start and end while it is visible.
 */
package com.drasatro.duck.feature.user.vip;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import butterknife.OnClick;

import com.drasatro.duck.R;
import com.drasatro.duck.base.BaseActivity2;
import com.drasatro.duck.util.UMUtils;

public class MultiDeviceActivity extends BaseActivity2 {

    public static void start(Context context) {
        // The event is logged before the activity starts, so it counts every launch request made
        // through this helper.
        UMUtils.onEvent("pop_login");
        context.startActivity(new Intent(context, MultiDeviceActivity.class));
    }


    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so the start and end are
        // paired.
        UMUtils.onPageStart("多设备登录页");
    }

    @Override
    public void onPause() {
        super.onPause();
        UMUtils.onPageEnd("多设备登录页");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_multi_device;
    }

    @Override
    protected boolean isButterKnife() {
        return true;
    }

    @OnClick({R.id.tv_vip, R.id.iv_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_vip:
                UMUtils.onEvent("pop_login_vip");
                // The VIP tap only opens VIPActivity; this prompt stays open underneath, because
                // only the close button finishes it.
                VIPActivity.Companion.start(this, 8, false, null);
                break;
        case R.id.iv_close:
            finish();
            break;
    }
}
}
