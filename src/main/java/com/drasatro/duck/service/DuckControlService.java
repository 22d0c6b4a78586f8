/*
 * A Quick Settings tile shown as active. When tapped, it opens the bill editor for a logged-in
 * user or the login screen otherwise, then collapses the status bar panel.
 */
package com.drasatro.duck.service;

import android.content.Context;
import android.content.Intent;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.drasatro.duck.App;
import com.drasatro.duck.common.UserHelper;
import com.drasatro.duck.feature.bill.edit.BillEditActivity2;
import com.drasatro.duck.feature.user.account.LoginActivity;
import com.drasatro.duck.util.TLog;

public class DuckControlService extends TileService {
    private final static String TAG = DuckControlService.class.getSimpleName();
    @Override
    public void onStartListening() {
        super.onStartListening();
        refresh();
        TLog.e(TAG,"onStartListening");
    }


    public void refresh(){
        // The state is only ever set to active, here on each start of listening and after each
        // click.
        getQsTile().setState(Tile.STATE_ACTIVE);
        getQsTile().updateTile();
    }

    @Override
    public void onClick() {
        TLog.e(TAG,"onClick");
        Intent intent = new Intent(App.getContext(), UserHelper.getInstance().isLogin() ? BillEditActivity2.class : LoginActivity.class);
        // The activity is started from the application context, outside any activity, which
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getContext().startActivity(intent);
        collapseStatusBar(this);

        refresh();
    }

    // 通过反射调用隐藏的 StatusBarManager 收起通知栏
    public static void collapseStatusBar( Context context ){
        try {
            // Reaches the hidden status bar service by reflection, and any failure is printed and
            // ignored so the click still completes.
            Object statusBarManager  = context.getSystemService("statusbar");
            statusBarManager.getClass().getMethod("collapsePanels").invoke(statusBarManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
