/*
 * Shows CallingInfo entries as large call-number text in a RecyclerView. Each bind applies the
 * theme's text colour override first, then the entry. Entries in call are scaled up and pulse
 * through three colours; the others keep normal scale and use their own colour or the override.
 * Text size is 80 sp times the shared TextSizeUtil.textSize times sizeRate, so after textSize
 * changes, updateFontSize rebinds every row to apply it.
 */
package com.dianping.horaitv.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.horaitv.R;
import com.dianping.horaitv.model.CallingInfo;
import com.dianping.horaitv.model.QueueTheme;
import com.dianping.horaitv.utils.TextSizeUtil;

import java.util.List;

public class CallNumberAdapter extends RecyclerView.Adapter<CallNumberAdapter.CallingItemHolder> {

    private List<CallingInfo> callNumberList;
    private QueueTheme queueTheme;
    /**
     * 1.5 for the TYPE_PORTRAIT_2 layout, otherwise 1; with TextSizeUtil.textSize at 1.0 that
     * gives 120 sp instead of 80 sp.
     */
    private float sizeRate = 1;

    public CallNumberAdapter(List<CallingInfo> callNumberList, QueueTheme queueTheme) {
        this.callNumberList = callNumberList;
        this.queueTheme = queueTheme;
        if (queueTheme != null) {
            if (queueTheme.getQueueType() == QueueTheme.TYPE_PORTRAIT_2) {
                sizeRate = 1.5f;
            }
        }
    }

    @NonNull
    @Override
    public CallingItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        final View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_text_call_number, viewGroup, false);

        return new CallingItemHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull CallingItemHolder viewHolder, int position) {
        // The theme must be applied before the entry so that customQueueColor is current when the
        // text colour is chosen.
        viewHolder.setQueueTheme(queueTheme);
        viewHolder.setTableQueueInfo(callNumberList.get(position));
    }

    @Override
    public int getItemCount() {
        return callNumberList == null ? 0 : callNumberList.size();
    }

    public void updateFontSize() {
        notifyDataSetChanged();
    }

    public class CallingItemHolder extends RecyclerView.ViewHolder {

        private TextView callNumberText;
        private ObjectAnimator objectAnimator;

        private int colorA = Color.parseColor("#FFD700");
        private int colorB = Color.parseColor("#FFA500");
        private int colorC = Color.parseColor("#FF8C00");
        /**
         * Zero means no override; setQueueTheme ignores a null theme, so a reused holder keeps the
         * last override it was given.
         */
        private int customQueueColor = 0;

        public CallingItemHolder(View itemView) {
            super(itemView);
            callNumberText = (TextView) itemView.findViewById(R.id.call_text_View);
            // Animates the text colour from A to B to C and back, 800 ms per pass, repeated 100
            // times after the first, about 81 seconds in all; ArgbEvaluator blends the colour
            // channels instead of interpolating the raw ints.
            objectAnimator = ObjectAnimator.ofInt(callNumberText, "textColor", colorA, colorB, colorC);
            objectAnimator.setDuration(800);
            objectAnimator.setRepeatCount(100);
            objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
            objectAnimator.setEvaluator(new ArgbEvaluator());
        }

        public void setTableQueueInfo(CallingInfo callingInfo) {

            if(callingInfo == null) {
                return;
            }

            callNumberText.setText(callingInfo.callNumber);
            int queueColor = Color.parseColor(callingInfo.callNumberColor);
            // A non-zero theme colour replaces the entry's own colour.
            queueColor = (customQueueColor == 0 ? queueColor : customQueueColor);
            if (callingInfo.isInCall()) {
                callNumberText.setScaleX(1.4f);
                callNumberText.setScaleY(1.4f);
                // Started only once, so rebinding a calling row does not restart the pulse.
                if (!objectAnimator.isStarted()) {
                    objectAnimator.start();
                }
            } else {
                callNumberText.setScaleX(1f);
                callNumberText.setScaleY(1f);
                callNumberText.setTextColor(queueColor);
                // Cancelling stops a pulse left over from a previous calling entry when the holder
                // is reused.
                if (objectAnimator.isRunning() || objectAnimator.isStarted()) {
                    objectAnimator.cancel();
                }
            }
            updateView();
        }

        private void updateView() {
            float textSize = 80 * TextSizeUtil.textSize * sizeRate;
            callNumberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }

        public void setQueueTheme(QueueTheme queueTheme) {
            if (queueTheme == null) {
                return;
            }
            customQueueColor = queueTheme.getQueueTextColor();
        }
    }

}
