/*
 * Configures a 4x2 wallet home-screen widget. It looks up the widget's stored WidgetBean by its
 * app-widget id, or builds one with default settings, and shows a live preview of the book,
 * content entries, text and background colors and opacity. loadData depends on initView having set
 * mWidgetBean; it parses the bean's data string into mSelectList and chooses between the book
 * picker and the preview. Click, seek bar and dialog callbacks change mWidgetBean, mSelectList and
 * the color adapters, then redraw the preview. On confirm, createAppWidget writes everything back
 * into the bean, inserts or updates it, refreshes the widget and finishes the host activity with
 * the widget id.
 */
package com.drasatro.duck.feature.widget.basic._4x2;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

public class Basic4x2ConfigFragment extends BaseFragment {
  private static final String TAG = "Basic4x2ConfigFragment";

  @BindView(R.id.cl_root)
  ConstraintLayout mClRoot;
  @BindView(R.id.group_select_book)
  Group mGroupSelectBook;
  @BindView(R.id.rv_book)
  RecyclerView mRvBook;
  @BindView(R.id.tv_empty)
  TextView mTvEmpty;
  @BindView(R.id.iv_empty)
  ImageView mIvEmpty;
  @BindView(R.id.group_empty)
  Group mGroupEmpty;
  @BindView(R.id.iv_wallet_bg)
  ImageView mIvWalletBg;
  @BindView(R.id.iv_wallet_shadow)
  ImageView mIvWalletShadow;
  @BindView(R.id.iv_line_1)
  ImageView mIvLine1;
  @BindView(R.id.iv_line_2)
  ImageView mIvLine2;
  @BindView(R.id.iv_add)
  ImageView mIvAdd;
  @BindView(R.id.ll_0)
  View mLl0;
  @BindView(R.id.tv_key_1)
  TextView mTvKey1;
  @BindView(R.id.tv_key_2)
  TextView mTvKey2;
  @BindView(R.id.tv_key_3)
  TextView mTvKey3;
  @BindView(R.id.tv_value_1)
  TextView mTvValue1;
  @BindView(R.id.tv_value_2)
  TextView mTvValue2;
  @BindView(R.id.tv_value_3)
  TextView mTvValue3;
  @BindView(R.id.ll_4)
  View mLl4;
  @BindView(R.id.tv_key_4)
  TextView mTvKey4;
  @BindView(R.id.tv_value_4)
  TextView mTvValue4;
  @BindView(R.id.ll_3)
  View mLl3;
  @BindView(R.id.seekBar)
  SeekBar mSeekBar;
  @BindView(R.id.tv_cycle)
  TextView mTvCycle;
  @BindView(R.id.rv_text_color)
  FixScrollRecyclerView mRvTextColor;
  @BindView(R.id.rv_bg_color)
  FixScrollRecyclerView mRvBgColor;
  @BindView(R.id.tv_alpha)
  TextView mTvAlpha;

  private boolean isNew;
  /**
   * Set by refreshTextCycle from the current book's budget and read by getText. Labels are
   * therefore only correct after refreshTextCycle has run for the current book.
   */
  private int mBudgetType = -1;
  private int mAppWidgetId;
  private WidgetBean mWidgetBean;
  /**
   * Ordered content entries as (id, label) pairs, parsed from and written back to the bean's data
   * string in the form id#label joined by commas.
   */
  private List<Pair<Integer, String>> mSelectList = new ArrayList<>();
  BookRVAdapter mBookAdapter = new BookRVAdapter();
  AppWidgetColorRVAdapter mTextColorAdapter = new AppWidgetColorRVAdapter();
  AppWidgetColorRVAdapter mBgColorAdapter = new AppWidgetColorRVAdapter();
  /**
   * Both defaults are stored as bare hex digits, without a leading '#'. Every place that parses or
   * compares them adds the '#' itself.
   */
  public static final String DEFAULT_TEXT_COLOR = "FFCA00";
  public static final String DEFAULT_BG_COLOR = "FFFFFF";
  private List<String> mColors;

  public static Basic4x2ConfigFragment newInstance() {
    return new Basic4x2ConfigFragment();
  }

  {
    // The instance initializer runs during construction, so mColors is ready before loadData hands
    // it to both color adapters. The scroll positions in loadData only resolve when these entries
    // use the same '#'-prefixed form as the selected color.
    mColors = Arrays.asList(App.getContext()
        .getResources()
        .getStringArray(R.array.app_widget_colors));
  }

  @Override
  protected void initView() {
    // If the launching intent has no widget id, the value is -1 and the lookup below is made with
    // -1.
    mAppWidgetId = _mActivity.getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
    mWidgetBean = WidgetDBHelper.query(mAppWidgetId);
    // No stored row means this widget is being configured for the first time. A fresh bean is
    // built with a new local id, the current user's guid, the default colors, 100 percent opacity
    // and three default content entries.
    if (mWidgetBean == null) {
      isNew = true;
      mWidgetBean = new WidgetBean();
      String uuid = Common.uuid();
      mWidgetBean.setLocalId(uuid);
      mWidgetBean.setGuid(UserHelper.getInstance().getUser().getGuid());
      mWidgetBean.setWidgetId(mAppWidgetId);
      mWidgetBean.setTextColor(DEFAULT_TEXT_COLOR);
      mWidgetBean.setBackgroundColor(DEFAULT_BG_COLOR);
      mWidgetBean.setAlpha(100);
      mWidgetBean.setWidgetType(1);
      mWidgetBean.setData("1#今日支出,5#月收入,6#月结余");
    }

  }

  @Override
  protected void loadData() {
    mRvTextColor.setFlingScale(0.5);
    mRvTextColor.setLayoutManager(new LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false));
    mRvTextColor.setAdapter(mTextColorAdapter);

    mRvBgColor.setFlingScale(0.5);
    mRvBgColor.setLayoutManager(new LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false));
    mRvBgColor.setAdapter(mBgColorAdapter);

    mTextColorAdapter.setNewInstance(mColors);
    mBgColorAdapter.setNewInstance(mColors);

    // Applies the stored opacity to the preview before the seek bar is positioned.
    refreshAlpha(mWidgetBean.getAlpha());
    // Confirm reads the alpha back from the seek bar, so it gets the stored alpha for every widget.
    mSeekBar.setProgress(mWidgetBean.getAlpha());

    String[] entries = mWidgetBean.getData().split(",");
    // Each entry must have exactly one '#' with an integer before it. For example, "5#X" becomes
    // the pair (5, "X"). An entry with no '#' throws ArrayIndexOutOfBoundsException, and a
    // non-numeric id throws NumberFormatException.
    for (String entry : entries) {
      String[] split = entry.split("#");
      mSelectList.add(new Pair<>(Integer.parseInt(split[0]), split[1]));
    }

    // The book picker is shown for a new widget, or when the stored book id no longer resolves to
    // a book. Otherwise the picker is hidden and the preview is drawn straight from the stored
    // book.
    if (isNew || BookDBHelper.queryByIdFilterDelete(mWidgetBean.getBookId()) == null) {
      List<Book> books = BookDBHelper.queryUseingBook();
      // With no books in use, only the empty state is shown and the book adapter stays unattached.
      if (books.size() > 0) {
        mGroupEmpty.setVisibility(View.INVISIBLE);
        mRvBook.setAdapter(mBookAdapter);
        mBookAdapter.setNewInstance(books);
      } else {
        mGroupEmpty.setVisibility(View.VISIBLE);
      }
      // Only the summary text is updated here. The key and value rows are filled once a book is
      // picked.
      refreshTextCycle(mSelectList);
    } else {
      mGroupEmpty.setVisibility(View.INVISIBLE);
      mGroupSelectBook.setVisibility(View.INVISIBLE);
      refreshKeyValue(mSelectList);
    }

    // Stored colors are bare hex, so '#' is added to match the adapters' entry format before each
    // list is scrolled to its selection.
    mBgColorAdapter.setSelectedColor("#" + mWidgetBean.getBackgroundColor());
    mTextColorAdapter.setSelectedColor("#" + mWidgetBean.getTextColor());
    mRvBgColor.scrollToPosition(mColors.indexOf(mBgColorAdapter.getSelectedColor()));
    mRvTextColor.scrollToPosition(mColors.indexOf(mTextColorAdapter.getSelectedColor()));
    refreshTextColor("#" + mWidgetBean.getTextColor());
    Drawable drawable = mIvWalletBg.getDrawable();
    DrawableUtils.setTint(drawable, "#" + mWidgetBean.getBackgroundColor(), false);
  }

  @Override
  protected void initListener() {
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

    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs on every progress change, including changes made in code, so the preview always
        // follows the bar.
        refreshAlpha(progress);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    mTextColorAdapter.setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The tapped color is kept only in the adapter until confirm, but the preview is recolored
        // immediately.
        String item = mTextColorAdapter.getItem(position);
        mTextColorAdapter.setSelectedColor(item);
        refreshTextColor(item);
      }
    });

    mBgColorAdapter.setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        String item = mBgColorAdapter.getItem(position);
        mBgColorAdapter.setSelectedColor(item);
        Drawable drawable = mIvWalletBg.getDrawable();
        DrawableUtils.setTint(drawable, item, false);
      }
    });
  }

  /**
   * Example: at progress 15 the shadow and background both get alpha 0.15. At progress 60 the
   * background gets 0.6 while the shadow is capped at 0.2. Below 20 the shadow fades together with
   * the background.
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

  private void refreshTextColor(String color) {
    // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so callers
    // pass '#'-prefixed values.
    int parsedColor = Color.parseColor(color);
    mTvKey1.setTextColor(parsedColor);
    mTvKey2.setTextColor(parsedColor);
    mTvKey3.setTextColor(parsedColor);
    mTvKey4.setTextColor(parsedColor);
    mTvValue1.setTextColor(parsedColor);
    mTvValue2.setTextColor(parsedColor);
    mTvValue3.setTextColor(parsedColor);
    mTvValue4.setTextColor(parsedColor);
    DrawableUtils.setTint(mIvWalletShadow.getDrawable(), color, false);
    DrawableUtils.setTint(mIvLine1.getDrawable(), color, false);
    DrawableUtils.setTint(mIvLine2.getDrawable(), color, false);
    DrawableUtils.setTint(mIvAdd.getDrawable(), color, false);
  }

  private String getText(Pair<Integer, String> selected) {
    // The label depends on mBudgetType as well as the pair, so the same entry can read differently
    // for books with and without an active budget.
    return WidgetManager.INSTANCE.getShowKey(mBudgetType, selected);
  }

  @OnClick({R.id.iv_back, R.id.tv_confirm, R.id.tv_change_cycle})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.iv_back:
        backToBook();
        break;
      case R.id.tv_confirm:
        createAppWidget();
        break;
      case R.id.tv_change_cycle:
        // The chosen list replaces mSelectList and the preview is redrawn. The callback returns
        // null because the Java side must supply a return value.
        Widget2Dialog.INSTANCE.showContentChoiceDialog(_mActivity, 3, mWidgetBean.getBookId(), mSelectList, list -> {
          mSelectList = list;
          refreshKeyValue(list);
          return null;
        });
        break;
    }
  }

  private void backToBook() {
    // Returning to the book list resets the content entries to the three defaults, so a selection
    // made for the previous book is discarded.
    mGroupSelectBook.updatePreLayout(mClRoot);

    // 数据重置
    mWidgetBean.setData("1#今日支出,5#月收入,6#月结余");
    mSelectList.clear();
    String[] entries = mWidgetBean.getData().split(",");
    for (String entry : entries) {
      String[] split = entry.split("#");
      mSelectList.add(new Pair<>(Integer.parseInt(split[0]), split[1]));
    }

    List<Book> books = BookDBHelper.queryUseingBook();
    // The picker group is made visible again only when there are books to choose from. Otherwise
    // just the empty state is shown.
    if (books.size() > 0) {
      mGroupSelectBook.setVisibility(View.VISIBLE);
      mGroupEmpty.setVisibility(View.INVISIBLE);
      mRvBook.setAdapter(mBookAdapter);
      mBookAdapter.setNewInstance(books);
    } else {
      mGroupEmpty.setVisibility(View.VISIBLE);
    }
  }

  private void refreshTextCycle(List<Pair<Integer, String>> pairs) {
    // mBudgetType falls back to -1 when the book has no active budget.
    Budget budgeting = BudgetDataHelper.getBudgeting(mWidgetBean.getBookId());
    if (budgeting != null) {
      mBudgetType = budgeting.getC().getT();
    } else {
      mBudgetType = -1;
    }
    // Joins the labels with " / ". For example, three pairs give "A / B / C", and an empty list
    // gives an empty string.
    StringBuilder variableCycle = new StringBuilder();
    for (int i = 0; i < pairs.size(); i++) {
      Pair<Integer, String> selected = pairs.get(i);
      variableCycle.append(getText(selected));
      if (i != pairs.size() - 1) {
        variableCycle.append(" / ");
      }
    }
    mTvCycle.setText(variableCycle.toString());
  }

  private void refreshKeyValue(List<Pair<Integer, String>> pairs) {
    String bookId = mWidgetBean.getBookId();
    // Called first so that mBudgetType is current for the new book before getText builds the row
    // labels.
    refreshTextCycle(pairs);

    // One entry uses the single large row in ll_4. Two entries use the first two slots of ll_0 and
    // hide the third slot and its divider. Three entries fill all of ll_0. Any other size leaves
    // the rows untouched and updates only the summary text.
    switch (pairs.size()) {
      case 1:
        Pair<Integer, String> first = pairs.get(0);
        mTvKey4.setText(getText(first));
        mTvValue4.setText(WidgetCalcHelper.Companion.getAmount(bookId, first));
        mLl0.setVisibility(View.INVISIBLE);
        mLl4.setVisibility(View.VISIBLE);
        break;
      case 2:
        mTvKey1.setText(getText(pairs.get(0)));
        mTvKey2.setText(getText(pairs.get(1)));
        mTvValue1.setText(WidgetCalcHelper.Companion.getAmount(bookId, pairs.get(0)));
        mTvValue2.setText(WidgetCalcHelper.Companion.getAmount(bookId, pairs.get(1)));
        mLl0.setVisibility(View.VISIBLE);
        mLl4.setVisibility(View.GONE);
        mLl3.setVisibility(View.GONE);
        mIvLine2.setVisibility(View.GONE);
        break;
      case 3:
        mTvKey1.setText(getText(pairs.get(0)));
        mTvKey2.setText(getText(pairs.get(1)));
        mTvKey3.setText(getText(pairs.get(2)));
        mTvValue1.setText(WidgetCalcHelper.Companion.getAmount(bookId, pairs.get(0)));
        mTvValue2.setText(WidgetCalcHelper.Companion.getAmount(bookId, pairs.get(1)));
        mTvValue3.setText(WidgetCalcHelper.Companion.getAmount(bookId, pairs.get(2)));
        mLl0.setVisibility(View.VISIBLE);
        mLl4.setVisibility(View.GONE);
        mLl3.setVisibility(View.VISIBLE);
        mIvLine2.setVisibility(View.VISIBLE);
        break;
    }
  }

  private void createAppWidget() {
    // Opacity is read from the seek bar, not from the bean, so it reflects the latest drag.
    mWidgetBean.setAlpha(mSeekBar.getProgress());
    String bgColor = mBgColorAdapter.getSelectedColor();
    if (bgColor == null) {
      mWidgetBean.setBackgroundColor(DEFAULT_BG_COLOR);
    } else {
      // Adapter colors carry a leading '#', which is dropped so the stored value matches the
      // bare-hex defaults. A null selection falls back to the default.
      mWidgetBean.setBackgroundColor(bgColor.substring(1));
    }
    String textColor = mTextColorAdapter.getSelectedColor();
    if (textColor == null) {
      mWidgetBean.setTextColor(DEFAULT_TEXT_COLOR);
    } else {
      mWidgetBean.setTextColor(textColor.substring(1));
    }
    StringBuilder variableCycle = new StringBuilder();
    // Builds the same id#label string that loadData parses. For example, (1, "A") and (5, "B")
    // give "1#A,5#B". A label containing ',' or '#' would not parse back correctly. One analytics
    // event is sent per entry.
    for (int i = 0; i < mSelectList.size(); i++) {
      Pair<Integer, String> selected = mSelectList.get(i);
      variableCycle.append(selected.first)
        .append("#").append(selected.second);
      UMUtils.onEvent("widget_standard_content", UMUtils.getWidgetContentStr(selected));
      if (i != mSelectList.size() - 1) {
        variableCycle.append(",");
      }
    }
    mWidgetBean.setData(variableCycle.toString());
    // An app-widget configuration screen reports RESULT_OK with EXTRA_APPWIDGET_ID so the launcher
    // keeps the new widget.
    Intent resultValue = new Intent();
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
    _mActivity.setResult(Activity.RESULT_OK, resultValue);
    // A new row is inserted and an existing row is updated; both trigger an immediate redraw of the
    // widget here.
    if (WidgetDBHelper.query(mAppWidgetId) == null) {
      WidgetDBHelper.insert(mWidgetBean);
      WidgetManager.INSTANCE.refresh(mAppWidgetId, WidgetManager.ACTION_UPDATE_BASIC_4X2);
      _mActivity.finish();
    } else {
      WidgetDBHelper.update(mWidgetBean);
      WidgetManager.INSTANCE.updateWalletAppWidget(_mActivity, mAppWidgetId);
      _mActivity.finish();
    }
  }

  @Override
  protected int getLayoutRes() {
    return R.layout.fragment_widget_wallet_setting;
  }

  @Override
  public boolean onBackPressedSupport() {
    // While the book picker is showing, Back behaves normally. From the preview, Back returns to
    // the picker and the event is consumed.
    if (mGroupSelectBook.getVisibility() == View.VISIBLE) {
      return super.onBackPressedSupport();
    } else {
      backToBook();
      return true;
    }
  }
}
