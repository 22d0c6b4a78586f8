/*
 * Shows a date picker of up to three columns: years 1970 to 2070, months 1 to 12, and the days of
 * the selected month. Each column is a RecyclerView with a ScaleLayoutManager and a
 * CenterSnapHelper. A flag mask, read from XML or set later, decides which columns are visible.
 * The fields mYear, mMonth and mDay hold the selection with a 1-based month and day; page
 * callbacks and setDate update them, and each change goes to the OnScrollChangeListener. Picking a
 * year or month rebuilds the day column so it lists only the days that month has.
 */
package com.drasatro.duck.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.drasatro.duck.R;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.widget.layoutmanager_center.CenterSnapHelper;
import com.drasatro.duck.widget.layoutmanager_center.ScaleLayoutManager;
import com.drasatro.duck.widget.layoutmanager_center.ViewPagerLayoutManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class YearMonthDayLayout extends ConstraintLayout {

    private static final String TAG = "YearMonthDayLayout";
    /**
     * Bit flags for showView. FLAG_ALL takes precedence over the others, so 0b0110 shows only year
     * and month, while any value with bit 0 set shows all three columns.
     */
    private static final int FLAG_ALL = 0b00000001;
    private static final int FLAG_YEAR = 0b00000010;
    private static final int FLAG_MONTH = 0b00000100;
    private static final int FLAG_DAY= 0b00001000;

    private RecyclerView rvYear;
    private RecyclerView rvMonth;
    private RecyclerView rvDay;

    private Group groupListYear;
    private Group groupListMonth;
    private Group groupListDay;

    private int mYear;
    private int mMonth;
    private int mDay;

    private OnScrollChangeListener mOnScrollChangeListener;

    /**
     * Stays FLAG_ALL when the XML attribute is absent.
     */
    private int showView = FLAG_ALL;

    public YearMonthDayLayout(Context context) {
        this(context, null);
    }

    public YearMonthDayLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes must be read before loadData applies showView, and the layout must be inflated
     * before loadData looks up the groups and lists.
     */
    public YearMonthDayLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs);
        initView(context);
        loadData();
    }

    private void initAttr(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.YearMonthDayLayout);
        // The first attribute of the YearMonthDayLayout styleable is taken as the flag mask.
        showView = array.getInt(0, FLAG_ALL);
        TLog.e(TAG, "showView:" + showView);
        array.recycle();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_list_date, this, true);

        rvYear = findViewById(R.id.rv_year);
        rvMonth = findViewById(R.id.rv_month);
        rvDay = findViewById(R.id.rv_day);

        groupListYear = findViewById(R.id.group_list_year);
        groupListMonth = findViewById(R.id.group_list_month);
        groupListDay = findViewById(R.id.group_list_day);

    }

    /**
     * Fills one column with start..end as strings and attaches its selection callback. The
     * callback maps an adapter position back to a value by a fixed offset, so the list must begin
     * at that offset: 1970 for years, 1 otherwise.
     */
    private void initList(RecyclerView recyclerView, int start, int end) {
        Adapter adapter = new Adapter();
        recyclerView.setAdapter(adapter);

        ScaleLayoutManager layoutManager = new ScaleLayoutManager(getContext(), 0, 1);
        recyclerView.setLayoutManager(layoutManager);

        CenterSnapHelper snapHelper = new CenterSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        for (int i = start; i <= end; i++) {
            adapter.addData(String.valueOf(i));
        }

        layoutManager.setOnPageChangeListener(new ViewPagerLayoutManager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The column is identified by reference; any list other than the year or month
                // list is treated as the day list.
                if (recyclerView == rvYear) {
                    mYear = position + 1970;
                } else if (recyclerView == rvMonth) {
                    mMonth = position + 1;
                } else {
                    mDay = position + 1;
                }

                TLog.e(TAG, "year:" +mYear + "\t" + mMonth + "\t" + mDay);

                if (recyclerView == rvYear || recyclerView == rvMonth) {
                    // day 0 of the following month is the last day of the selected month
                    Calendar calendar = Calendar.getInstance();
                    // Calendar months are 0-based, so the 1-based mMonth lands on the following
                    // month. For mMonth 2 in a leap year this gives 29.
                    calendar.set(mYear, mMonth, 0);
                    int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    List<String> data = new ArrayList<>();
                    for (int i = 1; i <= actualMaximum; i++) {
                        data.add(String.valueOf(i));
                    }

                    // If the old day no longer exists, it moves to the last day before the data is
                    // swapped. For example, position 30 (day 31) becomes position 29 when the new
                    // month has 30 days.
                    int currentPosition = ((ScaleLayoutManager) rvDay.getLayoutManager()).getCurrentPosition();
                    if (currentPosition >= data.size()) {
                        rvDay.scrollToPosition(data.size() - 1);
                    }
                    Adapter dayListAdapter = (Adapter) rvDay.getAdapter();
                    dayListAdapter.setNewInstance(data);
                }

                // Reported for every column, including a change of day alone.
                if (mOnScrollChangeListener != null) {
                    mOnScrollChangeListener.onChanged(mYear, mMonth, mDay);
                }
            }
        });
    }

    private void loadData() {
        TLog.e(TAG, Integer.toBinaryString(showView));

        // All columns are hidden first, so only the flagged ones end up visible.
        groupListDay.setVisibility(GONE);
        groupListMonth.setVisibility(GONE);
        groupListYear.setVisibility(GONE);

        if ((showView & FLAG_ALL) == FLAG_ALL) {

            groupListDay.setVisibility(VISIBLE);
            groupListMonth.setVisibility(VISIBLE);
            groupListYear.setVisibility(VISIBLE);

        } else {
            if ((showView & FLAG_YEAR) == FLAG_YEAR) {
                groupListYear.setVisibility(VISIBLE);
            }

            if ((showView & FLAG_MONTH) == FLAG_MONTH) {
                groupListMonth.setVisibility(VISIBLE);
            }

            if ((showView & FLAG_DAY) == FLAG_DAY) {
                groupListDay.setVisibility(VISIBLE);
            }
        }


        // The picker starts at today's date, and the day column gets the current month's length.
        Calendar calendar = Calendar.getInstance();

        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        // 1970 through 2070 inclusive is 101 entries.
        initList(rvYear, 1970, 2070);
        initList(rvMonth, 1, 12);
        initList(rvDay, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        // A position is the value minus the list's first value, so month 3 is position 2.
        rvYear.scrollToPosition(mYear - 1970);
        rvMonth.scrollToPosition(mMonth - 1);
        rvDay.scrollToPosition(mDay - 1);

    }

    /**
     * Stores the flags and applies them to the lists at once.
     */
    public void setShowView(int show) {
        this.showView = show;
        applyShowView();
    }

    /**
     * Reaches the same visibility as the block in loadData, but sets each group once instead of
     * hiding and then showing it.
     */
    private void applyShowView() {
        boolean all = (showView & FLAG_ALL) == FLAG_ALL;
        groupListYear.setVisibility(all || (showView & FLAG_YEAR) == FLAG_YEAR ? VISIBLE : GONE);
        groupListMonth.setVisibility(all || (showView & FLAG_MONTH) == FLAG_MONTH ? VISIBLE : GONE);
        groupListDay.setVisibility(all || (showView & FLAG_DAY) == FLAG_DAY ? VISIBLE : GONE);
    }

    /**
     * Reads the instant in the default time zone, moves all three columns to it and reports it to
     * the listener.
     */
    public void setDate(long millis) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(millis);

        mYear = instance.get(Calendar.YEAR);
        mMonth = instance.get(Calendar.MONTH) + 1;
        mDay = instance.get(Calendar.DAY_OF_MONTH);

        rvYear.scrollToPosition(mYear - 1970);
        rvMonth.scrollToPosition(mMonth - 1);
        rvDay.scrollToPosition(mDay - 1);

        if (mOnScrollChangeListener != null) {
            mOnScrollChangeListener.onChanged(mYear, mMonth, mDay);
        }
    }

    /**
     * Does the same as the millis overload, but takes a Date.
     */
    public void setDate(Date date) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);

        mYear = instance.get(Calendar.YEAR);
        mMonth = instance.get(Calendar.MONTH) + 1;
        mDay = instance.get(Calendar.DAY_OF_MONTH);

        TLog.e(TAG, "setData:" + mYear + "\t" + mMonth + "\t" + mDay);

        rvYear.scrollToPosition(mYear - 1970);
        rvMonth.scrollToPosition(mMonth - 1);
        rvDay.scrollToPosition(mDay - 1);

        if (mOnScrollChangeListener != null) {
            mOnScrollChangeListener.onChanged(mYear, mMonth, mDay);
        }
    }


    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.mOnScrollChangeListener = listener;
    }

    public interface OnScrollChangeListener {
        /**
         * Month and day are 1-based.
         */
        void onChanged(int mYear, int mMonth, int mDay);
    }

    /**
     * Binds each value string to the tv_dialog_date text of an item_dialog_date row.
     */
    static class Adapter extends BaseQuickAdapter<String, BaseViewHolder> {

        Adapter() {
            super(R.layout.item_dialog_date);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, String s) {
            baseViewHolder.setText(R.id.tv_dialog_date, s);
        }
    }
}
