/*
 * Shows a verification error message and, when the current call package offers more than one
 * verification type, a button that asks the verify handler to switch to a preset next type. The
 * message and the next type are static fields set through setError and setNextType, so every
 * instance shares them. The text is copied into the view when it is created and again on each
 * visibility change. The verification callbacks are left empty.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.widget.view.BaseButton;

public final class InfoErrorFragment extends BaseFragment {
    private TextView mTextView;

    private static String mText;
    /**
     * Stays -1 until setNextType is called; the click handler reads it only at click time, so a
     * later call still takes effect.
     */
    private static int sNextType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained only at top level, because the framework refuses to retain
        // nested fragments.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_infoerror, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        mTextView = view.findViewById(R.id.yoda_error_textView1);
        mTextView.setText(mText);

        // A null callback here means a click only notifies the verify handler.
        processChooseOtherTypeView(view, R.id.yoda_error_choose_other_type, "b_eidl1in8", null);
    }

    @Override
    protected View processChooseOtherTypeView(@NonNull View view, @IdRes int id, String bid, final IEventCallback callback) {
        // Only offer switching to another type when more than one verification type exists
        if (mCallPackage == null || mCallPackage.typeChecker.originGroupSize() <= 1) {
            // Returning null skips binding, so the button gets no click listener.
            return null;
        }

        BaseButton button = view.findViewById(id);
        button.setAction(mAction)
                .setConfirmType(getType())
                .setRequestCode(mRequestCode)
                .setBid(bid);
        viewBindData(button, bid);
        button.performView();

        // The text color is set here only under the old config API.
        if (!UIConfigEntrance.get().usingNewConfigAPI()) {
            button.setTextColor(UIConfigEntrance.get().getTextColor());
        }

        // The callback runs first. With no verify handler, a click does nothing more.
        button.setOnClickListener(v -> {
            if (callback != null) {
                callback.onEvent();
            }
            if (null != getYodaVerifyHandler()) {
                getYodaVerifyHandler().onNextVerify(mRequestCode, sNextType, null);
            }
        });
        return button;
    }

    public static void setError(String text) {
        mText = text;
    }

    public static void setNextType(int nextType) {
        sNextType = nextType;
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        // The visible flag is ignored; the text is refreshed on both show and hide, so a message
        // from a later setError call appears.
        mTextView.setText(mText);
    }

    @Override
    String getCid() {
        return getClass().getName();
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    protected void onNextVerify(String key, int type, @Nullable Bundle extras) {

    }

    @Override
    protected void onVerifyListSwitch(String key, int type, @Nullable Bundle extras) {

    }

    @Override
    protected void onVerifySuccess(String key, String extras) {

    }

    @Override
    protected void onVerifyError(String key, com.meituan.android.yoda.retrofit.Error error) {

    }

    @Override
    protected void onProtectedVerify(String key) {

    }

    @Override
    protected void onVerifyCancel(String key) {

    }

    @Override
    void recycle() {

    }
}
