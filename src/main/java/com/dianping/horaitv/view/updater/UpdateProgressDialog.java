/*
 * Non-cancellable dialog with two modes that share one layout. The download mode shows a
 * percentage, megabyte counts and a progress bar carrying an animated UpdateDialogView; the
 * checking mode shows only a spinner. updateDialogProgress supplies the numbers. Cancel stops the
 * library's download and closes the dialog. The background button unregisters the library's view
 * listener and closes the dialog without calling cancel.
 */
package com.dianping.horaitv.view.updater;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dianping.horaitv.R;
import com.dianping.horaitv.utils.FocusabeUtil;
import com.meituan.android.uptodate.UpdateManagerV2;
import com.meituan.android.uptodate.model.VersionInfo;

public class UpdateProgressDialog extends UpdateBaseDialog {

    private TextView titleView;
    private LinearLayout progressLoadingView;
    private ProgressBar patchLoadingView;

    private TextView percentView;
    private TextView downBackground;
    /**
     * Looked up only in updateDialogProgress, so it stays null until the first progress update.
     */
    private UpdateDialogView personDialogView;
    private Context context;

    private VersionInfo versionInfo;

    public UpdateProgressDialog(Context context, VersionInfo versionInfo) {
        super(context, R.style.Update_Dialog);
        this.context = context;
        this.versionInfo = versionInfo;
        setContentView(R.layout.update_download_layout);
        initView();
    }

    private void initView() {
        patchLoadingView = (ProgressBar) findViewById(R.id.patch_loading);
        progressLoadingView = (LinearLayout) findViewById(R.id.progress_container);
        titleView = (TextView) findViewById(R.id.title);
        percentView = (TextView) findViewById(R.id.percent_data);
        downBackground = (TextView) findViewById(R.id.btn_download_in_bg);
        // The back key and outside touches never close this dialog, even for optional updates;
        // only the buttons do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        if (versionInfo != null && versionInfo.forceupdate == 1) {
            findViewById(R.id.btn_cancle).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_cancle).setVisibility(View.VISIBLE);
        }

        // Goes through dismissProgressDialog so the icon's frame loop is stopped as well.
        findViewById(R.id.btn_cancle).setOnClickListener(v -> {
            UpdateManagerV2.getInstance(getContext()).cancel();
            dismissProgressDialog();
        });
        // Unregisters the library's view listener, then closes without cancelling the download.
        findViewById(R.id.btn_download_in_bg).setOnClickListener(v -> {
            UpdateManagerV2.getInstance(getContext()).unRegisterViewListener();
            dismiss();
        });
    }

    @Override
    public void show() {
        // Focus styling and default focus are applied after the base show, even if the base show
        // declined to display.
        super.show();
        FocusabeUtil.setBtnFocusedBg(downBackground);
        FocusabeUtil.setBtnFocusedBg((TextView)findViewById(R.id.btn_cancle));
        downBackground.requestFocus();
    }

    public void showProgressDialog() {
        titleView.setText(R.string.downloading);
        downBackground.setText(R.string.background_download);
        percentView.setVisibility(View.VISIBLE);
        progressLoadingView.setVisibility(View.VISIBLE);
        patchLoadingView.setVisibility(View.GONE);
        if (!isShowing()) {
            // On the first show this is still null unless a progress update has already run.
            if (personDialogView != null) {
                personDialogView.postInvalidate();
            }
            show();
        }
    }

    //补丁对话框
    public void showPatchDialog() {
        // Checking mode swaps the percentage and bar for the spinner in the same views, so a later
        // showProgressDialog switches them back.
        titleView.setText(R.string.checkapkfile);
        downBackground.setText(R.string.bg_checkapkfile);
        percentView.setVisibility(View.GONE);
        progressLoadingView.setVisibility(View.GONE);
        patchLoadingView.setVisibility(View.VISIBLE);
        if (!isShowing()) {
            show();
        }
    }

    //更新下载时的对话框
    public void updateDialogProgress(int downloaded, int total) {
        // Negatives become 0 and downloaded is capped at total, which keeps the percentage within
        // 0..100.
        downloaded = downloaded < 0 ? 0 : downloaded;
        total = total < 0 ? 0 : total;
        downloaded = downloaded > total ? total : downloaded;
        int mProgress = 0;
        if (total > 0) {
            // Example: 3 MB of 12 MB gives 0.25*100 = 25. A total of 0 leaves the percentage at 0
            // instead of dividing by zero.
            mProgress = (int) (((float) downloaded / (float) total) * 100);
        }

        // Converts bytes to MiB: 5,242,880 bytes gives 5.0. Rounding at times 100 and then
        // dividing keeps two decimals, so 1.23456 becomes 1.23.
        float size = (total * 1.0f / 1024 / 1024);
        float downloadedSize = Math.round((downloaded * 1.0f / 1024 / 1024) * 100) / 100f; //小数点保留两位
        float totalSize = Math.round(size * 100) / 100f; //小数点保留两位

        ((TextView) findViewById(R.id.percent_count)).setText(mProgress + "%");
        ((TextView) findViewById(R.id.percent_data)).setText(String.format("%sM/%sM", downloadedSize, totalSize));
        ProgressBar progressView = (ProgressBar) findViewById(R.id.progress);

        // getWidth returns 0 until the bar has been laid out, which places the icon at the left
        // edge.
        int progressWidth = progressView.getWidth();
        personDialogView = (UpdateDialogView) findViewById(R.id.meituan_person);
        progressView.setProgress(mProgress);
        personDialogView.setProcess(mProgress, progressWidth);
    }

    public void dismissProgressDialog() {
        // When the dialog is not showing, nothing happens, and the frame loop is not stopped
        // either.
        if (isShowing()) {
            if (personDialogView != null) {
                personDialogView.cancelFootTimer();
            }
            dismiss();
        }
    }
}
