/*
 * Shows one table type's queue row in the regular list: the type name, the people range, the
 * waiting count and the current number. `init` inflates the layout and reads a stored rate from
 * `SpUtil` under `RATE_SP`, capped at 1. `setTableQueueInfo` sets the texts and colours, giving
 * the current number the queue colour only when the item needs waiting, then calls `updateView`.
 * `updateView` multiplies `TextSizeUtil.textSize` by base sizes chosen from the row count.
 * `getCurrentRate` derives a 0.6 to 1 factor from the view's measured height and the row count.
 */
package com.dianping.horaitv.view;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.horaitv.R;
import com.dianping.horaitv.model.QueueItemInfo;
import com.dianping.horaitv.utils.SpUtil;
import com.dianping.horaitv.utils.TextSizeUtil;

/**
 * 桌号信息
 */

public class TableQueueInfoView extends ConstraintLayout {
    TextView textTableType;
    TextView textCurrentNumber;
    TextView textWaitingNumber;
    TextView textTableInfo;

    LinearLayout layoutCurrentNumberStatus;
    /**
     * Row count of the list, kept so a later `updateView` call picks the same base sizes.
     */
    private int tableListSize;
    /**
     * Preference value read at construction, defaulting to 1 and never above 1.
     */
    private float lastRate = 0;
    //Color
    private int customColor = 0;
    private int customQueueColor = 0;
    private int customVipColor = 0;

    private static final String RATE_SP = "TableQueueInfoView_rate";

    public TableQueueInfoView(Context context) {
        super(context);
        init(context);
    }

    public TableQueueInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TableQueueInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_table_queue_info, this, true);
        textTableType = (TextView) findViewById(R.id.text_table_type);
        textTableInfo = (TextView) findViewById(R.id.text_table_info);
        textCurrentNumber = (TextView) findViewById(R.id.text_current_number);
        textWaitingNumber = (TextView) findViewById(R.id.text_waiting_number);
        layoutCurrentNumberStatus = (LinearLayout) findViewById(R.id.layout_current_number_status);
        lastRate = SpUtil.getFloat(context, RATE_SP, 1f);
        // Caps only from above, e.g. a stored 1.2 becomes 1, while 0.8 stays 0.8.
        if (lastRate > 1) {
            lastRate = 1;
        }
        // Height 0 with weight 1 means that, inside a vertical LinearLayout, rows split the
        // available height equally.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * There is no null check, so the item must be non-null. The colours here use the custom values
     * set before this call.
     */
    public void setTableQueueInfo(QueueItemInfo tableQueueInfo, int tableListSize) {
        this.tableListSize = tableListSize;
        textTableType.setText(tableQueueInfo.tableTypeName);
        textTableInfo.setText(tableQueueInfo.peopleCountRange);
        textWaitingNumber.setText(tableQueueInfo.waitCount);
        textCurrentNumber.setText(tableQueueInfo.queueNum);
        textTableType.setTextColor(getTextColor(tableQueueInfo.tableTypeName));
        textTableInfo.setTextColor(getTextColor(tableQueueInfo.tableTypeName));

        textWaitingNumber.setTextColor(getTextColor(tableQueueInfo.tableTypeName));
        // `Color.parseColor` runs before the custom colour is checked, so a malformed
        // `statusColor` throws IllegalArgumentException even when `customQueueColor` is set.
        if (tableQueueInfo.isNeedWait()) {
            int statusColor = Color.parseColor(tableQueueInfo.statusColor);
            int color;
            if (customQueueColor != 0) {
                color = customQueueColor;
            } else {
                color = statusColor;
            }
            textCurrentNumber.setTextColor(color);
        } else {
            // Otherwise the current number uses the same type colour as the other texts.
            textCurrentNumber.setTextColor(getTextColor(tableQueueInfo.tableTypeName));
        }

        updateView();
    }

    /**
     * 调整字体大小
     */
    public void updateView() {
        // Example with rate 1.0 and 4 rows: current 110 sp, waiting 80 sp, type 60 sp, info 40 sp.
        float curRate = TextSizeUtil.textSize;
        textCurrentNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, curRate * getCurrentNumberTextSize(tableListSize));
        textWaitingNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, curRate * getWatingNumberTextSize(tableListSize));
        textTableType.setTextSize(TypedValue.COMPLEX_UNIT_SP, curRate * getTableTypeTextSize(tableListSize));
        textTableInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, curRate * getTableInfoTextSize(tableListSize));
    }

    /**
     * 返回缩放倍数，范围在0.6到1之间
     *
     * @return
     */
    private float getCurrentRate(int size) {
        // Converts the pixel height to dp. Below 10 dp (e.g. a height of 0 before layout) it
        // returns 1. For 3, 4 or 5 rows the rate is height over 286, 214 or 171 dp, e.g. 200 dp
        // with 3 rows gives about 0.70. The result is then clamped, so 100 dp with 5 rows gives
        // 0.585, raised to 0.6. Other row counts stay 1.
        float curRate = 1;
        int heightDp = (int) (getHeight() / getContext().getResources().getDisplayMetrics().density);
        if (heightDp < 10) {
            return curRate;
        }
        switch (size) {
            case 1:
                curRate = 1;
                break;
            case 2:
                curRate = 1;
                break;
            case 3:
                curRate = heightDp / 286f;
                break;
            case 4:
                curRate = heightDp / 214f;
                break;
            case 5:
                curRate = heightDp / 171f;
                break;
            default:

                break;
        }
        if (curRate > 1) {
            curRate = 1;
        }
        if (curRate < 0.6f) {
            curRate = 0.6f;
        }

        return curRate;
    }

    /**
     * Same rule as the small row: a case-insensitive "vip" substring picks the VIP colour, and 0
     * in a custom field means the resource colour.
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
        // 140 sp for 1 or 2 rows, 120 for 3, 110 for 4, 100 for any other count.
        int result = 100;
        switch (size) {
            case 1:
                result = 140;
                break;
            case 2:
                result = 140;
                break;
            case 3:
                result = 120;
                break;
            case 4:
                result = 110;
                break;
            default:

                break;
        }

        return result;
    }

    private int getTableInfoTextSize(int size) {
        // 50 sp for 1 to 3 rows, 40 for 4, 30 otherwise.
        int result = 30;
        switch (size) {
            case 1:
                result = 50;
                break;
            case 2:
                result = 50;
                break;
            case 3:
                result = 50;
                break;
            case 4:
                result = 40;
                break;
            default:

                break;
        }

        return result;
    }

    private int getTableTypeTextSize(int size) {
        // 70 sp for 1 or 2 rows, 60 for 3 or 4, 48 otherwise.
        int result = 48;
        switch (size) {
            case 1:
                result = 70;
                break;
            case 2:
                result = 70;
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

    private int getWatingNumberTextSize(int size) {
        // 100 sp for 1 or 2 rows, 90 for 3, 80 for 4, 64 otherwise.
        int result = 64;
        switch (size) {
            case 1:
                result = 100;
                break;
            case 2:
                result = 100;
                break;
            case 3:
                result = 90;
                break;
            case 4:
                result = 80;
                break;
            default:

                break;
        }

        return result;
    }
}
