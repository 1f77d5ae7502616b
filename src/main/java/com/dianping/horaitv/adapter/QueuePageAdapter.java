/*
 * Shows waiting-queue rows (table type, party-size range, current number, waiting count) in a
 * RecyclerView, with the layout, sizes and colors chosen by an optional QueueTheme. The adapter
 * builds each holder with the theme's queue type. On every bind it first copies the theme colors
 * into the holder and then fills in the row. Filling a row scales the text by list size and the
 * shared TextSizeUtil.textSize, then picks texts and colors for one of three cases: no queue
 * ("--"), being called, or waiting. It then sets the divider and, for type 3 only, posts a
 * width-fitted list of called numbers that runs after layout.
 */
package com.dianping.horaitv.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.horaitv.R;
import com.dianping.horaitv.model.QueueItemInfo;
import com.dianping.horaitv.model.QueueTheme;
import com.dianping.horaitv.utils.TextSizeUtil;
import com.sankuai.common.utils.CollectionUtils;

import java.util.List;

public class QueuePageAdapter extends RecyclerView.Adapter<QueuePageAdapter.QueueItemHolder> {
    /**
     * The caller's list is held as given and read at bind time. getItemCount returns 0 for a null
     * list, so binding only happens when it is non-null.
     */
    private List<QueueItemInfo> queueList;
    private QueueTheme queueTheme;

    public QueuePageAdapter(List<QueueItemInfo> queueList , QueueTheme theme) {
		this.queueList = queueList;
        queueTheme = theme;
    }

    @NonNull
    @Override
    public QueueItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        // With no theme the holder is treated as TYPE_LEFT_0, but getLayoutId inflates the
        // portrait layout for that case.
        return new QueueItemHolder(view,queueTheme != null ? queueTheme.getQueueType() : QueueTheme.TYPE_LEFT_0);
    }

    /**
     * TYPE_LEFT_0 maps to view_queue_info_layout and TYPE_LEFT_3 to view_queue_type_v3. Every
     * other type, and a null theme, gets the portrait layout.
     */
    private int getLayoutId() {
        if (queueTheme == null) {
            return R.layout.view_queue_info_portrait_layout;
        }
        if (queueTheme.getQueueType() == QueueTheme.TYPE_LEFT_0) {
            return R.layout.view_queue_info_layout;
        } else if (queueTheme.getQueueType() == QueueTheme.TYPE_LEFT_3) {
            return R.layout.view_queue_type_v3;
        } else {
            return R.layout.view_queue_info_portrait_layout;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull QueueItemHolder holder, int position) {
        // Colors must be copied before the row is filled, because getTextColor and the in-call
        // color read the custom* fields. A null theme leaves whatever colors the recycled holder
        // already had.
        holder.setQueueTheme(queueTheme);
        // The list size passed here drives both the font-size tables and the check that hides the
        // divider under the last row.
        holder.setTableQueueInfo(queueList.get(position),queueList.size());

    }

    @Override
    public int getItemCount() {
        return queueList == null ? 0 : queueList.size();
    }

    /**
     * Rebinding every row makes updateView read TextSizeUtil.textSize again, so a changed global
     * size takes effect.
     */
    public void updateFontSize() {
        notifyDataSetChanged();
    }

    /**
     * This is an inner, non-static class. It reads the adapter's queueTheme directly in
     * setTableQueueInfo and updateView, while queueType is fixed when the holder is built.
     */
    public class QueueItemHolder extends RecyclerView.ViewHolder {
        private TextView textTableType;
        private TextView textTableInfo;
        private TextView textCurrentNumber;
        private TextView textWaitingNumber;
        private TextView tableDelayView;
        private TextView textTableTypeInfo;
        private View divView;

        private View rootView;
        /**
         * Set from the list size before updateView, which looks up every size table with it.
         */
        private int tableListSize;

        /**
         * Multiplies every computed size. It is 1.2 only for TYPE_PORTRAIT_2, so a table size of
         * 70 becomes 84 × TextSizeUtil.textSize sp.
         */
        private float sizeRate = 1;
        /**
         * Zero means "not customised" here and in getTextColor, so a theme color whose int value
         * is 0 falls back to the resource colors.
         */
        private int customColor = 0;
        private int customQueueColor = 0;
        private int customVipColor = 0;
        private int customDividerColor = 0;

        private int queueType = 0;

        public QueueItemHolder(View itemView, int type) {
            super(itemView);

            queueType = type;
            if (queueType == QueueTheme.TYPE_PORTRAIT_2) {
                sizeRate = 1.2f;
            }

            textTableType = itemView.findViewById(R.id.text_table_type);
            textTableInfo = itemView.findViewById(R.id.text_table_info);
            textCurrentNumber = itemView.findViewById(R.id.text_current_number);
            textWaitingNumber = itemView.findViewById(R.id.text_waiting_number);
            tableDelayView = itemView.findViewById(R.id.table_delay_view);
            textTableTypeInfo = itemView.findViewById(R.id.text_table_type_info);
            divView = itemView.findViewById(R.id.divide_line);

            rootView = itemView;
        }

        /**
         * A null info returns at once and leaves the recycled row showing its previous contents.
         * Otherwise queueNum must be non-null, because equals is called on it.
         */
        public void setTableQueueInfo(QueueItemInfo info , int queueSize) {
            if (info == null) {
                return;
            }
            tableListSize = queueSize;
            // Portrait types wrap the range in parentheses, so a range R shows as "(R)". Other
            // types show R unchanged.
            if (queueTheme != null && (queueTheme.getQueueType() == QueueTheme.TYPE_PORTRAIT_1 || queueTheme.getQueueType() == QueueTheme.TYPE_PORTRAIT_2)) {
                textTableType.setText(info.tableTypeName);
                textTableTypeInfo.setText("("+info.peopleCountRange+")");
            } else {
                textTableType.setText(info.tableTypeName);
                textTableTypeInfo.setText(info.peopleCountRange);
            }
            textWaitingNumber.setText(info.waitCount);
            // Sizes are set here from tableListSize, and the type-3 branches below then override
            // the current-number size.
            updateView();

            // "--" marks a table type with no queue. Type 3 shows a fixed message instead, and the
            // other types keep "--".
            if (info.queueNum.equals("--")) {
                if (queueType == QueueTheme.TYPE_LEFT_3) {
                    textCurrentNumber.setText("当前无需排队");
                    // For example, if TextSizeUtil.textSize is 1 and sizeRate is 1, the message is
                    // 1 × 1 × 40 = 40sp, replacing the 70 or 60 table size.
                    float textSize = TextSizeUtil.textSize * sizeRate;
                    textCurrentNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize * 40);
                } else {
                    textCurrentNumber.setText("--");
                }
                // A recycled holder may still carry an in-call message or a visible delay marker,
                // so both are reset.
                textTableInfo.setText("");
                tableDelayView.setVisibility(View.GONE);
                textTableType.setTextColor(getTextColor(info.tableTypeName));
                textTableInfo.setTextColor(getTextColor(info.tableTypeName));
                textCurrentNumber.setTextColor(getTextColor(info.tableTypeName));
                textWaitingNumber.setTextColor(getTextColor(info.tableTypeName));
                textTableTypeInfo.setTextColor(getTextColor(info.tableTypeName));
            } else {
                textCurrentNumber.setText(info.queueNum);
                // Being called: the fixed table-info text is shown in the queue color.
                // Color.parseColor runs even when customQueueColor is set, so statusColor must be
                // a parseable color string or binding throws.
                if (info.isInCall) {
                    textTableInfo.setText("请就餐");
                    tableDelayView.setVisibility(View.GONE);
                    int defaultColor = Color.parseColor(info.statusColor);
                    int currentColor = customQueueColor != 0 ? customQueueColor :defaultColor;
                    // TYPE_LEFT_0 shows at most two non-empty called numbers. For
                    // ["A12","A13","A14"] the loop gives "A12|A13...", and for ["A12","A13"] it
                    // gives "A12|A13". If no entry is usable, the builder stays empty and queueNum
                    // is kept.
                    if (queueType == QueueTheme.TYPE_LEFT_0
                            && info.queueNumList != null
                            && info.queueNumList.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        int idx = 0;
                        for (int i = 0;i < info.queueNumList.size();i++) {
                            String queueNum = info.queueNumList.get(i);
                            if (TextUtils.isEmpty(queueNum) || "null".equalsIgnoreCase(queueNum)) {
                                continue;
                            }
                            idx++;
                            sb.append(queueNum);
                            if (idx >= 2) {
                                if (i != info.queueNumList.size() - 1) {
                                    sb.append("...");
                                }
                                break;
                            }
                            if (info.queueNumList.size() > 1 && i != info.queueNumList.size() - 1) {
                                sb.append("|");
                            }
                        }
                        String textCurrentNumberValue = sb.toString();
                        if (!TextUtils.isEmpty(textCurrentNumberValue)) {
                            textCurrentNumber.setText(textCurrentNumberValue);
                        }
                    }
                    // Only the number and table-info colors change here. The other three views
                    // keep the colors they already had.
                    textCurrentNumber.setTextColor(currentColor);
                    textTableInfo.setTextColor(currentColor);
                } else {
                    textTableInfo.setText("");
                    textTableType.setTextColor(getTextColor(info.tableTypeName));
                    textTableInfo.setTextColor(getTextColor(info.tableTypeName));
                    textCurrentNumber.setTextColor(getTextColor(info.tableTypeName));
                    textWaitingNumber.setTextColor(getTextColor(info.tableTypeName));
                    textTableTypeInfo.setTextColor(getTextColor(info.tableTypeName));

                    // Only the value 1 shows the delay marker. Any other value hides it.
                    if (info.isDelay == 1) {
                        tableDelayView.setVisibility(View.VISIBLE);
                    } else {
                        tableDelayView.setVisibility(View.GONE);
                    }
                    // Type 3 replaces the plain number with a fixed sentence around queueNum,
                    // sized at 40 × the scaled size like the no-queue case.
                    if (queueType == QueueTheme.TYPE_LEFT_3) {
                        textCurrentNumber.setText("即将叫号"+info.queueNum+"号");
                        float textSize = TextSizeUtil.textSize * sizeRate;
                        textCurrentNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize * 40);
                    }
                }
            }
            // The divider is hidden after every fifth row and under the last row. Position 4 gives
            // (4+1)%5 == 0, so it is hidden. In a list of size 3, position 2 is last, so it is
            // hidden too. NO_POSITION (-1) also gives 0 and hides it.
            if ((getAdapterPosition() + 1) % 5 != 0 && queueSize - 1 != getAdapterPosition()) {
                // With no custom divider color, the background is left as the layout, or an
                // earlier bind, set it.
                if (customDividerColor != 0) {
                    divView.setBackgroundColor(customDividerColor);
                }
                divView.setVisibility(View.VISIBLE);
            } else {
                divView.setVisibility(View.GONE);
            }
            // Sizes are applied before the texts are set, so the type-3 sizes above are kept. The
            // type-3 text is then posted so it runs after layout.
            setTypeThreeCurrentCallText(rootView, info);
        }

        /**
         * With a list size of 3 and a scale of 1, the sizes come out as: current number 70sp,
         * table type 46sp, table info 32sp, type info 28sp, waiting 60sp.
         */
        private void updateView() {
            float textSize = TextSizeUtil.textSize * sizeRate;
            textCurrentNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, getCurrentNumberTextSize(tableListSize) * textSize);
            textTableType.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTableTypeTextSize(tableListSize) * textSize);
            textTableInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTableInfoTextSize(tableListSize) * textSize);
            textTableTypeInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTableTypeInfoTextSize(tableListSize) * textSize);
            // This check uses the adapter's theme, while the type-3 branches in setTableQueueInfo
            // use the holder's queueType.
            if (queueTheme != null && queueTheme.getQueueType() == QueueTheme.TYPE_LEFT_3) {
                textWaitingNumber.setVisibility(View.GONE);
            } else {
                textWaitingNumber.setVisibility(View.VISIBLE);
                textWaitingNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, getWaitingNumberTextSize(tableListSize) * textSize);
            }
        }

        // Once laid out, shows as many called numbers, joined by "/", as fit the container width.
        private void setTypeThreeCurrentCallText(View root, QueueItemInfo info) {
            // Only type-3 holders that are being called and have a non-empty number list get the
            // fitted text. In every other case the text set during binding stays.
            if (queueType != QueueTheme.TYPE_LEFT_3) {
                return;
            }

            if (root == null
                    || info == null
                    || !info.isInCall
                    || TextUtils.equals(info.queueNum, "--")) {
                return;
            }

            if (CollectionUtils.isEmpty(info.queueNumList)) {
                return;
            }

            List<String> queueNumList = info.queueNumList;

            // Posting defers the work until after layout, when the container has a real width. A
            // width of 0 means it is not yet measured, and the earlier text is kept.
            root.post(() -> {
                View queueViewContainer = root.findViewById(R.id.queue_view_container);
                if (queueViewContainer == null
                        || queueViewContainer.getWidth() == 0
                        || textCurrentNumber == null
                        || root == null) {
                    return;
                }

                if (CollectionUtils.isEmpty(info.queueNumList)) {
                    return;
                }

                int containerWidth = queueViewContainer.getWidth();
                TextPaint textPaint = textCurrentNumber.getPaint();

                final StringBuilder resultText = new StringBuilder();
                // Each valid number is added while the text so far plus that number fits, and the
                // "/" added afterwards is not measured. For ["12","34","56"], "12" and then
                // "12/34" fit, "12/34/56" is too wide, and the trailing "/" is removed, giving
                // "12/34".
                for (int i = 0; i < queueNumList.size(); i++) {
                    String queueNum = queueNumList.get(i);
                    if (TextUtils.isEmpty(queueNum) || "null".equalsIgnoreCase(queueNum)) {
                        continue;
                    }
                    // If even the first number is wider than the container, the loop stops at once
                    // and the text becomes empty.
                    if (textPaint.measureText(resultText.toString() + queueNum) > containerWidth) {
                        break;
                    }
                    resultText.append(queueNum);
                    if (queueNumList.size() > 1 && i != queueNumList.size() - 1) {
                        resultText.append("/");
                    }
                }

                // A trailing "/" remains when the loop breaks early or skips empty entries at the
                // end of the list.
                if (resultText.length() > 0 && resultText.charAt(resultText.length() - 1) == '/') {
                    resultText.deleteCharAt(resultText.length() - 1);
                }

                textCurrentNumber.setText(resultText.toString());
            });
        }

        /**
         * The "vip" check is a case-insensitive substring match, so tableTypeName must be
         * non-null. Custom colors win, and resource colors are used only when a custom color is 0.
         */
        private int getTextColor(String tableTypeName) {
            if (tableTypeName.toLowerCase().contains("vip")) {
                if (customVipColor != 0) {
                    return customVipColor;
                }
                return itemView.getResources().getColor(R.color.text_vip);
            } else {
                if (customColor != 0) {
                    return customColor;
                }
                return itemView.getResources().getColor(R.color.textNormal);
            }
        }

        /**
         * Copies the four theme colors into the holder. A null theme leaves the previous values in
         * place.
         */
        public void setQueueTheme(QueueTheme queueTheme) {
            if (queueTheme != null) {
                customColor = queueTheme.getTextColor();
                customQueueColor = queueTheme.getQueueTextColor();
                customVipColor = queueTheme.getVipTextColor();
                customDividerColor = queueTheme.getDividerColor();
            }
        }

        /**
         * Sizes by list size: 1–2 rows give 54, 3–4 rows give 46, and 0 or 5+ rows give 36.
         */
        private int getTableTypeTextSize(int count) {
            int textSize = 60;
            switch (count) {
                case 3:
                case 4: {
                    textSize = 46;
                }break;
                case 1:
                case 2:{
                    textSize = 54;
                }break;
                default:{
                    textSize = 36;
                }break;
            }
            return textSize;
        }

        /**
         * Returns 28 for 1–4 rows and 24 for 0 or 5+ rows.
         */
        private int getTableTypeInfoTextSize(int count) {
            int textSize = 60;
            switch (count) {
                case 4:
                case 3:
                case 2:
                case 1: {
                    textSize = 28;
                }break;
                default:{
                    textSize = 24;
                }break;
            }
            return textSize;
        }

        /**
         * Returns 60 for every count.
         */
        private int getWaitingNumberTextSize(int count) {
            int textSize = 60;
            switch (count) {
                case 1:
                case 4:
                case 3:
                case 2: {
                    textSize = 60;
                }break;
                default:{
                    textSize = 60;
                }break;
            }
            return textSize;
        }

        /**
         * Returns 30 for 4 rows, 32 for 1–3 rows, and 28 for 0 or 5+ rows.
         */
        private int getTableInfoTextSize(int count) {
            int textSize = 60;
            switch (count) {
                case 4: {
                    textSize = 30;
                }break;
                case 1:
                case 3:
                case 2: {
                    textSize = 32;
                }break;
                default:{
                    textSize = 28;
                }break;
            }
            return textSize;
        }

        /**
         * Returns 70 for 1–4 rows and 60 for 0 or 5+ rows.
         */
        private int getCurrentNumberTextSize(int count) {
            int textSize = 60;
            switch (count) {
                case 4: {
                    textSize = 70;
                }break;
                case 1:
                case 3:
                case 2: {
                    textSize = 70;
                }break;
                default:{
                    textSize = 60;
                }break;
            }
            return textSize;
        }
    }
    
}
