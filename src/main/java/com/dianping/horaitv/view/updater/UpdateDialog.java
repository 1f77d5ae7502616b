/*
 * Prompt that offers a new version, filled from a VersionInfo: the title, the HTML change log, and
 * OK and cancel buttons wired to the update library's download. A forced update hides the cancel
 * button and blocks cancelling. An optional update runs a ten-second countdown on the cancel
 * button and cancels the dialog when it ends. Cancelling by button, back key, outside touch or
 * countdown starts a silent download, but only on Wi-Fi with valid external storage and outside
 * the excluded channels. dismiss stops the countdown before it closes.
 */
package com.dianping.horaitv.view.updater;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.dianping.horaitv.R;
import com.dianping.horaitv.horaibase.UUidManager;
import com.dianping.horaitv.utils.FocusabeUtil;
import com.meituan.android.uptodate.UpdateManagerV2;
import com.meituan.android.uptodate.model.VersionInfo;
import com.meituan.android.uptodate.util.UpdateFileUtils;
import com.meituan.android.walle.WalleChannelReader;
import com.sankuai.common.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UpdateDialog extends UpdateBaseDialog {

    private TextView btnCancel;
    /**
     * Handle to the running countdown; cancelCountDown disposes it.
     */
    private Disposable countDownDisposable;

    public UpdateDialog(Context context) {
        super(context, R.style.Update_Dialog);
        setContentView(R.layout.update_dialog_default);
    }

    /**
     * A null info leaves the dialog untouched and hidden.
     */
    public void showDialog(final VersionInfo info) {
        if (info == null) {
            return;
        }
        UpdateDialog dialog = this;
        TextView titleUpdate = (TextView) findViewById(R.id.title_update);
        titleUpdate.setText(String.format("%s%s",
                mContext.getResources().getString(R.string.update), info.versionname));

        View contentView = findViewById(R.id.content);
        if (contentView instanceof TextView) {
            ((TextView) contentView).setText(TextUtils.isEmpty(info.changeLog) ? "" : Html.fromHtml(info.changeLog));
        }

        btnCancel = (TextView) findViewById(R.id.btn_cancle);

        // forceupdate equal to 1 makes the update mandatory; any other value is treated as
        // optional.
        if (info.forceupdate == 1/*强制需要升级*/) {
            setCanceledOnTouchOutside(false);
            btnCancel.setEnabled(false);
            btnCancel.setVisibility(View.GONE);
            setCancelable(false);
        } else {
            setCanceledOnTouchOutside(true);
            btnCancel.setEnabled(true);
            setCancelable(true);
            btnCancel.setVisibility(View.VISIBLE);
        }
        // The button dismisses rather than cancels, so the cancel listener below does not fire and
        // the silent download has to start here.
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
            if (dialog.supportSilentDownload()) {
                // 静默下载
                UpdateManagerV2.getInstance(dialog.getContext()).download(true, UUidManager.INSTANCE.getUUid());
            }
        });

        // Replaces the listener that UpdateBaseDialog set. It runs on the back key, an outside
        // touch and the end of the countdown.
        setOnCancelListener(di -> {
            if (dialog.supportSilentDownload()) {
                // 静默下载
                UpdateManagerV2.getInstance(dialog.getContext()).download(true, UUidManager.INSTANCE.getUUid());
            }
        });

        // OK passes false to download, where both cancel paths pass true.
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            dialog.dismiss();
            UpdateManagerV2.getInstance(dialog.getContext()).download(false, UUidManager.INSTANCE.getUUid());
        });
        TextView ok = (TextView) findViewById(R.id.btn_ok);
        FocusabeUtil.setBtnFocusedBg(btnCancel);
        FocusabeUtil.setBtnFocusedBg(ok);
        ok.requestFocus();
        // If the dialog is already showing, a repeat call only refreshes the texts and listeners
        // and does not restart the countdown.
        if (!isShowing()) {
            // 显示
            show();
        }
    }

    @Override
    public void show() {
        super.show();
        UpdateDialog dialog = this;
        // Ticks at 0 through 9 seconds (take(10)) and delivers them on the main thread. It starts
        // even when the base show declined to display the dialog.
        countDownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(10).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        count -> {
                            // count runs from 0 to 9, so the label counts down from 10 to 1.
                            dialog.updateButtonClose(10 - count);
                        },
                        Throwable::printStackTrace, () -> {
                            // The cancel button is enabled only for optional updates, so a forced
                            // update is never auto-cancelled.
                            if (btnCancel != null && btnCancel.isEnabled()) {
                                dialog.cancel();
                            }
                        }
                );
    }

    private void updateButtonClose(long count) {
        try {
            // Everything after the third character is shrunk to 75%. Any failure, such as a
            // formatted string shorter than three characters, is printed and the label is left as
            // it was.
            final SpannableString string = new SpannableString(getContext().getString(R.string.auto_close, count));
            string.setSpan(new RelativeSizeSpan(0.75f), 3, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            btnCancel.setText(string);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void cancelCountDown() {
        try {
            if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
                countDownDisposable.dispose();
                // The fixed label is restored only when a live countdown was actually stopped.
                btnCancel.setText("取消");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Once the countdown is disposed, its completion handler can no longer cancel a dialog
        // that is already closed.
        cancelCountDown();
        super.dismiss();
    }


    //不自动静默下载的渠道
    private static final List<String> chanelsDonotAutoDownload = Arrays.asList(
            //中国移动手机渠道不弹静默下载框
            "cmcc",
            //应用商店不弹静默下载框
            "market"
    );


    /**
            * 以下的情况会 变成直接下载（即wifi环境+sd卡挂载+渠道不是不能下载里的）
            */
    private boolean supportSilentDownload() {
        // A channel on the exclusion list never downloads silently, whatever the network.
        String curChannel = WalleChannelReader.getChannel(getContext());
        if (chanelsDonotAutoDownload.contains(curChannel)) {
            return false;
        }

        boolean isWifi = Utils.isNetworkWifi(getContext());
        boolean isValidExternalStorage = UpdateFileUtils.isValidExternalStorage();

        // Wi-Fi and valid external storage are both required.
        if (isWifi && isValidExternalStorage) {
            return true;
        }
        return false;
    }
}
