/*
 * onCreateView calls getLayoutId and then initView, so subclasses set up their views before the
 * fragment returns them.
 */
package com.dianping.horaitv;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 对话框基类: inflates getLayoutId() without a title bar and hands the view to initView.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog is null when the fragment is embedded as a plain view rather than shown as a
        // dialog. The no-title flag must be set before the dialog gets its content, which this
        // method precedes.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }
}
