/*
 * Fills the wallet home-screen widget's remote views for one widget id from its stored settings.
 * updateData loads the saved WidgetBean, the current user and the chosen book. If any of these is
 * missing, the bean belongs to another user, or the widget feature is locked, it draws a default
 * locked look and stops. Otherwise it applies the saved colors and transparency, parses the saved
 * item list, and shows one to three rows of labels with computed amounts. It then wires tap
 * targets to the config screen, the bill editor and the main screen.
 */
package com.drasatro.duck.feature.appwidget.config.wallet;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.core.util.Pair;

import com.drasatro.duck.R;
import com.drasatro.duck.common.UserHelper;
import com.drasatro.duck.data.model.Book;
import com.drasatro.duck.data.model.Budget;
import com.drasatro.duck.data.model.User;
import com.drasatro.duck.data.model.WidgetBean;
import com.drasatro.duck.feature.appwidget.WidgetManager;
import com.drasatro.duck.feature.appwidget.base.BaseRemoteView;
import com.drasatro.duck.feature.appwidget.config.WidgetCalcHelper;
import com.drasatro.duck.feature.bill.edit.BillEditActivity2;
import com.drasatro.duck.feature.main.MainActivity;
import com.drasatro.duck.helper.BookDBHelper;
import com.drasatro.duck.helper.BudgetDataHelper;
import com.drasatro.duck.helper.VIPHelper;
import com.drasatro.duck.helper.WidgetDBHelper;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.ext.BasicKt;

import java.util.ArrayList;
import java.util.List;

public class WalletRemoteView extends BaseRemoteView {
    private static final String TAG = "WalletRemoteView";

    private WidgetBean mWidgetBean;
    private int mWidgetId;
    /**
     * Budget type of the book's active budget, passed to getShowKey for labels. It is not reset,
     * so a book with no budget keeps the previous value, which is 0 on a new instance.
     */
    private int mBudgetType;
    /**
     * Assigned inside the guard in updateData, only when the bean exists, matches the user and the
     * feature is unlocked; the add button's intent reads its local id.
     */
    Book mBook;

    public WalletRemoteView(Context context) {
        super(context, R.layout.app_widget_wallet);
    }

    @Override
    public void updateData(int appWidgetId) {
        TLog.e(TAG, "updateData:" + appWidgetId);
        this.mWidgetId = appWidgetId;

        mWidgetBean = WidgetDBHelper.query(appWidgetId);
        User user = UserHelper.getInstance().getUser();
        String vipFunction = user.getVipFunction();
        boolean vipFunctionAvailable = !TextUtils.isEmpty(vipFunction) && vipFunction.contains("appWidget");

        // Short-circuit order matters: getGuid and getBookId are only called on a non-null bean,
        // and the book lookup runs last so a missing book also falls into the locked look.
        if (mWidgetBean == null || !mWidgetBean.getGuid().equals(user.getGuid())
                || (!VIPHelper.isVIP() && !vipFunctionAvailable)
                || (mBook = BookDBHelper.queryById(mWidgetBean.getBookId())) == null) {
            setInt(R.id.iv_wallet_shadow, "setColorFilter", Color.parseColor("#FFCA23"));
            setInt(R.id.iv_wallet_bg, "setColorFilter", Color.parseColor("#FFFFFF"));
            setInt(R.id.iv_wallet_bg, "setAlpha", 255);
            // Default shadow at 20% opacity: 255 * 0.2 = 51.
            setInt(R.id.iv_wallet_shadow, "setAlpha", (int) (255 * 0.2f));

            setViewVisibility(R.id.iv_click_make_money, View.VISIBLE);
            // Null removes the add and duck-head tap handlers so the locked widget opens neither
            // the editor nor the config screen; the make-money overlay is shown instead.
            setOnClickPendingIntent(R.id.iv_add, null);
            setOnClickPendingIntent(R.id.iv_click_duck_head, null);
            return;
        }

        setViewVisibility(R.id.iv_click_make_money, View.GONE);

        // Colors are stored as hex without '#', so "FFFFFF" becomes "#FFFFFF"; a malformed value
        // makes parseColor throw IllegalArgumentException.
        setInt(R.id.iv_wallet_bg, "setColorFilter", Color.parseColor("#" + mWidgetBean.getBackgroundColor()));
        Budget budgeting = BudgetDataHelper.getBudgeting(mWidgetBean.getBookId());
        if (budgeting != null) {
            mBudgetType = budgeting.getC().getT();
        }

        // Saved alpha is a percentage. The background uses it directly, while the shadow is capped
        // at 20%. Alpha 60 gives background 153 and shadow 51; alpha 10 gives 25 for both (25.5
        // truncated).
        float alpha = mWidgetBean.getAlpha() / 100f;
        if (mWidgetBean.getAlpha() > 20) {
            alpha = 0.2f;
        }
        TLog.e(TAG, "alpha:" + alpha);
        setInt(R.id.iv_wallet_bg, "setAlpha", (int) (mWidgetBean.getAlpha() / 100f * 255));
        setInt(R.id.iv_wallet_shadow, "setAlpha", (int) (alpha * 255));
        int textColor = Color.parseColor("#" + mWidgetBean.getTextColor());
        setTextColor(R.id.tv_key_1, textColor);
        setTextColor(R.id.tv_key_2, textColor);
        setTextColor(R.id.tv_key_3, textColor);
        setTextColor(R.id.tv_key_4, textColor);
        setTextColor(R.id.tv_value_1, textColor);
        setTextColor(R.id.tv_value_2, textColor);
        setTextColor(R.id.tv_value_3, textColor);
        setTextColor(R.id.tv_value_4, textColor);
        setInt(R.id.iv_wallet_shadow, "setColorFilter", textColor);
        setInt(R.id.iv_line_1, "setColorFilter", textColor);
        setInt(R.id.iv_line_2, "setColorFilter", textColor);
        setInt(R.id.iv_add, "setColorFilter", textColor);


        // Data is a comma list of type#value entries, so "1#a,2#b" gives (1,"a") and (2,"b"). A
        // non-numeric type throws NumberFormatException, and an entry without '#' throws
        // ArrayIndexOutOfBoundsException.
        String[] split = mWidgetBean.getData().split(",");
        List<Pair<Integer, String>> dataList = new ArrayList<>();
        for (String entry : split) {
            String[] parts = entry.split("#");
            dataList.add(new Pair<>(Integer.parseInt(parts[0]), parts[1]));
        }


        String bookId = mWidgetBean.getBookId();

        // Three items use rows ll_0 and ll_1 with the second divider. Two items use only ll_0. One
        // item uses the separate ll_2 row with key and value 4 while hiding ll_0. Any other count
        // leaves the views as they were.
        switch (dataList.size()) {
            case 3:
                setTextViewText(R.id.tv_key_1, getText(dataList.get(0)));
                setTextViewText(R.id.tv_key_2, getText(dataList.get(1)));
                setTextViewText(R.id.tv_key_3, getText(dataList.get(2)));

                String value1 = WidgetCalcHelper.Companion.getAmount(bookId, dataList.get(0));
                String value2 = WidgetCalcHelper.Companion.getAmount(bookId, dataList.get(1));
                String value3 = WidgetCalcHelper.Companion.getAmount(bookId, dataList.get(2));

                TLog.e(TAG, "value1:" + value1);
                TLog.e(TAG, "value2:" + value2);
                TLog.e(TAG, "value3:" + value3);

                setTextViewText(R.id.tv_value_1, value1);
                setTextViewText(R.id.tv_value_2, value2);
                setTextViewText(R.id.tv_value_3, value3);

                setViewVisibility(R.id.ll_0, View.VISIBLE);
                setViewVisibility(R.id.ll_1, View.VISIBLE);
                setViewVisibility(R.id.ll_2, View.GONE);
                setViewVisibility(R.id.iv_line_2, View.VISIBLE);
                break;
            case 2:
                setTextViewText(R.id.tv_key_1, getText(dataList.get(0)));
                setTextViewText(R.id.tv_key_2, getText(dataList.get(1)));


                setTextViewText(R.id.tv_value_1, WidgetCalcHelper.Companion.getAmount(bookId, dataList.get(0)));
                setTextViewText(R.id.tv_value_2, WidgetCalcHelper.Companion.getAmount(bookId, dataList.get(1)));

                setViewVisibility(R.id.ll_0, View.VISIBLE);
                setViewVisibility(R.id.ll_1, View.GONE);
                setViewVisibility(R.id.ll_2, View.GONE);
                setViewVisibility(R.id.iv_line_2, View.GONE);
                break;
            case 1:
                setTextViewText(R.id.tv_key_4, getText(dataList.get(0)));
                setTextViewText(R.id.tv_value_4, WidgetCalcHelper.Companion.getAmount(bookId, dataList.get(0)));

                setViewVisibility(R.id.ll_0, View.INVISIBLE);
                setViewVisibility(R.id.ll_2, View.VISIBLE);
                break;
        }

        // The widget id is the request code, so each widget gets its own PendingIntents, and
        // FLAG_CANCEL_CURRENT replaces an older one with fresh extras. The three intents target
        // different activities, so sharing the code does not merge them.
        setOnClickPendingIntent(R.id.iv_click_duck_head, PendingIntent.getActivity(mContext, mWidgetId, AppWidgetWalletConfigActivity.getConfigIntent(mContext, mWidgetId), BasicKt.support33(PendingIntent.FLAG_CANCEL_CURRENT)));
        setOnClickPendingIntent(R.id.iv_add, PendingIntent.getActivity(mContext, mWidgetId, BillEditActivity2.Companion.getWidgetIntent(mContext, mBook.getLocalId()), BasicKt.support33(PendingIntent.FLAG_CANCEL_CURRENT)));
        setOnClickPendingIntent(R.id.iv_click_main, PendingIntent.getActivity(mContext, mWidgetId, MainActivity.Companion.getWidgetIntent(mContext), BasicKt.support33(PendingIntent.FLAG_CANCEL_CURRENT)));
    }

    /**
     * The label depends on mBudgetType, so updateData sets the budget type before any call here.
     */
    private String getText(Pair<Integer, String> stringPair) {
        return WidgetManager.INSTANCE.getShowKey(mBudgetType, stringPair);
    }

    @Override
    protected Class getProviderClass() {
        return WalletWidgetProvider.class;
    }
}
