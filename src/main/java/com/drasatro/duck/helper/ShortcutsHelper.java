/*
 * Publishes four dynamic launcher shortcuts on Android 7.1 and later, and picks the screen each
 * one opens from the login and book state. setupShortcuts builds one ShortcutInfo for each fixed
 * id and label. It asks getIntent for the target by position 0 to 3, then replaces the whole
 * dynamic set. getIntent starts from a MainActivity intent and swaps in a per-position target only
 * when the user is logged in and BookDBHelper reports at least one book in use. Every intent
 * carries the "shortcuts" extra set to true. Targets are resolved when the shortcuts are built, so
 * setupShortcuts has to run again for them to follow a later login or book change.
 */
package com.drasatro.duck.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.drasatro.duck.App;
import com.drasatro.duck.R;
import com.drasatro.duck.common.UserHelper;
import com.drasatro.duck.feature.bill.edit.BillEditActivity2;
import com.drasatro.duck.feature.capital.CapitalActivity;
import com.drasatro.duck.feature.main.MainActivity;
import com.drasatro.duck.feature.search.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class ShortcutsHelper {

    /**
     * Reassigned on every setupShortcuts call on API 25 and above; it stays null on older
     * versions.
     */
    private static ShortcutManager mShortcutManager;

    /**
     * Maps a position to an intent: 0 opens bill edit, 1 search, 2 main and 3 capital. A
     * logged-out user, no book in use, or a position outside 0 to 3 all get the MainActivity
     * intent built first.
     */
    private static Intent getIntent(int position) {
        Context context = App.getContext();
        Intent intent = new Intent(context, MainActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .putExtra("shortcuts", true);
        if (UserHelper.getInstance().isLogin()) {
            if (BookDBHelper.queryUseingBook().size() > 0) {
                switch (position) {
                    case 0:
                        // The bill-edit target is the only one that adds FLAG_ACTIVITY_NEW_TASK.
                        intent = new Intent(context, BillEditActivity2.class)
                                .setAction(Intent.ACTION_VIEW)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra("shortcuts", true);
                        break;
                    case 1:
                        intent = new Intent(context, SearchActivity.class)
                                .setAction(Intent.ACTION_VIEW)
                                .putExtra("shortcuts", true);
                        break;
                    case 2:
                        intent = new Intent(context, MainActivity.class)
                                .setAction(Intent.ACTION_VIEW)
                                .putExtra("shortcuts", true);
                        break;
                    case 3:
                        intent = new Intent(context, CapitalActivity.class)
                                .setAction(Intent.ACTION_VIEW)
                                .putExtra("shortcuts", true);
                        break;
                    default:
                        break;
                }
            } else {
                // A logged-in user with no book in use gets MainActivity for every position.
                intent = new Intent(context, MainActivity.class)
                        .setAction(Intent.ACTION_VIEW)
                        .putExtra("shortcuts", true);
            }
        }
        return intent;
    }

    public static void setupShortcuts() {
        // ShortcutManager and ShortcutInfo exist only from API 25 (N_MR1); below that the method
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Context context = App.getContext();
            mShortcutManager = context.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> shortcutInfos = new ArrayList<>();
            // The ids are the shortcuts' stable keys, and the labels are fixed strings rather than
            // resources.
            shortcutInfos.add(new ShortcutInfo.Builder(context, "shortcuts_bill")
                    .setShortLabel("去记账")
                    .setIcon(Icon.createWithResource(context, R.mipmap.ic_shortcuts_bill))
                    .setIntent(getIntent(0))
                    .build());
            shortcutInfos.add(new ShortcutInfo.Builder(context, "shortcuts_search")
                    .setShortLabel("搜账单")
                    .setIcon(Icon.createWithResource(context, R.mipmap.ic_shortcuts_search))
                    .setIntent(getIntent(1))
                    .build());
            shortcutInfos.add(new ShortcutInfo.Builder(context, "shortcuts_chart")
                    .setShortLabel("看统计")
                    .setIcon(Icon.createWithResource(context, R.mipmap.ic_shortcuts_chart))
                    .setIntent(getIntent(2))
                    .build());
            shortcutInfos.add(new ShortcutInfo.Builder(context, "shortcuts_total_capital")
                    .setShortLabel("总资产")
                    .setIcon(Icon.createWithResource(context, R.mipmap.ic_shortcuts_total_capital))
                    .setIntent(getIntent(3))
                    .build());
            // Old dynamic shortcuts are cleared first, so afterwards exactly these four ids are
            // published.
            mShortcutManager.removeAllDynamicShortcuts();
            mShortcutManager.setDynamicShortcuts(shortcutInfos);
        }
    }

}
