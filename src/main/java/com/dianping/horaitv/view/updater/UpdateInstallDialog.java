/*
 * Prompt shown when a download is ready to install. OK asks the update library to install the APK,
 * cancel just closes the dialog, and a forced update hides cancel and blocks cancelling.
 */
package com.dianping.horaitv.view.updater;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dianping.horaitv.R;
import com.dianping.horaitv.utils.FocusabeUtil;
import com.meituan.android.uptodate.UpdateManagerV2;
import com.meituan.android.uptodate.model.VersionInfo;

/**
 * 等待安装对话框
 */
public class UpdateInstallDialog extends UpdateBaseDialog implements View.OnClickListener {


    /**
     * Holds the same context as the base class's mContext.
     */
    private Context context;
    private VersionInfo versionInfo;

    public UpdateInstallDialog(Context context, VersionInfo versionInfo) {
        super(context, R.style.Update_Dialog);
        this.context = context;
        this.versionInfo = versionInfo;
        setContentView(R.layout.update_dialog_install_tip);
        initView();
    }

    private void initView() {

        //强制更新
        if (versionInfo != null && versionInfo.forceupdate == 1) {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            findViewById(R.id.btn_cancle).setVisibility(View.GONE);
        } else {
            // A null versionInfo is treated as an optional update.
            findViewById(R.id.btn_cancle).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btn_cancle).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        FocusabeUtil.setBtnFocusedBg((TextView) findViewById(R.id.btn_ok));
        FocusabeUtil.setBtnFocusedBg((TextView) findViewById(R.id.btn_cancle));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel simply falls through to the shared dismiss below.
            case R.id.btn_cancle:
                break;
            case R.id.btn_ok:
                UpdateManagerV2.getInstance(context).installApk(context);
                break;
        }
        // Runs for either button; on OK it follows the install call.
        dismiss();
    }

    @Override
    public void show() {
        // Focus goes to OK before the window appears, so the first key press lands on OK.
        findViewById(R.id.btn_ok).requestFocus();
        super.show();

    }
}
