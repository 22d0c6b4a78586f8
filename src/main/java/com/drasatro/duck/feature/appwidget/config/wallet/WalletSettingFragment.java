/*
 * Drives the setup screen for a wallet app widget. initView loads the saved WidgetBean for the
 * widget id in the launching intent, or builds a default one, and loadData relies on it being set.
 * The user picks a book, colors, an alpha and a list of content entries, and the preview updates
 * live. Content is kept in mSelectList as (id, label) pairs parsed from the bean's
 * "id#label,id#label" data string, and createAppWidget writes it back in that same form.
 * refreshKeyValue calls refreshTextCycle first, so mBudgetType is current before any label is
 * built.
 */
package com.drasatro.duck.feature.appwidget.config.wallet;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.drasatro.duck.App;
import com.drasatro.duck.R;
import com.drasatro.duck.base.BaseFragment;
import com.drasatro.duck.common.Common;
import com.drasatro.duck.common.UserHelper;
import com.drasatro.duck.data.model.Book;
import com.drasatro.duck.data.model.Budget;
import com.drasatro.duck.data.model.WidgetBean;
import com.drasatro.duck.feature.appwidget.WidgetManager;
import com.drasatro.duck.feature.appwidget.config.AppWidgetColorRVAdapter;
import com.drasatro.duck.feature.appwidget.config.BookRVAdapter;
import com.drasatro.duck.feature.appwidget.config.WidgetCalcHelper;
import com.drasatro.duck.feature.dialog.dialogs.Widget2Dialog;
import com.drasatro.duck.helper.BookDBHelper;
import com.drasatro.duck.helper.BudgetDataHelper;
import com.drasatro.duck.helper.WidgetDBHelper;
import com.drasatro.duck.util.DrawableUtils;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.UMUtils;
import com.drasatro.duck.widget.FixScrollRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WalletSettingFragment extends BaseFragment {
    private static final String TAG = "WalletSettingFragment";
    /**
     * Both defaults are hex without a leading '#'. Every place that passes a color to
     * Color.parseColor, DrawableUtils or an adapter adds one, and createAppWidget strips it off
     * again before storing.
     */
    public static final String DEFAULT_TEXT_COLOR = "FFCA00";
    public static final String DEFAULT_BG_COLOR = "FFFFFF";
    @BindView(R.id.cl_root)ConstraintLayout mClRoot;
    @BindView(R.id.rv_text_color)FixScrollRecyclerView mRvTextColor;
    @BindView(R.id.rv_bg_color)FixScrollRecyclerView mRvBgColor;
    @BindView(R.id.iv_wallet_bg)ImageView mIvWalletBg;
    @BindView(R.id.sb_bar)SeekBar mSeekBar;
    @BindView(R.id.tv_alpha)TextView mTvAlpha;
    @BindView(R.id.iv_wallet_shadow)ImageView mIvWalletShadow;

    @BindView(R.id.tv_key_1)TextView mTvKey1;
    @BindView(R.id.tv_key_2)TextView mTvKey2;
    @BindView(R.id.tv_key_3)TextView mTvKey3;
    @BindView(R.id.tv_key_4)TextView mTvKey4;

    @BindView(R.id.tv_value_1)TextView mTvValue1;
    @BindView(R.id.tv_value_2)TextView mTvValue2;
    @BindView(R.id.tv_value_3)TextView mTvValue3;
    @BindView(R.id.tv_value_4)TextView mTvValue4;

    @BindView(R.id.iv_line_1)ImageView mIvLine1;
    @BindView(R.id.iv_line_2)ImageView mIvLine2;
    @BindView(R.id.iv_add)ImageView mIvAdd;

    @BindView(R.id.ll_3)View mLl3;
    @BindView(R.id.ll_4)View mLl4;
    @BindView(R.id.ll_0)View mLl0;

    @BindView(R.id.group_select_book)Group mGroupSelectBook;
    @BindView(R.id.group_empty)Group mGroupEmpty;
    @BindView(R.id.rv_book)RecyclerView mRvBook;
    @BindView(R.id.iv_empty)ImageView mIvEmpty;
    @BindView(R.id.tv_empty)TextView mTvEmpty;
    @BindView(R.id.tv_cycle)TextView mTvCycle;


    /**
     * Holds the bean being edited. Alpha and colors are copied into it only in createAppWidget,
     * while the book id is set on a book click and the data string is reset in backToBook.
     */
    private WidgetBean mWidgetBean;
    /**
     * -1 while refreshTextCycle finds no budget for the book. getShowKey receives it, so
     * labels can differ per budget type.
     */
    private int mBudgetType = -1;

    /**
     * Stays -1 when the intent has no widget id, and that value is still used as the database key
     * and in the result intent.
     */
    private int mAppWidgetId;

    /**
     * True only when no row existed for this widget id; loadData then takes the book-list branch
     * instead of going straight to the preview.
     */
    private boolean isNew;
    /**
     * Content entries in display order. refreshKeyValue lays out one, two or three of them, and
     * the content dialog's callback replaces the whole list.
     */
    private List<Pair<Integer, String>> mSelectList = new ArrayList<>();

    /**
     * Both color adapters are filled from mColors, so a color's index in mColors is also its
     * scroll position in either row.
     */
    BookRVAdapter mBookAdapter = new BookRVAdapter();
    AppWidgetColorRVAdapter mTextColorAdapter = new AppWidgetColorRVAdapter();
    AppWidgetColorRVAdapter mBgColorAdapter = new AppWidgetColorRVAdapter();

    /**
     * loadData looks up "#" + the stored hex in this list. indexOf gives -1 unless the stored
     * color matches an entry in exactly that form.
     */
    private List<String> mColors = Arrays.asList(App.getContext().getResources().getStringArray(R.array.app_widget_colors));
    public static WalletSettingFragment newInstance() {
        return new WalletSettingFragment();
    }


    @Override
    protected void initView() {
        mAppWidgetId = _mActivity.getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // A null result means no saved configuration exists, so the defaults below apply.
        mWidgetBean = WidgetDBHelper.query(mAppWidgetId);
        if (mWidgetBean == null) {
            isNew = true;
            mWidgetBean = new WidgetBean();
            mWidgetBean.setLocalId(Common.uuid());
            mWidgetBean.setGuid(UserHelper.getInstance().getUser().getGuid());
            mWidgetBean.setWidgetId(mAppWidgetId);
            mWidgetBean.setTextColor(DEFAULT_TEXT_COLOR);
            mWidgetBean.setBackgroundColor(DEFAULT_BG_COLOR);
            // 100 is the seek bar's top value; refreshAlpha turns it into 100 / 100f = 1.0, fully
            // opaque.
            mWidgetBean.setAlpha(100);
            mWidgetBean.setWidgetType(1);
            // Default content is three "id#label" entries separated by commas, with ids 1, 5 and
            // 6; loadData parses this string.
            mWidgetBean.setData("1#今日支出,5#月收入,6#月结余");
        }

    }

    @Override
    protected void loadData() {
        mRvTextColor.setFlingScale(0.5);
        mRvTextColor.setLayoutManager(new LinearLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false));
        mRvTextColor.setAdapter(mTextColorAdapter);
        mRvBgColor.setFlingScale(0.5);
        mRvBgColor.setLayoutManager(new LinearLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false));
        mRvBgColor.setAdapter(mBgColorAdapter);
        mTextColorAdapter.setNewInstance(mColors);
        mBgColorAdapter.setNewInstance(mColors);
        // The preview and the seek bar both get the stored alpha before the book branch below.
        mSeekBar.setProgress(mWidgetBean.getAlpha());
        refreshAlpha(mWidgetBean.getAlpha());
        // Each entry is split on '#' into an int id and a label, so the default string gives three
        // pairs with ids 1, 5 and 6. An entry with no '#' throws ArrayIndexOutOfBoundsException at
        // split[1], and a non-numeric id throws NumberFormatException.
        String[] strings = mWidgetBean.getData().split(",");
        for (String string : strings) {
            String[] split = string.split("#");
            mSelectList.add(new Pair<Integer, String>(Integer.parseInt(split[0]), split[1]));
        }
        // Skips to the preview only for an existing widget whose book lookup returns non-null. A
        // new widget, or one whose book lookup returns null, falls through to the book list.
        if (!isNew && BookDBHelper.queryByIdFilterDelete(mWidgetBean.getBookId()) != null) {
            //跳过选择账本页
            mSeekBar.setProgress(mWidgetBean.getAlpha());
            mGroupEmpty.setVisibility(View.INVISIBLE);
            mGroupSelectBook.setVisibility(View.INVISIBLE);
            refreshKeyValue(mSelectList);
        } else {
            // An empty list shows the empty state instead of the book list.
            List<Book> bookList = BookDBHelper.queryUseingBook();
            if (bookList.size() > 0) {
                mGroupEmpty.setVisibility(View.INVISIBLE);
                mRvBook.setAdapter(mBookAdapter);
                mBookAdapter.setNewInstance(bookList);
            } else {
                mGroupEmpty.setVisibility(View.VISIBLE);
            }
            // Only the cycle text is filled here. Key and value texts wait until a book is
            // clicked, which calls refreshKeyValue.
            refreshTextCycle(mSelectList);
        }
        mBgColorAdapter.setSelectedColor("#" + mWidgetBean.getBackgroundColor());
        mTextColorAdapter.setSelectedColor("#" + mWidgetBean.getTextColor());
        // Scrolls each row to the stored color; this relies on the '#' form set just above
        // matching an mColors entry.
        mRvBgColor.scrollToPosition(mColors.indexOf(mBgColorAdapter.getSelectedColor()));
        mRvTextColor.scrollToPosition(mColors.indexOf(mTextColorAdapter.getSelectedColor()));
        refreshTextColor("#" + mWidgetBean.getTextColor());
        DrawableUtils.setTint(mIvWalletBg.getDrawable(), "#" + mWidgetBean.getBackgroundColor(), false);
    }

    @Override
    protected void initListener() {
        // Stores the clicked book's local id and hides the picker. refreshKeyValue then recomputes
        // every amount for that book.
        mBookAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                TLog.e(TAG, "onItemClick");
                Book item = mBookAdapter.getItem(position);
                mWidgetBean.setBookId(item.getLocalId());
                mGroupSelectBook.setVisibility(View.GONE);
                refreshKeyValue(mSelectList);
            }
        });

        // Every progress change updates the preview. The value is saved only when createAppWidget
        // reads getProgress.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                refreshAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // A text color click recolors the preview at once. The choice lives in the adapter until
        // createAppWidget reads it.
        mTextColorAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                String item = mTextColorAdapter.getItem(position);
                mTextColorAdapter.setSelectedColor(item);
                refreshTextColor(item);
            }
        });
        // A background click tints only the background image; the shadow keeps the text color.
        mBgColorAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                String item = mBgColorAdapter.getItem(position);
                mBgColorAdapter.setSelectedColor(item);
                DrawableUtils.setTint(mIvWalletBg.getDrawable(), item, false);
            }
        });
    }

    /**
     * Maps progress 0–100 to alpha 0.0–1.0 for the background. The shadow follows the same alpha
     * below 20 and is capped at 0.2 from 20 up. For example, progress 10 gives 0.1 for both, while
     * 50 gives 0.5 for the background and 0.2 for the shadow.
     */
    private void refreshAlpha(int progress) {
        mTvAlpha.setText(progress + "%");
        float alpha = progress / 100f;
        if (progress < 20) {
            mIvWalletShadow.setAlpha(alpha);
        } else {
            mIvWalletShadow.setAlpha(0.2f);
        }

        mIvWalletBg.setAlpha(alpha);
    }

    /**
     * Expects a '#'-prefixed color that Color.parseColor accepts, otherwise it throws
     * IllegalArgumentException. It colors all eight key and value texts and tints the shadow, both
     * dividers and the add icon with the same value.
     */
    private void refreshTextColor(String item) {
        int color = Color.parseColor(item);
        mTvKey1.setTextColor(color);
        mTvKey2.setTextColor(color);
        mTvKey3.setTextColor(color);
        mTvKey4.setTextColor(color);

        mTvValue1.setTextColor(color);
        mTvValue2.setTextColor(color);
        mTvValue3.setTextColor(color);
        mTvValue4.setTextColor(color);
        DrawableUtils.setTint(mIvWalletShadow.getDrawable(), item, false);
        DrawableUtils.setTint(mIvLine1.getDrawable(), item, false);
        DrawableUtils.setTint(mIvLine2.getDrawable(), item, false);
        DrawableUtils.setTint(mIvAdd.getDrawable(), item, false);
    }

    /**
     * The label depends on the current mBudgetType, so callers build labels only after
     * refreshTextCycle has set it.
     */
    private String getText(Pair<Integer, String> pair) {
        return WidgetManager.INSTANCE.getShowKey(mBudgetType, pair);
    }

    @OnClick({R.id.iv_back, R.id.tv_create_widget, R.id.tv_more})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                backToBook();
                break;
            case R.id.tv_create_widget:
                createAppWidget();
                break;
            case R.id.tv_more:
                // The callback swaps in the dialog's list before redrawing, so createAppWidget
                // saves exactly what the preview shows.
                Widget2Dialog.INSTANCE.showContentChoiceDialog(_mActivity, 3, mWidgetBean.getBookId(), mSelectList, selectList -> {
                    mSelectList = selectList;
                    refreshKeyValue(selectList);
                    return null;
                });
                break;
            default:
                break;
        }
    }

    /**
     * Returns to the book picker and resets the content to the three default entries, dropping any
     * dialog choices. The bean's book id is left as it is until another book is clicked.
     */
    private void backToBook() {
        mGroupSelectBook.updatePreLayout(mClRoot);

        mWidgetBean.setData("1#今日支出,5#月收入,6#月结余");
        //更新mSelectList
        mSelectList.clear();
        String[] strings = mWidgetBean.getData().split(",");
        for (String string : strings) {
            String[] split = string.split("#");
            mSelectList.add(new Pair<Integer, String>(Integer.parseInt(split[0]), split[1]));
        }
        // With books present the picker and list are shown; with none, only the empty state is
        // made visible.
        List<Book> bookList = BookDBHelper.queryUseingBook();
        if (bookList.size() > 0) {
            mGroupSelectBook.setVisibility(View.VISIBLE);
            mGroupEmpty.setVisibility(View.INVISIBLE);
            mRvBook.setAdapter(mBookAdapter);
            mBookAdapter.setNewInstance(bookList);
        } else {
            mGroupEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets mBudgetType back to -1 when the book has no budget. Labels are joined with " / ",
     * e.g. three entries give "A / B / C".
     */
    private void refreshTextCycle(List<Pair<Integer, String>> selectList) {
        // mBudgetType comes from the budget's getC().getT() for the current book id, and getText
        // uses it for every label below.
        Budget budget = BudgetDataHelper.getBudgeting(mWidgetBean.getBookId());
        if (budget != null) {
            mBudgetType = budget.getC().getT();
        } else {
            mBudgetType = -1;
        }

        StringBuilder s = new StringBuilder();
        for (int i = 0; i < selectList.size(); i++) {
            s.append(getText(selectList.get(i)));
            if (i != selectList.size() - 1) {
                s.append(" / ");
            }
        }
        mTvCycle.setText(s.toString());
    }

    /**
     * Chooses a layout by entry count. Two entries fill rows 1–2 in mLl0 and hide mLl3, mLl4 and
     * the second divider; three also show mLl3 and the second divider. A single entry hides mLl0
     * as INVISIBLE, which keeps its space, and shows the entry in mLl4. Any other count leaves the
     * rows untouched, though the cycle text still updates.
     */
    private void refreshKeyValue(List<Pair<Integer, String>> selectList) {
        String bookId = mWidgetBean.getBookId();

        refreshTextCycle(selectList);
        if (selectList.size() == 2) {
            mTvKey1.setText(getText(selectList.get(0)));
            mTvKey2.setText(getText(selectList.get(1)));

            // Each amount is computed from the bean's current book id and one entry pair.
            mTvValue1.setText(WidgetCalcHelper.Companion.getAmount(bookId, selectList.get(0)));
            mTvValue2.setText(WidgetCalcHelper.Companion.getAmount(bookId, selectList.get(1)));

            mLl0.setVisibility(View.VISIBLE);
            mLl4.setVisibility(View.GONE);
            mLl3.setVisibility(View.GONE);
            mIvLine2.setVisibility(View.GONE);
        } else if (selectList.size() == 3) {
            mTvKey1.setText(getText(selectList.get(0)));
            mTvKey2.setText(getText(selectList.get(1)));
            mTvKey3.setText(getText(selectList.get(2)));

            mTvValue1.setText(WidgetCalcHelper.Companion.getAmount(bookId, selectList.get(0)));
            mTvValue2.setText(WidgetCalcHelper.Companion.getAmount(bookId, selectList.get(1)));
            mTvValue3.setText(WidgetCalcHelper.Companion.getAmount(bookId, selectList.get(2)));

            mLl0.setVisibility(View.VISIBLE);
            mLl4.setVisibility(View.GONE);
            mLl3.setVisibility(View.VISIBLE);
            mIvLine2.setVisibility(View.VISIBLE);
        } else if (selectList.size() == 1) {
            Pair<Integer, String> pair = selectList.get(0);
            mTvKey4.setText(getText(pair));
            mTvValue4.setText(WidgetCalcHelper.Companion.getAmount(bookId, pair));

            mLl0.setVisibility(View.INVISIBLE);
            mLl4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the preview state into the bean: alpha from the seek bar, and colors from the
     * adapters with the leading '#' removed. The defaults are used when an adapter has no
     * selection.
     */
    private void createAppWidget() {
        mWidgetBean.setAlpha(mSeekBar.getProgress());

        String backgroundColor = mBgColorAdapter.getSelectedColor();
        if (backgroundColor == null) {
            mWidgetBean.setBackgroundColor(DEFAULT_BG_COLOR);
        } else {
            mWidgetBean.setBackgroundColor(backgroundColor.substring(1));
        }
        String textColor = mTextColorAdapter.getSelectedColor();
        if (textColor == null) {
            mWidgetBean.setTextColor(DEFAULT_TEXT_COLOR);
        } else {
            mWidgetBean.setTextColor(textColor.substring(1));
        }

        // Rebuilds the data string in the form loadData parses, so [(1,a),(5,b)] becomes
        // "1#a,5#b". One UMUtils event is sent per entry.
        StringBuilder contentStr = new StringBuilder();
        for (int i = 0; i < mSelectList.size(); i++) {
            Pair<Integer, String> integerStringPair = mSelectList.get(i);
            contentStr.append(integerStringPair.first).append("#").append(integerStringPair.second);
            UMUtils.onEvent("widget_standard_content", UMUtils.getWidgetContentStr(integerStringPair));
            if (i != mSelectList.size() -1) {
                contentStr.append(",");
            }
        }
        mWidgetBean.setData(contentStr.toString());
        // Re-queries the database rather than reading isNew. With no row, the bean is inserted and
        // RESULT_OK is returned with the widget id, as the app widget host expects from a
        // configuration activity. Otherwise the row is updated and WidgetManager redraws the
        // widget.
        if (WidgetDBHelper.query(mAppWidgetId) == null) {
            WidgetDBHelper.insert(mWidgetBean);
            Intent data = new Intent();
            data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            _mActivity.setResult(Activity.RESULT_OK, data);
            _mActivity.finish();
        } else {
            WidgetDBHelper.update(mWidgetBean);
            WidgetManager.INSTANCE.updateWalletAppWidget(_mActivity, mAppWidgetId);
            _mActivity.finish();
        }
    }

    /**
     * While the book picker is visible, back gets the default handling. Otherwise it returns to
     * the picker and consumes the event by returning true.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (mGroupSelectBook.getVisibility() == View.VISIBLE) {
            return super.onBackPressedSupport();
        } else {
            backToBook();
            return true;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_widget_wallet_setting;
    }
}
