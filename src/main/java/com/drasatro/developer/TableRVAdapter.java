/*
 * Shows arbitrary objects as table rows whose columns come from ParseAnnotation: parseCell gives
 * the column definitions for the item's class, and parseValue gives the matching string values,
 * paired by index. A row's text views are built once, when its container is empty, and reused on
 * later binds. A tap copies a cell's full value to the clipboard. A long press opens
 * EditDialogActivity, writes the confirmed text back into the field and refreshes the row.
 */
package com.drasatro.developer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.drasatro.developer.model.DebugCell;
import com.drasatro.developer.model.DebugCellBean;
import com.drasatro.developer.model.ParseAnnotation;
import com.drasatro.developer.util.Utils;

import java.lang.reflect.Field;
import java.util.List;

public class TableRVAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {
    public TableRVAdapter() {
        super(R.layout.item_debug_2);

    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Values are computed fresh on every bind; the column views are not.
        final List<String> valueList = ParseAnnotation.parseValue(item);

        final LinearLayout ll = helper.getView(R.id.ll_container);
        final Context mContext = ll.getContext();

        // An empty container means a new holder, so the columns are added once here and each is
        // tagged with its DebugCellBean. A recycled holder keeps the columns of the class it was
        // first built for.
        if (ll.getChildCount() == 0) {
            List<DebugCellBean> cellBeanList = ParseAnnotation.parseCell(item.getClass());

            final TextView tv_line_number = new TextView(mContext);
            tv_line_number.setLayoutParams(new LinearLayout.LayoutParams(Utils.dipToPx(mContext, 30), LinearLayout.LayoutParams.MATCH_PARENT));
            tv_line_number.setTextColor(Color.parseColor("#90ffffff"));
            tv_line_number.setGravity(Gravity.CENTER);
            tv_line_number.setTextSize(10);
            // Reusing the tv_line id lets helper.setText find this view by id below.
            tv_line_number.setId(R.id.tv_line);
            ll.addView(tv_line_number);

            View split_line0 = new View(mContext);
            // Half-dp divider; another is added after every column.
            split_line0.setLayoutParams(new LinearLayout.LayoutParams(Utils.dipToPx(mContext, 0.5f), LinearLayout.LayoutParams.MATCH_PARENT));
            split_line0.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_debug_round_white_radius_4));
            ll.addView(split_line0);

            for (int i = 0; i < cellBeanList.size(); i++) {
                DebugCell cell = cellBeanList.get(i).getDebugCell();

                TextView tv = new TextView(mContext);
                tv.setTag(cellBeanList.get(i));
                // Ids from getIdByIndex let later binds find column i again through
                // helper.getView.
                tv.setId(getIdByIndex(i));
                // Column width is the annotation's width, in dp.
                tv.setLayoutParams(new LinearLayout.LayoutParams(Utils.dipToPx(mContext, cell.width()), LinearLayout.LayoutParams.MATCH_PARENT));
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                tv.setTextSize(12);
                // valueList needs at least as many entries as cellBeanList, or get(i) throws.
                tv.setText(valueList.get(i));
                ll.addView(tv);

                View split_line = new View(mContext);
                split_line.setLayoutParams(new LinearLayout.LayoutParams(Utils.dipToPx(mContext, 0.5f), LinearLayout.LayoutParams.MATCH_PARENT));
                split_line.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_debug_round_white_radius_4));
                ll.addView(split_line);
            }
        }

        helper.setText(R.id.tv_line, String.valueOf(helper.getAdapterPosition() + 1));
        // The loop runs over values, not cells, so every value index needs a column view created
        // above.
        for (int i = 0; i < valueList.size(); i++) {
            // Registers the column id with BaseQuickAdapter's child-click ids on every bind.
            addChildClickViewIds(getIdByIndex(i));
            final TextView tv = helper.getView(getIdByIndex(i));
            DebugCell cell = ((DebugCellBean) tv.getTag()).getDebugCell();

            final String value = valueList.get(i);
            // Keyed tag slot, separate from the plain tag that holds the DebugCellBean, so both
            // survive; it holds the untruncated value that the long press reads.
            tv.setTag(R.id.item_value, value);

            if (TextUtils.isEmpty(value)) {
                helper.setText(getIdByIndex(i), "");
            } else if (cell.maxLength() == -1) {
                helper.setText(getIdByIndex(i), value);
            } else if (value.length() < cell.maxLength()) {
                helper.setText(getIdByIndex(i), value);
            } else {
                helper.setText(getIdByIndex(i), value.substring(value.length() - cell.maxLength()));
            }

            // The clipboard gets the full value captured at this bind, not the shortened text on
            // screen.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("text", value);
                    // 将ClipData内容放到系统剪贴板里
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(getContext(), "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                }
            });
            // A long press edits the full value in EditDialogActivity; the row is saved through its class's
            // updateData.
            final Field field = ((DebugCellBean) tv.getTag()).getField();
            tv.setOnLongClickListener(view -> {
                EditDialogActivity.start(getContext(), (String) view.getTag(R.id.item_value), new OnConfirmListener() {
                    @Override
                    public void confirm(String s) {
                        // Writes the string into the captured field, runs the class's update
                        // method, then rebinds the row at its position at confirm time so the new
                        // value is shown.
                        ParseAnnotation.updateFieldValue(item, field, s);
                        ParseAnnotation.invokeUpdateDataMethod(item.getClass(), item);
                        notifyItemChanged(helper.getAdapterPosition());
                    }
                });
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
        }
    }

    /**
     * Indices 0 to 28 map to tv_1 through tv_29; 29 and higher, and any negative index, fall
     * through to tv_30, so columns past the thirtieth share one id.
     */
    private int getIdByIndex(int index) {
        switch (index) {
            case 0:
                return R.id.tv_1;
            case 1:
                return R.id.tv_2;
            case 2:
                return R.id.tv_3;
            case 3:
                return R.id.tv_4;
            case 4:
                return R.id.tv_5;
            case 5:
                return R.id.tv_6;
            case 6:
                return R.id.tv_7;
            case 7:
                return R.id.tv_8;
            case 8:
                return R.id.tv_9;
            case 9:
                return R.id.tv_10;
            case 10:
                return R.id.tv_11;
            case 11:
                return R.id.tv_12;
            case 12:
                return R.id.tv_13;
            case 13:
                return R.id.tv_14;
            case 14:
                return R.id.tv_15;
            case 15:
                return R.id.tv_16;
            case 16:
                return R.id.tv_17;
            case 17:
                return R.id.tv_18;
            case 18:
                return R.id.tv_19;
            case 19:
                return R.id.tv_20;
            case 20:
                return R.id.tv_21;
            case 21:
                return R.id.tv_22;
            case 22:
                return R.id.tv_23;
            case 23:
                return R.id.tv_24;
            case 24:
                return R.id.tv_25;
            case 25:
                return R.id.tv_26;
            case 26:
                return R.id.tv_27;
            case 27:
                return R.id.tv_28;
            case 28:
                return R.id.tv_29;
            case 29:
            default:
                return R.id.tv_30;
        }
    }
}
