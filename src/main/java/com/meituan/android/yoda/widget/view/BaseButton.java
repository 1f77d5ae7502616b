/*
 * A Button that carries the request code, confirm type, action and two statistics ids, each set
 * through chained setters such as setRequestCode(code).setBid(bid). performView() passes the
 * button to StatisticsModel, which reads these getters and the button's context to report one view
 * event.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.meituan.android.yoda.model.StatisticsModel;

/**
 * A button of a verification page that knows the request, verify type and statistics ids it
 * belongs to.
 */
public class BaseButton extends Button {
    private String mAction;
    private int mConfirmType;
    private String mRequestCode;
    /**
     * Together with mRequestCode it forms the key "bid/requestCode" that lets each pair be
     * reported once per session.
     */
    private String mBid;
    private String mCid;

    public BaseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseButton setAction(String action) {
        mAction = action;
        return this;
    }

    public BaseButton setConfirmType(int type) {
        mConfirmType = type;
        return this;
    }

    public BaseButton setRequestCode(String requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public BaseButton setBid(String bid) {
        mBid = bid;
        return this;
    }

    public BaseButton setCid(String cid) {
        mCid = cid;
        return this;
    }

    public String getAction() {
        return mAction;
    }

    public int getConfirmType() {
        return mConfirmType;
    }

    public String getRequestCode() {
        return mRequestCode;
    }

    public String getBid() {
        return mBid;
    }

    public String getCid() {
        return mCid;
    }

    /**
     * Reports that the button is shown.
     */
    public void performView() {
        // A second call with the same bid and request code is skipped until
        // StatisticsModel.clearTask() runs.
        StatisticsModel.create(this).writeMV();
    }
}
