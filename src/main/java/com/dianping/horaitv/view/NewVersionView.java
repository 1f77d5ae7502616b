/*
 * Full-screen overlay, on a translucent black background, that offers a newly found app version.
 * updateVersionInfo stores the server's version details in AppVersionConfigHelper and calls show
 * once, when UpdateManager reports a new version. show fills the texts from that helper and wires
 * focus listeners that track which of the two buttons is selected. For a non-forced update it also
 * starts a 10-second auto-close countdown after a 500 ms delay. The update button requests storage
 * write permission, starts the download when it is granted and hides the view either way. hide
 * cancels the pending delay, the countdown and the permission request. init must run before show,
 * because it inflates the layout and binds the views.
 */
package com.dianping.horaitv.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dianping.atlas.appupdate.UpdateManager;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.horaitv.R;
import com.dianping.horaitv.horaibase.AppVersionConfigHelper;
import com.dianping.horaitv.model.VersionInfo;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * 发现新版本时显示
 */

public class NewVersionView extends FrameLayout {

    public interface OnVisiableListener {
        void onShow();

        void onHide();
    }

    @BindView(R.id.button_update_now)
    TextView buttonUpdateNow;
    @BindView(R.id.button_close)
    TextView buttonClose;
    @BindView(R.id.text_version)
    TextView textVersion;
    @BindView(R.id.text_version_info)
    TextView textVersionInfo;

    private static final int UPDATE_NOW = 0;
    private static final int AUTO_CLOSE = 1;
    /**
     * Holds UPDATE_NOW or AUTO_CLOSE and decides which button updateSelectedView marks as
     * selected.
     */
    private int currentSelectedButton;

    private Activity activity;
    //标示是否是首次显示
    private boolean isFirstShowVersion = true;
    private Disposable countDownDisposable;
    private Disposable permissioinDisposable;
    private Handler delayHandler;

    /**
     * May be null. onShow is called from updateSelectedView, so it fires on every focus change and
     * not only once per show.
     */
    OnVisiableListener listener;

    public NewVersionView(Context context) {
        super(context);
    }

    public NewVersionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NewVersionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(Activity activity) {
        this.activity = activity;
        LayoutInflater.from(activity).inflate(R.layout.popup_new_version,this,true);
        setBackgroundColor(Color.parseColor("#7b000000"));
        ButterKnife.bind(this);
    }

    private void updateButtonClose(long timeLeft) {
        // auto_close is formatted with the seconds left. The span assumes the text starts with 关闭
        // and a newline, and shrinks everything after those 3 characters to 75% size.
        CharSequence string = activity.getString(R.string.auto_close, timeLeft);
        Spannable sp = new SpannableString(string);
        String closeString = "关闭\n";
        sp.setSpan(new RelativeSizeSpan(0.75f), closeString.length(), sp.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        buttonClose.setText(sp);
    }

    @OnClick(R.id.button_close)
    void onCloseClick() {
        hide();
    }

    @OnClick(R.id.button_update_now)
    void onUpdateClick() {
        // The permission result arrives asynchronously. The stored disposable lets hide cancel the
        // request, and the view hides whether or not permission is granted.
        permissioinDisposable = new RxPermissions(activity)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        Toast.makeText(activity, R.string.start_download_update, Toast
                                .LENGTH_LONG).show();
                        // Starts the download from the URL last stored by updateVersionInfo.
                        UpdateManager.instance(activity).startDownload(AppVersionConfigHelper
                                .INSTANCE.getDownloadUrl(), 0, 0);
                    } else {
                        Toast.makeText(activity, R.string.write_permission_required, Toast
                                .LENGTH_LONG).show();
                    }

                    hide();
                });
    }

    public void show() {
        bringToFront();
        setVisibility(View.VISIBLE);
        textVersion.setText(activity.getString(R.string.find_new_version, AppVersionConfigHelper
                .INSTANCE.getVersionName()));
        textVersionInfo.setText(AppVersionConfigHelper.INSTANCE.getVersionNote());

        // Each focus change sets the selection: gaining focus selects this button, and losing it
        // selects the other of the two.
        buttonUpdateNow.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                currentSelectedButton = UPDATE_NOW;
            } else {
                currentSelectedButton = AUTO_CLOSE;
            }

            updateSelectedView();
        });
        buttonClose.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (hasFocus) {
                currentSelectedButton = AUTO_CLOSE;
            } else {
                currentSelectedButton = UPDATE_NOW;
            }

            updateSelectedView();
        });

        // The update button starts out selected, before any focus arrives.
        currentSelectedButton = UPDATE_NOW;
        updateSelectedView();

        // A forced update hides the close button and skips the countdown, leaving update as the
        // only button.
        if (AppVersionConfigHelper.INSTANCE.getForceUpdate()) {
            buttonClose.setVisibility(View.GONE);
            buttonUpdateNow.requestFocus();
        } else {
            buttonClose.setVisibility(View.VISIBLE);
            delayHandler = new Handler();
            // Focus and the countdown start 500 ms later. hide removes this callback if the view
            // closes first.
            delayHandler.postDelayed(() -> {
                buttonUpdateNow.requestFocus();
                startCountDown();
            }, 500);
        }
    }

    private void updateSelectedView() {
        if (currentSelectedButton == UPDATE_NOW) {
            buttonUpdateNow.setSelected(true);
            buttonClose.setSelected(false);
        } else {
            buttonUpdateNow.setSelected(false);
            buttonClose.setSelected(true);
        }

        if (listener != null) {
            listener.onShow();
        }
    }

    public void hide() {
        setVisibility(View.GONE);
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
            countDownDisposable.dispose();
        }
        if (permissioinDisposable != null && !permissioinDisposable.isDisposed()) {
            permissioinDisposable.dispose();
        }

        if (listener != null) {
            listener.onHide();
        }
    }

    private void startCountDown() {
        // interval emits 0 to 9, one second apart, starting immediately, so the button shows 10
        // down to 1. take(10) then completes, and the completion action calls hide about 9 seconds
        // in.
        countDownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(10)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(time -> {
                    updateButtonClose(10 - time);
                }, error -> {
                    error.printStackTrace();
                }, this::hide);
    }

    public void setListener(OnVisiableListener listener) {
        this.listener = listener;
    }

    public void updateVersionInfo(VersionInfo response) {
        if (response == null) {
            return;
        }

        // Stored before the check, because show reads these values back from the helper.
        AppVersionConfigHelper.INSTANCE.setVersionName(response.versionName);
        AppVersionConfigHelper.INSTANCE.setVersionCode(response.versionCode);
        AppVersionConfigHelper.INSTANCE.setVersionNote(response.content);
        AppVersionConfigHelper.INSTANCE.setDownloadUrl(response.downloadUrl);
        AppVersionConfigHelper.INSTANCE.setDownloadFileSha1(response.downloadFileSha1);
        AppVersionConfigHelper.INSTANCE.setForceUpdate(response.forceUpdate);

        if (UpdateManager.instance(NovaCodeLog.getApplicationContext()).checkNewVersion()) {
            // The flag is cleared only after show, so later updates refresh the stored data
            // without reopening the overlay.
            if (isFirstShowVersion) {
                show();
                isFirstShowVersion = false;
            }
        }
    }
}
