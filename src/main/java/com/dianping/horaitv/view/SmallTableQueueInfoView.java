/*
 * Shows one table type's queue row in a compact form: the table type name, the people range, the
 * current number, the waiting count and the called numbers joined by "|". `init` inflates a
 * landscape or portrait layout depending on `BaseCommonUtils.isLandScape()`. `setTableQueueInfo`
 * then fills the texts, picks colours and calls `updateView`, which scales every font from
 * `TextSizeUtil.textSize` and the row count kept from that call. The three custom colours are read
 * only inside `setTableQueueInfo`, so setting them takes effect on the next data update; 0 means
 * "use the resource colour".
 */
package com.dianping.horaitv.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.horaitv.R;
import com.dianping.horaitv.horaibase.utils.BaseCommonUtils;
import com.dianping.horaitv.model.QueueItemInfo;
import com.dianping.horaitv.utils.TextSizeUtil;

public class SmallTableQueueInfoView extends LinearLayout {
    TextView textTableType;
    TextView textCurrentNumber;
    TextView textWaitingNumber;
    TextView textTableCallNum;
    TextView textTableInfo;
    TextView textTableTypeInfo;

    LinearLayout layoutCurrentNumberStatus;
    /**
     * Row count of the whole list, stored so `updateView` can be called again later and pick the
     * same base sizes.
     */
    private int tableListSize;
    /**
     * Last joined called-number string written to `textTableCallNum`; the text and its colour are
     * rewritten only when the new joined string differs from this.
     */
    private String lastCalling;
    //Color
    private int customColor = 0;
    /**
     * Overrides the status colour, but only for an in-call current number; 0 means unset.
     */
    private int customQueueColor = 0;
    /**
     * VIP table colour used by `getTextColor`; 0 means the `text_vip` resource colour.
     */
    private int customVipColor = 0;

    public SmallTableQueueInfoView(Context context) {
        super(context);
        init(context);
    }

    public SmallTableQueueInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SmallTableQueueInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The orientation is fixed once at construction, so both layouts must contain every id
        // looked up below.
        View view = LayoutInflater.from(context).inflate(BaseCommonUtils.isLandScape() ? R.layout.view_small_table_queue_info : R.layout.view_small_table_queue_info_portrait, this, true);
        textTableType = (TextView) view.findViewById(R.id.text_table_type);
        textTableInfo = (TextView) view.findViewById(R.id.text_table_info);
        textCurrentNumber = (TextView) view.findViewById(R.id.text_current_number);
        textWaitingNumber = (TextView) view.findViewById(R.id.text_waiting_number);
        layoutCurrentNumberStatus = (LinearLayout) view.findViewById(R.id.layout_current_number_status);
        textTableCallNum = (TextView) view.findViewById(R.id.text_table_call_num);
        // `inflate` with attachToRoot true returns this view itself, so this lookup searches the
        // same tree as the ones above.
        textTableTypeInfo = (TextView)findViewById(R.id.text_table_type_info);
        // Full width and content height; a parent that adds this view with its own params replaces
        // these.
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 传入数据更新视图
     */
    public void setTableQueueInfo(QueueItemInfo tableQueueInfo, int tableListSize) {
        // A null item leaves the whole view, including `tableListSize` and font sizes, unchanged.
        if (tableQueueInfo == null) {return;}
        this.tableListSize = tableListSize;
        // Landscape wraps the range in parentheses, e.g. "1-2" shows as "(1-2)"; portrait shows it
        // bare.
        if (BaseCommonUtils.isLandScape()) {
            textTableType.setText(tableQueueInfo.tableTypeName);
            textTableTypeInfo.setText("("+tableQueueInfo.peopleCountRange+")");
        } else {
            textTableType.setText(tableQueueInfo.tableTypeName);
            textTableTypeInfo.setText(tableQueueInfo.peopleCountRange);
        }
        textWaitingNumber.setText(tableQueueInfo.waitCount);
        textCurrentNumber.setText(tableQueueInfo.queueNum);

        // "--" marks a row with no current number: the info text is cleared and all six texts take
        // the table-type colour from `getTextColor`.
        if (tableQueueInfo.queueNum.equals("--")) {
            textCurrentNumber.setText("--");
            textTableInfo.setText("");
            textTableType.setTextColor(getTextColor(tableQueueInfo.tableTypeName));
            textTableInfo.setTextColor(getTextColor(tableQueueInfo.tableTypeName));
            textCurrentNumber.setTextColor(getTextColor(tableQueueInfo.tableTypeName));
            textWaitingNumber.setTextColor(getTextColor(tableQueueInfo.tableTypeName));
            textTableCallNum.setTextColor(getTextColor(tableQueueInfo.tableTypeName));
            textTableTypeInfo.setTextColor(getTextColor(tableQueueInfo.tableTypeName));
        } else {
            textCurrentNumber.setText(tableQueueInfo.queueNum);
            // Joins only non-empty entries, adding "|" before each kept entry after the first,
            // e.g. ["A12", "", "A13"] gives "A12|A13".
            if (tableQueueInfo.queueNumList != null && !tableQueueInfo.queueNumList.isEmpty()){
                StringBuilder stringBuilder = new StringBuilder();
                for (int i =0; i < tableQueueInfo.queueNumList.size(); i++){
                    String queueNum = tableQueueInfo.queueNumList.get(i);
                    if (!TextUtils.isEmpty(queueNum)) {
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append("|");
                        }
                        stringBuilder.append(queueNum);
                    }
                }
                String tableCallNum = stringBuilder.toString();
                // `TextUtils.equals` accepts null, so the first list after a reset is always
                // written; `Color.parseColor` throws IllegalArgumentException for a malformed
                // `statusColor`.
                if (!TextUtils.equals(tableCallNum, lastCalling)) {
                    textTableCallNum.setText(tableCallNum);
                    textTableCallNum.setTextColor(Color.parseColor(tableQueueInfo.statusColor));
                    lastCalling = tableCallNum;
                }
            } else {
                // A null or empty list clears the text and resets the cache, so the next non-empty
                // list is written even if it matches the one shown before.
                textTableCallNum.setText("");
                lastCalling = null;
            }


            // In call: shows "请就餐" and colours the current number and the info text with
            // `customQueueColor` when set, else the parsed status colour; the other texts keep
            // their previous colours.
            if (tableQueueInfo.isInCall) {
                textTableInfo.setText("请就餐");
                int statusColor = Color.parseColor(tableQueueInfo.statusColor);
                int color;
                if (customQueueColor != 0) {
                    color = customQueueColor;
                } else {
                    color = statusColor;
                }
                textCurrentNumber.setTextColor(color);
                textTableInfo.setTextColor(color);
                textCurrentNumber.setTextColor(color);

            } else {
                // Not in call: clears the info text and restores the table-type colour on all six
                // texts, undoing any earlier in-call colouring.
                textTableInfo.setText("");
                textTableType.setTextColor(getTextColor(tableQueueInfo.tableTypeName));
                textTableInfo.setTextColor(getTextColor(tableQueueInfo.tableTypeName));
                textCurrentNumber.setTextColor(getTextColor(tableQueueInfo.tableTypeName));
                textWaitingNumber.setTextColor(getTextColor(tableQueueInfo.tableTypeName));
                textTableCallNum.setTextColor(getTextColor(tableQueueInfo.tableTypeName));
                textTableTypeInfo.setTextColor(getTextColor(tableQueueInfo.tableTypeName));
            }
        }

        // Sizes are applied after the texts, using the `tableListSize` just stored.
        updateView();
    }

    /**
     * 调整字体大小
     */
    public void updateView() {
        // Each size is `TextSizeUtil.textSize` times a base sp value for `tableListSize`; e.g.
        // rate 1.0 and 3 rows give current 70, waiting 60, type 46, info 32. The called-number
        // text is not resized here and keeps its layout size.
        float curRate = TextSizeUtil.textSize;
        textCurrentNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, curRate * getCurrentNumberTextSize(tableListSize));
        textWaitingNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, curRate * getWaitingNumberTextSize(tableListSize));
        textTableType.setTextSize(TypedValue.COMPLEX_UNIT_SP, curRate * getTableTypeTextSize(tableListSize));
        textTableInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, curRate * getTableInfoTextSize(tableListSize));
        textTableTypeInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, curRate * getTableTypeInfoTextSize(tableListSize));
    }

    /**
     * 桌型人数说明的字体大小，横屏时与桌型相同
     */
    private int getTableTypeInfoTextSize(int size) {
        // Portrait uses integer halves: 25 sp for 1 or 2 rows, 20 sp for 3 or 4, and 25 sp for any
        // other count.
        if (BaseCommonUtils.isLandScape()) {
            return getTableTypeTextSize(size);
        } else {
            switch (size) {
                case 1:
                case 2:
                    return 50/2;
                case 3:
                case 4:
                    return 40/2;
                default:
                    break;
            }
            return 50/2;
        }
    }

    /**
     * Case-insensitive substring match, so "VIP包间" or "vip" selects the VIP colour. Because 0
     * means unset, a custom colour of 0 (fully transparent black) can never be chosen.
     */
    private int getTextColor(String tableType) {
        boolean isVIP = tableType.toLowerCase().contains("vip");
        if (isVIP) {
            if (customVipColor != 0) {
                return customVipColor;
            }
            return getResources().getColor(R.color.text_vip);
        }
        if (customColor != 0) {
            return customColor;
        }
        return getResources().getColor(R.color.textNormal);
    }

    /**
     * Only stores the value; visible colours change on the next `setTableQueueInfo`.
     */
    public void setCustomColor(int customColor) {
        this.customColor = customColor;
    }

    public void setCustomQueueColor(int customQueueColor) {
        this.customQueueColor = customQueueColor;
    }

    public void setCustomVipColor(int customVipColor) {
        this.customVipColor = customVipColor;
    }

    /**
     * 当前排队号的字体大小
     *
     * @param size
     * @return
     */
    private int getCurrentNumberTextSize(int size) {
        // 70 sp for 1 to 4 rows; 56 sp for every other count, including 0 and 5 or more.
        int result = 56;
        switch (size) {
            case 1:
                result = 70;
                break;
            case 2:
                result = 70;
                break;
            case 3:
                result = 70;
                break;
            case 4:
                result = 70;
                break;
            default:

                break;
        }

        return result;
    }

    private int getTableInfoTextSize(int size) {
        // 32 sp for 1 to 3 rows, 30 sp for 4, 28 sp otherwise.
        int result = 28;
        switch (size) {
            case 1:
                result = 32;
                break;
            case 2:
                result = 32;
                break;
            case 3:
                result = 32;
                break;
            case 4:
                result = 30;
                break;
            default:

                break;
        }

        return result;
    }

    private int getTableTypeTextSize(int size) {
        // 54 sp for 1 or 2 rows, 46 sp for 3 or 4, 36 sp otherwise.
        int result = 36;
        switch (size) {
            case 1:
                result = 54;
                break;
            case 2:
                result = 54;
                break;
            case 3:
                result = 46;
                break;
            case 4:
                result = 46;
                break;
            default:

                break;
        }

        return result;
    }

    private int getWaitingNumberTextSize(int size) {
        // Every row count yields 60 sp.
        int result = 60;
        switch (size) {
            case 1:
                result = 60;
                break;
            case 2:
                result = 60;
                break;
            case 3:
                result = 60;
                break;
            case 4:
                result = 60;
                break;
            default:

                break;
        }

        return result;
    }
}
