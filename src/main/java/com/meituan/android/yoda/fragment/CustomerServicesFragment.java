/*
 * Shows a fixed customer-service layout inside the verification flow and takes part in none of the
 * verification logic. The instance factory records the request code in the fragment arguments.
 * Every visibility, recycle and verification callback is left empty. Only lifecycle setup and view
 * inflation run.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.yoda.R;

public final class CustomerServicesFragment extends BaseFragment {

    public CustomerServicesFragment() {
    }

    /**
     * Putting requestCode under "request_code" in the arguments bundle lets it survive when
     * Android recreates the fragment from its saved arguments.
     */
    public static CustomerServicesFragment instance(String requestCode) {
        CustomerServicesFragment fragment = new CustomerServicesFragment();
        Bundle args = new Bundle();
        args.putString("request_code", requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android rejects setRetainInstance on fragments nested in another fragment, so retention
        // is requested only for top-level instances.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        return inflater.inflate(R.layout.yoda_fragment_customerservices, container, false);
    }

    @Override
    String getCid() {
        // The id is the fully qualified class name,
        // "com.meituan.android.yoda.fragment.CustomerServicesFragment".
        return this.getClass().getName();
    }

    @Override
    protected void onVisibleChanged(boolean isVisibleToUser) {

    }


    @Override
    void recycle() {

    }

    @Override
    protected void onVerifySuccess(String requestCode, String token) {

    }

    @Override
    protected void onVerifyCancel(String requestCode) {

    }

    @Override
    protected void onVerifyError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {

    }

    @Override
    protected void onNextVerify(String requestCode, int verifyType, @Nullable Bundle extraInfo) {

    }

    @Override
    protected void onVerifyListSwitch(String requestCode, int verifyType, @Nullable Bundle extraInfo) {

    }

    @Override
    protected void onProtectedVerify(String requestCode) {

    }

    @Override
    protected int getBackground() {
        return 0;
    }
}
