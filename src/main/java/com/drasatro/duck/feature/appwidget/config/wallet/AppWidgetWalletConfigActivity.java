/*
 * Decides which screen to show when a wallet widget is configured or tapped. A real widget id,
 * combined with VIP status or an unlocked widget feature, loads the settings fragment; anything
 * else loads the intro fragment. getConfigIntent builds the launch used by the widget's tap
 * handler, while start opens the screen without any widget id.
 */
package com.drasatro.duck.feature.appwidget.config.wallet;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drasatro.duck.R;
import com.drasatro.duck.base.BaseActivity2;
import com.drasatro.duck.common.UserHelper;
import com.drasatro.duck.data.model.User;
import com.drasatro.duck.feature.appwidget.WidgetIntroFragment;
import com.drasatro.duck.helper.VIPHelper;
import com.drasatro.duck.util.UMUtils;

public class AppWidgetWalletConfigActivity extends BaseActivity2 {

    private static final String EXTRA_FROM_CLICK = "from_click";

    public static Intent getConfigIntent(Context context, int appWidgetId) {
        Intent intent = new Intent(context, AppWidgetWalletConfigActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // NEW_TASK lets a widget PendingIntent start this activity without an activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Marks widget-tap launches so initView can skip the analytics event.
        intent.putExtra(EXTRA_FROM_CLICK, true);
        return intent;
    }

    /**
     * Carries no widget id, so initView reads the -1 default and always shows the intro fragment.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AppWidgetWalletConfigActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        boolean fromClick = getIntent().getBooleanExtra(EXTRA_FROM_CLICK, false);
        int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        User user = UserHelper.getInstance().getUser();
        String vipFunction = user.getVipFunction();
        // Same unlock test as WalletRemoteView: the VIP function string must contain "appWidget",
        // and a null or empty string counts as locked.
        boolean vipFunctionAvailable = !TextUtils.isEmpty(vipFunction) && vipFunction.contains("appWidget");
        if (appWidgetId > 0 && (VIPHelper.isVIP() || vipFunctionAvailable)) {
            // The widget type event is logged only when the screen was not opened from a widget
            // tap.
            if (!fromClick) {
                UMUtils.onEvent("widget_standard_type", "4*2");
            }
            loadRootFragment(R.id.fl_container, WalletSettingFragment.newInstance());
        } else {
            loadRootFragment(R.id.fl_container, WidgetIntroFragment.Companion.newInstance());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }
}
