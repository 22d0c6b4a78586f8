/*
 * Builds the layout of one 4x2 wallet widget from its stored settings. updateData loads the
 * widget's WidgetBean, checks that it belongs to the signed-in user and that the user is VIP or
 * has the appWidget function, and then loads the chosen book. Only when all of these hold does it
 * apply colors, alpha, up to three key/amount rows and three tap actions; otherwise it shows the
 * login prompt with default colors. Row labels come from getText, which reads mBudgetType, so the
 * budget is read before the rows are filled.
 */
package com.drasatro.duck.feature.widget.basic._4x2;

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
import com.drasatro.duck.feature.appwidget.config.wallet.WalletWidgetProvider;
import com.drasatro.duck.feature.bill.edit.BillEditActivity2;
import com.drasatro.duck.feature.main.MainActivity;
import com.drasatro.duck.helper.BudgetDataHelper;
import com.drasatro.duck.helper.VIPHelper;
import com.drasatro.duck.helper.WidgetDBHelper;
import com.drasatro.duck.helper.db.BookDBHelper2;
import com.drasatro.duck.util.Res;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.ext.BasicKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Discribtion : 算账 4x2 卡片单元
 */
public class Basic4x2RemoteView extends BaseRemoteView {
    private static final String TAG = Basic4x2RemoteView.class.getSimpleName();


    /**
     * Used as the request code of every PendingIntent, so different widgets get distinct intents
     * instead of replacing each other's.
     */
    private int mWidgetId;
    private WidgetBean mWidgetBean;
    Book mBook;
    /**
     * Stays 0 when the book has no current budget.
     */
    private int mBudgetType;

    public Basic4x2RemoteView(Context context) {
        super(context, R.layout.app_widget_wallet);
    }

    @Override
    public void updateData(int widgetId) {
        TLog.e(TAG, "updateData:" + widgetId);
        this.mWidgetId = widgetId;
        mWidgetBean = WidgetDBHelper.query(widgetId);
        User user = UserHelper.getInstance().getUser();
        String vipFunction = user.getVipFunction();
        // A vipFunction string containing "appWidget" unlocks the widget for users who are not
        // VIP; a null or empty string grants nothing.
        boolean noLimit = (!TextUtils.isEmpty(vipFunction) && vipFunction.contains("appWidget"));
        if (mWidgetBean != null &&
                mWidgetBean.getGuid().equals(user.getGuid()) &&
                (VIPHelper.isVIP() || noLimit)) {
            // mBook is loaded only when the settings exist, match the current user's guid and
            // access is allowed. Otherwise it stays null, and the next check sends the view to the
            // login state.
            mBook = BookDBHelper2.INSTANCE.queryUserBookById(mWidgetBean.getBookId());
        }
        // The same checks are repeated with mBook != null, so a missing book also falls back to
        // the login state.
        if (mWidgetBean != null &&
                mWidgetBean.getGuid().equals(user.getGuid()) &&
                (VIPHelper.isVIP() || noLimit) &&
                mBook != null) {
            setViewVisibility(R.id.ll_to_login, View.GONE);
            //背景颜色 透明度
            setInt(R.id.iv_wallet_bg, "setColorFilter", Res.formatColor(mWidgetBean.getBackgroundColor()));

            Budget budget = BudgetDataHelper.getBudgeting(mWidgetBean.getBookId());
            if (budget != null) mBudgetType = budget.getC().getT();

            // getAlpha is treated as a percentage. For 80, the background gets (int)(0.8 * 255) =
            // 204 and the shadow is capped at 0.2, giving 51. For 10, both get 25, because the cap
            // applies only above 20.
            float alpha = ((float) mWidgetBean.getAlpha() / 100);
            float shadow_alpha = alpha;
            if (mWidgetBean.getAlpha() > 20) {
                shadow_alpha = 0.2f;
            }
            TLog.e(TAG, "alpha:" + shadow_alpha);
            setInt(R.id.iv_wallet_bg, "setAlpha", (int) (((float) mWidgetBean.getAlpha() / 100) * 255));
            setInt(R.id.iv_wallet_shadow, "setAlpha", (int) (shadow_alpha * 255));

            int textColor = Res.formatColor(mWidgetBean.getTextColor());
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

            String data = mWidgetBean.getData();
            // data is a comma-separated list of number#text entries; for example, "1#a,5#b"
            // becomes the pairs (1,"a") and (5,"b"). An entry without '#' or with a non-integer
            // prefix throws, and so does an empty string, since it splits into one empty entry.
            String[] strings = data.split(",");
            List<Pair<Integer, String>> pairs = new ArrayList<>();
            for (String string : strings) {
                String[] split = string.split("#");
                pairs.add(new Pair<>(Integer.parseInt(split[0]), split[1]));
            }
            String bookId = mWidgetBean.getBookId();
            // Three entries fill rows 1 to 3 and show the second divider. Two entries hide row 3
            // (ll_3) and that divider.
            switch (pairs.size()) {
                case 3: {
                    setTextViewText(R.id.tv_key_1, getText(pairs.get(0)));
                    setTextViewText(R.id.tv_key_2, getText(pairs.get(1)));
                    setTextViewText(R.id.tv_key_3, getText(pairs.get(2)));

                    String amount1 = WidgetCalcHelper.Companion.getAmount(bookId, pairs.get(0));
                    String amount2 = WidgetCalcHelper.Companion.getAmount(bookId, pairs.get(1));
                    String amount3 = WidgetCalcHelper.Companion.getAmount(bookId, pairs.get(2));
                    TLog.e(TAG, "value1:" + amount1);
                    TLog.e(TAG, "value2:" + amount2);
                    TLog.e(TAG, "value3:" + amount3);

                    setTextViewText(R.id.tv_value_1, amount1);
                    setTextViewText(R.id.tv_value_2, amount2);
                    setTextViewText(R.id.tv_value_3, amount3);
                    setViewVisibility(R.id.ll_0, View.VISIBLE);
                    setViewVisibility(R.id.ll_3, View.VISIBLE);
                    setViewVisibility(R.id.ll_4, View.GONE);
                    setViewVisibility(R.id.iv_line_2, View.VISIBLE);
                }
                break;
                case 2: {
                    setTextViewText(R.id.tv_key_1, getText(pairs.get(0)));
                    setTextViewText(R.id.tv_key_2, getText(pairs.get(1)));

                    String amount1 = WidgetCalcHelper.Companion.getAmount(bookId, pairs.get(0));
                    String amount2 = WidgetCalcHelper.Companion.getAmount(bookId, pairs.get(1));

                    setTextViewText(R.id.tv_value_1, amount1);
                    setTextViewText(R.id.tv_value_2, amount2);

                    setViewVisibility(R.id.ll_0, View.VISIBLE);
                    setViewVisibility(R.id.ll_3, View.GONE);
                    setViewVisibility(R.id.ll_4, View.GONE);
                    setViewVisibility(R.id.iv_line_2, View.GONE);
                }
                break;
                // A single entry uses the separate key 4/value 4 row. It makes ll_0 INVISIBLE
                // rather than GONE, so the hidden rows keep their space, and it leaves ll_3 as the
                // layout had it.
                case 1: {
                    setTextViewText(R.id.tv_key_4, getText(pairs.get(0)));

                    String amount = WidgetCalcHelper.Companion.getAmount(bookId, pairs.get(0));

                    setTextViewText(R.id.tv_value_4, amount);

                    setViewVisibility(R.id.ll_0, View.INVISIBLE);
                    setViewVisibility(R.id.ll_4, View.VISIBLE);
                }
                break;
                // More than three entries set no text or visibility, leaving the layout's
                // defaults.
                default:
                    break;
            }
            // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent with this request
            // code before creating a new one, so a tap carries the current widget id.
            setOnClickPendingIntent(R.id.iv_click_duck_head,
                    PendingIntent.getActivity(mContext, mWidgetId,
                            Basic4x2ConfigActivity.Companion.getClickPendingIntent(mContext, mWidgetId),
                            BasicKt.support33(PendingIntent.FLAG_CANCEL_CURRENT)));

            setOnClickPendingIntent(R.id.iv_add,
                    PendingIntent.getActivity(mContext, mWidgetId,
                            BillEditActivity2.Companion.getClickPendingIntent(mContext, mBook.getLocalId()),
                            BasicKt.support33(PendingIntent.FLAG_CANCEL_CURRENT)));

            setOnClickPendingIntent(R.id.iv_click_main,
                    PendingIntent.getActivity(mContext, mWidgetId,
                            MainActivity.Companion.getClickPendingIntent(mContext),
                            BasicKt.support33(PendingIntent.FLAG_CANCEL_CURRENT)));
        } else {
            // The fallback colors are fixed; the shadow alpha of 51 equals the 0.2 cap used in the
            // configured state.
            setInt(R.id.iv_wallet_shadow, "setColorFilter", Color.parseColor("#FFCA23"));
            setInt(R.id.iv_wallet_bg, "setColorFilter", Color.parseColor("#FFFFFF"));
            setInt(R.id.iv_wallet_bg, "setAlpha", 255);
            setInt(R.id.iv_wallet_shadow, "setAlpha", 51);

            setViewVisibility(R.id.ll_to_login, View.VISIBLE);
            // Passing null leaves the add and head icons without a tap action in this state.
            setOnClickPendingIntent(R.id.iv_add, null);
            setOnClickPendingIntent(R.id.iv_click_duck_head, null);
        }
    }

    /**
     * Depends on updateData having set mBudgetType for the current book before the rows are
     * filled.
     */
    private String getText(Pair<Integer, String> pair){
        return WidgetManager.INSTANCE.getShowKey(mBudgetType, pair);
    }

    @Override
    protected Class getProviderClass() {
        return WalletWidgetProvider.class;
    }
}
