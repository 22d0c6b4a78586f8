/*
 * Builds a floating developer panel from an inflated layout, with a row of log tabs, a domain
 * switcher and one extra tab per annotated class passed to setData. Log strings arrive through
 * putHtmlLog: they are appended live to the list adapter when their tag matches the selected tab,
 * and otherwise buffered in one list per tag until that tab is clicked. Table tabs swap the
 * RecyclerView to a second adapter whose header row and rows come from ParseAnnotation.
 * mCurrentTvTab is the shared state that decides where incoming logs go. Button actions outside
 * the panel go out through OnDevClickListener.
 */
package com.drasatro.developer.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.drasatro.developer.HtmlLogRVAdapter;
import com.drasatro.developer.R;
import com.drasatro.developer.TableRVAdapter;
import com.drasatro.developer.model.DebugCell;
import com.drasatro.developer.model.DebugCellBean;
import com.drasatro.developer.model.DebugTable;
import com.drasatro.developer.model.ParseAnnotation;
import com.drasatro.developer.util.AES;
import com.drasatro.developer.util.Utils;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel's contents are mRootView, added as this FrameLayout's only child in initView.
 */
public class DeveloperFloatView extends FrameLayout {
    private static final String TAG = DeveloperFloatView.class.getSimpleName();

    private View mRootView;
    private RecyclerView mRvLogger;
    private LinearLayout mLlTitles;
    private TableRVAdapter mAdapter;
    private Class[] mClasses;
    private LinearLayout mLlHeader;
    private HtmlLogRVAdapter mHtmlLogAdapter;
    private ImageView mIvAlwaysDown;
    private ImageView mIvBackUp;
    /**
     * Per-tag buffers; a list is shown by handing it to mHtmlLogAdapter in clickTab.
     */
    List<String> mLogNet = new ArrayList<>();
    List<String> mLogSp = new ArrayList<>();
    List<String> mLogLogcat = new ArrayList<>();
    List<String> mLogSync = new ArrayList<>();
    List<String> mLogIFC = new ArrayList<>();
    List<String> mLogUMPath = new ArrayList<>();
    List<String> mLogUMMai = new ArrayList<>();
    private TextView mTvTabNet;
    private TextView mTvTabUMMai;
    private TextView mTvTabSp;
    private TextView mTvTabLogcat;
    private TextView mTvTabUMPath;
    private TextView mTvTabSync;
    private TextView mTvTabIFC;
    private HorizontalScrollView mHorizontalScrollView;
    /**
     * Selected log tab, whose tag routes putHtmlLog output; null while a table tab is shown, so
     * every log is buffered then.
     */
    private TextView mCurrentTvTab;
    private LinearLayout mLlDomain;
    private LinearLayout mLlTitles1;
    private TextView mTvTabDomain;
    private Button mBtnSave;
    private TextView mTvRelease;
    private TextView mTvDebug;
    private TextView mTvLocal;
    private EditText mEtHtml;
    private TextView mTvDialog;

    public DeveloperFloatView(@NonNull Context context) {
        this(context, null);
    }

    public DeveloperFloatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: initData needs the views found in initView, and initListener registers on
     * the two adapters that initData creates.
     */
    public DeveloperFloatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initData();
        initListener(context);
    }

    /**
     * 切换域名
     */
    private void refreshDomain(View v) {
        // Exactly one of the three presets or the save button ends up selected; v can be mBtnSave,
        // which leaves all three presets unselected.
        mTvRelease.setSelected(false);
        mTvLocal.setSelected(false);
        mTvDebug.setSelected(false);
        v.setSelected(true);
    }

    /**
     * Clears selection in both title rows, so table tabs in mLlTitles and log tabs in mLlTitles1
     * share one single-selection group.
     */
    private void unSelectedAllTitle() {
        for (int i = 0; i < mLlTitles.getChildCount(); i++) {
            mLlTitles.getChildAt(i).setSelected(false);
        }
        for (int i = 0; i < mLlTitles1.getChildCount(); i++) {
            mLlTitles1.getChildAt(i).setSelected(false);
        }
    }

    /**
     * Shows a log tab: hides the domain panel and the table header, makes view the routing target
     * for putHtmlLog, and binds data to the log adapter.
     */
    private void clickTab(View view, List<String> data) {
        mLlDomain.setVisibility(GONE);
        unSelectedAllTitle();
        view.setSelected(true);
        mCurrentTvTab = (TextView) view;
        mLlHeader.setVisibility(GONE);
        mHtmlLogAdapter.setNewInstance(data);
        mRvLogger.setAdapter(mHtmlLogAdapter);
    }

    private void initListener(Context context) {
        mTvRelease.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnDevClickListener.onClickChangeDomain("http://release.example/api/");
                refreshDomain(v);
            }
        });
        mTvDebug.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnDevClickListener.onClickChangeDomain("http://test.example/api/");
                refreshDomain(v);
            }
        });
        mTvLocal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each preset passes its fixed base URL out and then marks itself as the selected
                // preset.
                mOnDevClickListener.onClickChangeDomain("http://192.168.3.64/ducktestapi/api/");
                refreshDomain(v);
            }
        });
        mBtnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDomain(v);
                // A free-form URL typed into mEtHtml is passed on as typed, with no checks.
                mOnDevClickListener.onClickChangeDomain(mEtHtml.getText().toString());
            }
        });

        mTvTabDomain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unSelectedAllTitle();
                // Toggles this tab; the domain panel is visible only while the tab is selected.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    mLlDomain.setVisibility(VISIBLE);
                } else {
                    mLlDomain.setVisibility(GONE);
                }
            }
        });

        mTvTabSync.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTab(v, mLogSync);
            }
        });
        mTvTabIFC.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTab(v, mLogIFC);
            }
        });
        mTvTabUMPath.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTab(v, mLogUMPath);
            }
        });
        mTvTabUMMai.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTab(v, mLogUMMai);
            }
        });
        mTvTabNet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTab(v, mLogNet);
            }
        });
        mTvTabSp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds mLogSp on every click from all keys of the "duck" MMKV instance, so
                // putHtmlLog never feeds this tab.
                MMKV mmkv = MMKV.mmkvWithID("duck");
                String[] keys = mmkv.allKeys();
                mLogSp.clear();

                for (String key : keys) {
                    String value = mmkv.decodeString(key);
                    // Values under keys containing "aes" go through AES.decryptByBase64 and
                    // format, and are shown on a separate line below the key; other values sit on
                    // the key's line.
                    if (key.contains("aes")) {
                        String s = AES.decryptByBase64(value);
                        mLogSp.add(key + ":");
                        mLogSp.add("<font color=\"#FFFFFF\">" + format(s) + "</font>");
                    } else {
                        mLogSp.add(key + ":<font color=\"#FFFFFF\">" + value + "</font>");
                    }
                }
                clickTab(v, mLogSp);
            }
        });
        mTvTabLogcat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTab(v, mLogLogcat);
            }
        });
        // 一直置于最低端
        mIvAlwaysDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state persists and putHtmlLog checks it to keep scrolling to the
                // newest entry as logs arrive.
                v.setSelected(true);
                scrollToDown();
            }
        });

        mIvBackUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolling to the top also turns off auto-scroll.
                mIvAlwaysDown.setSelected(false);
                mRvLogger.scrollToPosition(0);
            }
        });

        mRootView.findViewById(R.id.tv_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties every per-tag buffer; the list is re-bound only when a log tab is
                // showing, because a table tab uses mAdapter instead.
                mLogSync.clear();
                mLogIFC.clear();
                mLogNet.clear();
                mLogUMPath.clear();
                mLogUMMai.clear();
                mLogSp.clear();
                mLogLogcat.clear();
                if (mCurrentTvTab != null) {
                    mLlHeader.setVisibility(GONE);
                    mRvLogger.setAdapter(mHtmlLogAdapter);
                    mHtmlLogAdapter.notifyDataSetChanged();
                }
            }
        });

        mRootView.findViewById(R.id.tv_sync).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons below do nothing in the panel itself; every click handler calls
                // mOnDevClickListener directly, so it must be set before the panel gets clicks.
                mOnDevClickListener.onClickSync();
            }
        });
        mRootView.findViewById(R.id.tv_sync_ifc).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnDevClickListener.onClickSyncIFC();
            }
        });
        mRootView.findViewById(R.id.tv_dialogs).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnDevClickListener.onClickDialog();
            }
        });

        mRootView.findViewById(R.id.tv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnDevClickListener.onClickClose();
            }
        });
        mRootView.findViewById(R.id.tv_exit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnDevClickListener.onClickExit();
            }
        });
        mHtmlLogAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Copies the stored string as is, including any font markup added to it, such as
                // the SharedPreferences entries.
                String data = mHtmlLogAdapter.getItem(position);
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("text", data);
                cm.setPrimaryClip(mClipData);
                Toast.makeText(getContext(), "已复制到剪贴板", Toast.LENGTH_SHORT).show();
            }
        });

        // Registers the cell TextViews of a table row, tv_1 to tv_14, so tapping any cell copies
        // its text.
        mAdapter.addChildClickViewIds(R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7,
                R.id.tv_8, R.id.tv_9, R.id.tv_10, R.id.tv_11, R.id.tv_12, R.id.tv_13, R.id.tv_14);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Log.e(TAG, "clickItem");
                if (view instanceof TextView) {
                    String data = ((TextView) view).getText().toString();
                    ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("text", data);
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(getContext(), "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Turns a JSON string into HTML for the log list: line breaks go after each opening bracket
     * and comma, and a closing bracket gets a break plus an indent of four em spaces per remaining
     * level. For example, {"a":1} yields {<br/>"a":1<br/>}: '{' raises the level to 1 and '}'
     * lowers it back to 0, so no indent goes before it.
     */
    public static String format(String jsonStr) {
        int level = 0;
        StringBuffer jsonForMatStr = new StringBuffer();
        for (int index = 0; index < jsonStr.length(); index++) {
            char c = jsonStr.charAt(index);
            // Indents only after a literal newline already written to the output.
            if (level > 0 && '\n' == jsonForMatStr.charAt(jsonForMatStr.length() - 1)) {
                jsonForMatStr.append(getLevelStr(level));
            }
            switch (c) {
                case '{':
                case '[':
                    jsonForMatStr.append(c + "<br/>");
                    level++;
                    break;
                case ',':
                    jsonForMatStr.append(c + "<br/>");
                    break;
                case '}':
                case ']':
                    jsonForMatStr.append("<br/>");
                    level--;
                    jsonForMatStr.append(getLevelStr(level));
                    jsonForMatStr.append(c);
                    break;
                default:
                    jsonForMatStr.append(c);
                    break;
            }
        }
        return jsonForMatStr.toString();
    }

    /**
     * Level 2 gives eight &emsp; entities; level 0 or below gives an empty string.
     */
    private static String getLevelStr(int level) {
        StringBuffer levelStr = new StringBuffer();
        for (int levelI = 0; levelI < level; levelI++) {
            levelStr.append("&emsp;&emsp;&emsp;&emsp;");
        }
        return levelStr.toString();
    }

    /**
     * The tags must match the case labels in putHtmlLog, since a log goes live only when its tag
     * equals the current tab's tag.
     */
    private void initData() {
        mAdapter = new TableRVAdapter();
        mHtmlLogAdapter = new HtmlLogRVAdapter();
        mRvLogger.setAdapter(mAdapter);

        mTvTabSync.setTag("Sync");
        mTvTabIFC.setTag("IFC");
        mTvTabNet.setTag("Network");
        mTvTabUMMai.setTag("UM_MAI");
        mTvTabUMPath.setTag("UM_PATH");
        mTvTabSp.setTag("SharedPreferences");
        mTvTabLogcat.setTag("logcat");

        // The Sync tab is selected first, so logs with the "Sync" tag show live from the start.
        clickTab(mTvTabSync, mLogSync);
    }

    /**
     * 动态添加cell
     */
    private void addCell(List<DebugCellBean> parseCell) {
        // The header row is rebuilt from scratch on each table tab click.
        mLlHeader.setVisibility(VISIBLE);
        mLlHeader.removeAllViews();

        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // A fixed 30dp index column comes first, then a 0.5dp divider. Each annotated column adds
        // a title and a divider, so two columns give six children in all.
        params.width = Utils.dipToPx(getContext(), 30);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        textView.setText("序号");
        textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        textView.setTextSize(12);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mLlHeader.addView(textView);

        View divider = new View(getContext());
        LinearLayout.LayoutParams dParams = new LinearLayout.LayoutParams(Utils.dipToPx(getContext(), 0.5f),
                LinearLayout.LayoutParams.MATCH_PARENT);
        divider.setLayoutParams(dParams);
        divider.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_debug_round_white_radius_4));
        mLlHeader.addView(divider);
        for (int i = 0; i < parseCell.size(); i++) {
            DebugCellBean debugCellBean = parseCell.get(i);
            DebugCell annotation = debugCellBean.getDebugCell();

            TextView tv = new TextView(getContext());
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Column width comes from the annotation in dp, so header titles can line up with the
            // row cells that TableRVAdapter lays out.
            tvParams.width = Utils.dipToPx(getContext(), annotation.width());
            tv.setLayoutParams(tvParams);

            tv.setText(annotation.name());
            tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            tv.setTextSize(12);
            mLlHeader.addView(tv);

            View divider1 = new View(getContext());
            LinearLayout.LayoutParams dParams1 = new LinearLayout.LayoutParams(Utils.dipToPx(getContext(), 0.5f),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            divider1.setLayoutParams(dParams1);
            divider1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_debug_round_white_radius_4));

            mLlHeader.addView(divider1);
        }

    }

    private void addTableTitle(Class clazz, DebugTable debugTable) {
        TextView textView = new TextView(getContext());
        // The view is added before getLayoutParams is read, so the parent has already given it
        // LinearLayout params and the cast below holds.
        mLlTitles.addView(textView);
        textView.setHeight(dp2Px(40));
        textView.setPadding(dp2Px(10), 0, dp2Px(10), 0);
        textView.setBackground(getContext().getResources().getDrawable(R.drawable.selector_debug_tab_tv));
        textView.setText(debugTable.titleName());
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing mCurrentTvTab makes putHtmlLog buffer every log while a table is shown.
                mCurrentTvTab = null;
                mLlHeader.setVisibility(VISIBLE);
                // Resets horizontal scroll so the new table starts at its first column.
                mHorizontalScrollView.scrollTo(0, 0);
                mLlDomain.setVisibility(GONE);
                unSelectedAllTitle();
                v.setSelected(true);
                addCell(ParseAnnotation.parseCell(clazz));

                // Rows come from ParseAnnotation.invokeMethod on the class and are shown through
                // mAdapter instead of the log adapter.
                List list = ParseAnnotation.invokeMethod(clazz);
                Log.e(TAG,"list size:"+list.size());
                mAdapter.setNewInstance(list);
                mRvLogger.setAdapter(mAdapter);
            }
        });
        textView.setTextColor(getContext().getResources().getColor(R.color.white));
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
        params.leftMargin = dp2Px(1);
        textView.setLayoutParams(params);
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 40dp gives 110.5, which is truncated to 110.
     */
    private int dp2Px(int dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void initView(Context context) {
        // Inflated with no parent, then added as this view's child at the end.
        mRootView = LayoutInflater.from(context).inflate(R.layout.widget_debug_panel, null);
        mLlTitles = mRootView.findViewById(R.id.ll_titles);
        mLlTitles1 = mRootView.findViewById(R.id.ll_titles1);
        mLlHeader = mRootView.findViewById(R.id.ll_header);
        mRvLogger = mRootView.findViewById(R.id.rvLogger);
        mHorizontalScrollView = mRootView.findViewById(R.id.horizontalScrollView);
        mIvAlwaysDown = mRootView.findViewById(R.id.iv_always_down);
        mIvBackUp = mRootView.findViewById(R.id.iv_back_up);
        mTvTabSync = mRootView.findViewById(R.id.tv_sync_logger);
        mTvTabIFC = mRootView.findViewById(R.id.tv_ifc_logger);
        mTvTabNet = mRootView.findViewById(R.id.tv_network);
        mTvTabUMMai = mRootView.findViewById(R.id.tv_um_mai);
        mTvTabUMPath = mRootView.findViewById(R.id.tv_um_path);
        mTvTabSp = mRootView.findViewById(R.id.tv_sp);
        mTvTabLogcat = mRootView.findViewById(R.id.tv_logcat);
        mTvDialog = mRootView.findViewById(R.id.tv_dialogs);

        mLlDomain = mRootView.findViewById(R.id.ll_domain);
        mTvRelease = mRootView.findViewById(R.id.tv_release);
        mTvDebug = mRootView.findViewById(R.id.tv_debug);
        mTvLocal = mRootView.findViewById(R.id.tv_local);
        mEtHtml = mRootView.findViewById(R.id.et_html);
        mBtnSave = mRootView.findViewById(R.id.btn_save);
        mTvTabDomain = mRootView.findViewById(R.id.tv_domain);

        // With no item animator, appended log rows appear without change animations.
        mRvLogger.setItemAnimator(null);

        addView(mRootView);
    }

    /**
     * Adds one table tab per class, in argument order; calling it again appends more tabs and does
     * not clear the old ones.
     */
    public void setData(Class... classes) {
        mClasses = classes;
        for (Class clazz : classes) {
            addTableTitle(clazz, ParseAnnotation.parseTable(clazz));
        }
    }

    /**
     * 一直滑动到底部
     */
    private void scrollToDown() {
        // Targets the last item of whichever adapter is bound, log or table.
        mRvLogger.scrollToPosition(mRvLogger.getAdapter().getItemCount() - 1);
    }

    /**
     * 添加log
     */
    public void putHtmlLog(String tag, String s) {
        // Live path only when the selected log tab's tag equals tag; the post puts the adapter
        // update on the view's message queue.
        if (mCurrentTvTab != null && !TextUtils.isEmpty((CharSequence) mCurrentTvTab.getTag())
                && mCurrentTvTab.getTag().equals(tag)) {
            mCurrentTvTab.post(new Runnable() {
                @Override
                public void run() {
                    // The tab may change between post and run; then the call goes through
                    // putHtmlLog again and, with the tag no longer matching, lands in that tag's
                    // buffer.
                    if (mCurrentTvTab == null || !tag.equals(mCurrentTvTab.getTag())) {
                        putHtmlLog(tag, s);
                        return;
                    }
                    // Goes to the adapter here rather than through the buffer switch below.
                    mHtmlLogAdapter.addData(s);
                    if (mIvAlwaysDown.isSelected()) {
                        scrollToDown();
                    }
                }
            });
        } else {
            // Buffers the log for later display; "SharedPreferences" logs are dropped because that
            // tab rebuilds from MMKV, and unknown tags are ignored.
            switch (tag) {
                case "Sync":
                    mLogSync.add(s);
                    break;
                case "IFC":
                    mLogIFC.add(s);
                    break;
                case "Network":
                    mLogNet.add(s);
                    break;
                case "UM_MAI":
                    mLogUMMai.add(s);
                    break;
                case "UM_PATH":
                    mLogUMPath.add(s);
                    break;
                case "SharedPreferences":
                    break;
                case "logcat":
                    mLogLogcat.add(s);
                    break;
            }
        }
    }

    private OnDevClickListener mOnDevClickListener;

    public void setOnDevClickListener(OnDevClickListener onDevClickListener) {
        mOnDevClickListener = onDevClickListener;
    }

    /**
     * Callbacks for panel buttons whose effect lies outside the view; onClickChangeDomain receives
     * a preset URL or the text typed in the field.
     */
    public interface OnDevClickListener {
        void onClickDialog();

        void onClickSync();

        void onClickSyncIFC();

        void onClickClose();

        void onClickExit();

        void onClickChangeDomain(String url);
    }
}
