/*
 * Runs the queue board screen. It loads a saved TVConfig, asks for phone-state, storage and
 * Bluetooth permissions, and only after all are granted sets up Bluetooth, the toolbar and the
 * disconnected screen. It registers under one shared key with the queue receiver, the queue data
 * source and the config manager. Connect and disconnect events swap between the no-connection view
 * and the queue views, and data or config changes end in checkUpdate, where mediaLoopView applies
 * tvConfig and reports whether the queue list shows. A static weak reference and one static voice
 * callback mute the media loop while a call voice plays.
 */
package com.dianping.horaitv;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dianping.horai.locallan.BluetoothUtils;
import com.dianping.horai.locallan.connect.LocalConnectManager;
import com.dianping.horaitv.datasource.QueueDataReceiver;
import com.dianping.horaitv.datasource.QueueDataSource;
import com.dianping.horaitv.datasource.TVConfigManager;
import com.dianping.horaitv.horaibase.utils.BaseCommonUtils;
import com.dianping.horaitv.impl.IQueueActionReceiver;
import com.dianping.horaitv.impl.OnConfigUpdateListener;
import com.dianping.horaitv.model.ShopInfo;
import com.dianping.horaitv.model.TVConfig;
import com.dianping.horaitv.utils.CommonUtils;
import com.dianping.horaitv.utils.DebugLogUtilsKt;
import com.dianping.horaitv.utils.Environment;
import com.dianping.horaitv.utils.FocusabeUtil;
import com.dianping.horaitv.utils.LX;
import com.dianping.horaitv.utils.OnlineCrashFixUtil;
import com.dianping.horaitv.utils.SpUtil;
import com.dianping.horaitv.utils.TVNovaLogUtil;
import com.dianping.horaitv.utils.TextSizeUtil;
import com.dianping.horaitv.utils.callplayer.HoraiCallManager;
import com.dianping.horaitv.utils.callplayer.PlayErrorInfo;
import com.dianping.horaitv.utils.callplayer.VoicePlayCallback;
import com.dianping.horaitv.view.BottomFlowView;
import com.dianping.horaitv.view.MediaLoopView;
import com.dianping.horaitv.view.NoConnectionView;
import com.dianping.horaitv.view.QueueView;
import com.dianping.horaitv.view.updater.EvaAppUpdater;
import com.dianping.horaitv.view.updater.UpdateCallBack;
import com.dianping.networklog.Logan;
import com.dianping.util.CollectionUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.AutoSize;

/**
 * 主页面，排队看板
 */
public class MainActivity extends BaseActivity implements IQueueActionReceiver {


    /**
     * Bound by ButterKnife.bind in onCreate, so this and every view field below is null before
     * that call.
     */
    @BindView(R.id.no_connection_view)
    NoConnectionView noConnectionView;

    @BindView(R.id.queue_view)
    QueueView queueView;

    @BindView(R.id.bottom_view)
    BottomFlowView bottomFlowView;

    @BindView(R.id.video_player_view)
    MediaLoopView mediaLoopView;
    /**
     * Labelled "+" in onCreate; a click enlarges the queue text, and showOrHideBtn shows or hides
     * it.
     */
    @BindView(R.id.loopPlayBtn)
    Button addBtn;


    /**
     * Labelled "-" in onCreate; a click shrinks the queue text.
     */
    @BindView(R.id.stop)
    Button minusBtn;
    @BindView(R.id.closeBlurBtn)
    Button closeBlurBtn;
    @BindView(R.id.changePlayer)
    Button changePlayer;

    /**
     * Shown as an upgrade button only when the update check reports a newer version, otherwise
     * gone.
     */
    @BindView(R.id.manageBtn)
    Button manageBtn;
    @BindView(R.id.errorTv)
    TextView errorTv;

    public static final String TAG = "LocalConnectManager";
    /**
     * Key every instance uses to register with, and later unregister from, the queue receiver,
     * queue data source and config manager.
     */
    public static final String name = "MainActivity";

    private Disposable permissionDisposable;
    /**
     * Replaced in onCreate by the saved config, or by a fresh default when loading returns null.
     */
    private TVConfig tvConfig = new TVConfig();

    private UpdateCallBack updateCallBack;

    /**
     * Static so the single voice callback reaches the most recently created board; weak so the
     * static field does not keep a destroyed activity in memory.
     */
    private static WeakReference<MainActivity> sVoiceActivity;
    /**
     * Created and registered only while null, so later boards reuse it instead of stacking more
     * callbacks on the call manager.
     */
    private static VoicePlayCallback sVoiceCallback;

    @Override
    protected int toolbarIndicatorId() {
        return R.drawable.icon_setting;
    }

    /**
     * Makes checkAppVersionInfo run once per instance even though onResume calls it on every
     * resume.
     */
    private boolean hasCheckAppVersion = false;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        tvConfig = tvConfig.loadFromFile(this);
        if (tvConfig == null) {
            tvConfig = new TVConfig();
        } else {
            tvConfig.setShopInfo(tvConfig.getShopInfo());
            tvConfig.setConnectType(tvConfig.getConnectType());
        }
        // The request is asynchronous; Bluetooth setup, the disconnected view and the toolbar
        // actions wait for the grant in hasPermission.
        requestWriteStorage();

        final MainActivity activity = this;
        addBtn.setText("+");
        addBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        addBtn.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp30));
        FocusabeUtil.setBtnFocusedBg(addBtn);
        // Each click changes the shared text size and then pushes the current lists again so the
        // views redraw at the new size.
        addBtn.setOnClickListener(v -> {
            TextSizeUtil.addSize();
            updateCurrentInfo();
        });

        minusBtn.setText("-");
        minusBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        minusBtn.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp30));
        FocusabeUtil.setBtnFocusedBg(minusBtn);
        minusBtn.setOnClickListener(v -> {
            TextSizeUtil.minus();
            updateCurrentInfo();
        });

        // A saved config with media is applied at once rather than waiting for the permission
        // grant.
        if (CollectionUtils.isNonEmpty(tvConfig.getMediaInfoList())) {
            tvConfig.setMediaInfoList(tvConfig.getMediaInfoList());
            checkUpdate();
        }

        // The stored flag defaults to true; the button label always names the action a click will
        // take.
        boolean enableBg = SpUtil.getBoolean(getActivity(), "enableBlur", true);
        updateBlurBtn(enableBg);

        closeBlurBtn.setOnClickListener(v -> {
            boolean needBlurBg = SpUtil.getBoolean(getActivity(), "enableBlur", true);
            SpUtil.putBoolean(getActivity(), "enableBlur", !needBlurBg);
            updateBlurBtn(!needBlurBg);
        });

        sVoiceActivity = new WeakReference<>(this);
        if (sVoiceCallback == null) {
            sVoiceCallback = createVoiceCallback();
            HoraiCallManager.getInstance().addCallBack(sVoiceCallback);
        }
        // Defaults to false; the label names the engine a click switches to, and the choice only
        // takes effect after a restart or a new playback, as the toast says.
        boolean useTexturePlayer = SpUtil.getBoolean(getActivity(), "texturePlayer", false);
        if (useTexturePlayer) {
            changePlayer.setText("切换surfaceView播放引擎");

        } else {
            changePlayer.setText("切换textureView播放引擎");
        }

        changePlayer.setOnClickListener(v -> {
            boolean isSelectorPlayer = SpUtil.getBoolean(getActivity(), "texturePlayer", false);
            SpUtil.putBoolean(getActivity(), "texturePlayer", !isSelectorPlayer);
            if (isSelectorPlayer) {
                changePlayer.setText("切换textureView播放引擎");
            } else {
                changePlayer.setText("切换surfaceView播放引擎");
            }
            activity.showToast("播放引擎已切换，重启APP或重新开始播放生效");
        });
        FocusabeUtil.setBtnFocusedBg(closeBlurBtn);
        FocusabeUtil.setBtnFocusedBg(changePlayer);

        //队列数据
        QueueDataReceiver.getInstance().registerActionReceiver(name, this);
        // Any queue data change reruns checkUpdate so media and queue visibility follow the new
        // data.
        QueueDataSource.getInstance().registerListener(name, () -> activity.checkUpdate());

        //配置数据
        TVConfigManager.getInstance().init();
        // Config changes redraw the board; a template change leaves this board for the Flutter
        // screen.
        TVConfigManager.getInstance().registerListener(name, new OnConfigUpdateListener() {
            @Override
            public void onUpdateConfig() {
                refreshView();
            }

            @Override
            public void onUpdateMedia() {

            }

            @Override
            public void onUpdateTemplate() {
                // When Flutter is banned the template change is ignored and this board stays.
                if (TVConfigManager.getInstance().isBanFlutter()) return;
                Intent intent = new Intent(MainActivity.this, FlutterMainActivity.class);
                startActivity(intent);
                // Finishing means back does not return here, and onDestroy then drops this board's
                // registrations.
                finish();
            }
        });

        // Makes the TV discoverable over Bluetooth so a local device can connect.
        LocalConnectManager.getInstance().openBleBeDisCover(this);

        Logan.w("MainActivity onCreateView", 2);
    }

    /**
     * Reads both lists on the calling thread and posts the view updates to the main looper, so it
     * can be called from any thread. The called numbers go to queueView first, then the waiting
     * list to queueView and mediaLoopView; an exception in an earlier call skips the later ones
     * and is only printed.
     */
    private void updateCurrentInfo() {
        List currentQueueList = QueueDataSource.getInstance().getQueueItemList();
        List calledQueueList = QueueDataSource.getInstance().getCallingInfo();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                queueView.updateCurrentCallNumberList(calledQueueList);
                queueView.updateCurrentNumberList(currentQueueList);
                mediaLoopView.updateCurrentNumberList(currentQueueList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreateView() {
    }

    @Override
    protected void onResume() {
        // Density is reapplied before super.onResume so views measured on resume use the adapted
        // scale.
        AutoSize.autoConvertDensityOfGlobal(this);
        super.onResume();
        LX.pv("main");
        if (mediaLoopView != null) mediaLoopView.onResume();
        updateCurrentInfo();
        // Only the first resume of this instance actually checks, because of hasCheckAppVersion.
        checkAppVersionInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaLoopView != null) mediaLoopView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mediaLoopView != null) mediaLoopView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a late grant from calling hasPermission on a destroyed activity.
        if (permissionDisposable != null && !permissionDisposable.isDisposed()) {
            permissionDisposable.dispose();
        }
        if (updateCallBack != null) {
            // Releases the updater callback created in checkAppVersionInfo.
            updateCallBack.onDestory();
        }
        // Only the board still held by the shared reference clears it; an older board destroyed
        // later leaves the newer one's reference untouched.
        if (sVoiceActivity != null && sVoiceActivity.get() == this) {
            sVoiceActivity.clear();
            // The newest board leaves the shared sources, so a later update neither refreshes its
            // views nor opens another board from it. An older board's keys already belong to
            // the newest one.
            QueueDataReceiver.getInstance().unregisterActionReceiver(name);
            QueueDataSource.getInstance().unregisterListener(name);
            TVConfigManager.getInstance().unregisterListener(name);
        }
        // Called whether or not this was the newest board, so each board releases its own media
        // player view.
        mediaLoopView.onDestroy();
    }

    /**
     * Static so the anonymous callback holds no activity; it looks up the current board through
     * the weak reference on every event and does nothing if it is gone.
     */
    private static VoicePlayCallback createVoiceCallback() {
        return new VoicePlayCallback() {

            @Override
            public void onPlayStart(String path) {
                MainActivity activity = sVoiceActivity == null ? null : sVoiceActivity.get();
                // Mutes the looping media while a call voice plays; onPlayEnd turns the volume
                // back on.
                if (activity != null && activity.mediaLoopView != null) activity.mediaLoopView.closeVolume();
            }

            @Override
            public void onPlayEnd(String path) {
                MainActivity activity = sVoiceActivity == null ? null : sVoiceActivity.get();
                if (activity != null && activity.mediaLoopView != null) activity.mediaLoopView.openVolume();
            }

            @Override
            public void onPlayError(PlayErrorInfo errorInfo, String path) {
            }
        };
    }

    /**
     * With blur on the label offers turning it off, and with blur off it offers turning it on.
     */
    private void updateBlurBtn(boolean needBlurBg) {
        if (needBlurBg) {
            closeBlurBtn.setText("关闭背景虚化");
        } else {
            closeBlurBtn.setText("打开背景虚化");
        }
    }

    /**
     * Runs only after the combined permission grant. The Bluetooth name is set only if the enable
     * check passes; the version text then toggles the hidden debug buttons, and the left text,
     * navigation icon and toolbar all open the playlist screen.
     */
    private void hasPermission() {
        BluetoothUtils.setBluetoothEnable();
        if (BluetoothUtils.isBluetoothEnable()) {
            BluetoothUtils.setBluetoothName("Acme排队 TV");
        }
        checkUpdate();

        showNoConnectionView();

        setRightTv(Environment.versionName(), v -> showOrHideBtn());
        setLeftTv("播放设置", v -> go2Playlist());
        toolbar.setNavigationOnClickListener(v -> go2Playlist());
        toolbar.setOnClickListener(v -> go2Playlist());
    }

    private void checkAppVersionInfo() {
        if (hasCheckAppVersion) return;
        final MainActivity activity = this;
        // Kept in a field so onDestroy can release it and the upgrade button can reuse it for the
        // same updater.
        updateCallBack = new UpdateCallBack(getActivity(), hasUpdate -> {
            if (hasUpdate) {
                activity.manageBtn.setText("升级");
                activity.manageBtn.setVisibility(View.VISIBLE);
                FocusabeUtil.setBtnFocusedBg(activity.manageBtn);
                activity.manageBtn.setOnClickListener(v -> {
                    try {
                        EvaAppUpdater.update(activity.getActivity(), activity.updateCallBack);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                activity.manageBtn.setVisibility(View.GONE);
            }
        });
        EvaAppUpdater.update(getActivity(), updateCallBack);
        // Set after starting the check rather than on its result, so a failed check is not retried
        // by this instance.
        hasCheckAppVersion = true;
    }

    private void showOrHideBtn() {
        // Visibility is judged by the + and - buttons only: if either is visible, all four buttons
        // are hidden.
        if (addBtn.getVisibility() != View.VISIBLE && minusBtn.getVisibility() != View.VISIBLE) {
            addBtn.setVisibility(View.VISIBLE);
            minusBtn.setVisibility(View.VISIBLE);
            closeBlurBtn.setVisibility(View.VISIBLE);
            changePlayer.setVisibility(View.VISIBLE);
        } else {
            addBtn.setVisibility(View.GONE);
            minusBtn.setVisibility(View.GONE);
            closeBlurBtn.setVisibility(View.GONE);
            changePlayer.setVisibility(View.GONE);
        }
    }

    private void go2Playlist() {
        Intent intent = new Intent(MainActivity.this, PlayListActivity.class);
        startActivity(intent);
        // Zero animations make the playlist screen appear without a transition.
        overridePendingTransition(0, 0);
    }

    private void requestWriteStorage() {
        final MainActivity activity = this;
        RxPermissions permissions = new RxPermissions(this);
        // requestEachCombined emits one result that is granted only if all three permissions are
        // granted; the denied branches do nothing, so the board then stays without Bluetooth setup
        // or toolbar actions.
        permissionDisposable = permissions.requestEachCombined("android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.BLUETOOTH").subscribe(permission -> { // will emit 1 Permission object
            if (permission.granted) {
                // All permissions are granted !
                activity.hasPermission();
            } else if (permission.shouldShowRequestPermissionRationale) {
                // At least one denied permission without ask never again
            } else {
                // At least one denied permission with ask never again
            }
        });
    }

    private void showNoConnectionView() {
        // Clears the current queue and the static last media and voice so stale shop data is not
        // shown after a disconnect.
        tvConfig.queueInfo = null;
        if (TVConfig.lastMedias != null) TVConfig.lastMedias = null;
        TVConfig.lastVoice = null;
        setToolBarTitle(getResources().getString(R.string.meituan_queue));

        // Two layouts: if the media loop is visible and playing it keeps playing with a reconnect
        // banner, otherwise the full no-connection view replaces the media and queue.
        boolean showSmallMediaLoop = mediaLoopView.getVisibility() == View.VISIBLE && mediaLoopView.isMediaLooping();
        if (showSmallMediaLoop) {
            mediaLoopView.setSmallQueueViewGone();
            bottomFlowView.setVisibility(View.VISIBLE);
            String ip = null;
            // A failed IP lookup leaves ip null, and the IP part of the banner is then left out.
            try {
                ip = CommonUtils.getLocalIp(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String ipText = "";
            if (!TextUtils.isEmpty(ip)) {
                ipText = CommonUtils.getHighLightText("IP：", ip, "", getResources().getColor(R.color.textIp)).toString();
            }

            String bluetoothText = "";
            if (BluetoothUtils.isBluetoothEnable()) {
                bluetoothText = CommonUtils.getHighLightText("  或蓝牙：", BluetoothUtils.getLocalBluetoothName(), "", getResources().getColor(R.color.textIp)).toString();
            }

            // For example, with both parts present the banner reads the reconnect text, then "IP："
            // with the address, then "  或蓝牙：" with the Bluetooth name.
            bottomFlowView.show("电视已断开连接，请重新连接" + ipText + bluetoothText);

        } else {
            mediaLoopView.setVisibility(View.GONE);
            noConnectionView.setVisibility(View.VISIBLE);
            queueView.setVisibility(View.GONE);
            noConnectionView.updateIp();
            bottomFlowView.setVisibility(View.GONE);
        }
    }

    /**
     * refreshView ends in checkUpdate, which decides again whether the queue view is visible.
     */
    private void hideNoConnectionView() {
        noConnectionView.setVisibility(View.GONE);
        refreshView();
    }


    /**
     * The banner is hidden when there is no tip or the tip text is empty; the tip font size is
     * applied in both cases.
     */
    private void updateTips() {
        if (tvConfig == null) return;
        if (tvConfig.getTip() == null || TextUtils.isEmpty(tvConfig.getTip().getTips())) {
            bottomFlowView.setVisibility(View.GONE);
        } else {
            bottomFlowView.setVisibility(View.VISIBLE);
            bottomFlowView.show(tvConfig.getTip().getTips());
        }
        bottomFlowView.setFontSize(tvConfig.tipFontSize);
    }

    private void refreshView() {
        // Font size comes from the manager's config but orientation from the local tvConfig. For
        // example a table font size of 80 gives setTextSize(30) after the 50 offset.
        int fontSize = TVConfigManager.getInstance().getTvConfig().getTableFontSize();
        TextSizeUtil.setTextSize(fontSize - 50);
        updateTips();
        if (tvConfig != null && tvConfig.getConfig() != null) {
            int orientation = tvConfig.getConfig().getOrientation();
            BaseCommonUtils.trySetScreenOrientation(this, orientation);
        }
        checkUpdate();
    }

    private void checkUpdate() {
        final MainActivity activity = this;
        // mediaLoopView applies tvConfig and answers whether the queue list should show; the
        // current lists are then pushed so the visible views are filled.
        mediaLoopView.updateConfig(this, tvConfig, queueViewVisibility -> {
            activity.queueView.setVisibility(queueViewVisibility ? View.VISIBLE : View.GONE);
            activity.updateCurrentInfo();
        });
    }

    @Override
    public void onBackPressed() {
        // Saves the shared info and the config to file; any failure here is swallowed so back
        // still exits.
        try {
            TVConfig.saveInfo();
            tvConfig.save2File(this);
            mediaLoopView.onBackPressed();
        } catch (Exception e) {
        }
        super.onBackPressed();
        // Ends the whole process after the activity finishes, so back closes the app instead of
        // leaving it in the background.
        System.exit(0);
    }

    @Override
    public void onConnect(final ShopInfo shopInfo) {
        TVNovaLogUtil.i(getClass(), "shopInfo connected", "code_start_connect : " + shopInfo);
        setToolBarTitle(shopInfo.shopName);
        hideNoConnectionView();

        HashMap<String, Object> valueMap = new HashMap<>();
        valueMap.put("poi_id", shopInfo.shopId);
        LX.mv(this, "main", "b_order_b_7b4nkccy_mv", valueMap);
    }

    @Override
    public void onChangeConnect(int type) {
    }

    @Override
    public void onDisConnect() {

        showNoConnectionView();
    }

    /**
     * 仅在小米TV需要时修复恢复状态时的崩溃
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only on devices the util flags: the class loader is set before restoring, and if either
        // step throws the error is logged and restoration is skipped instead of crashing.
        if (OnlineCrashFixUtil.INSTANCE.isNeedFixXiaoMiTVRestoreOnlineCrash()) {
            try {
                DebugLogUtilsKt.debugLog(this.getClass(), "tag_fix_save_state_online_crash", "修复小米TVviewPager-saveState崩溃, onRestore时.");
                fixRestoreStateOnlineCrash(savedInstanceState);
                super.onRestoreInstanceState(savedInstanceState);
            } catch (Exception e) {
                DebugLogUtilsKt.errorLog(this.getClass(), "tag_fix_save_state_online_crash", "flutterActivity -> onRestore -> fix online crash. [message]: " + e.getMessage(), true);
            }
        } else {
            super.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * 恢复前为Bundle设置当前ClassLoader
     */
    private void fixRestoreStateOnlineCrash(Bundle savedInstanceState) {
        // A null bundle is skipped; the flag is checked again so this method stays correct if
        // called on its own.
        if (savedInstanceState != null && OnlineCrashFixUtil.INSTANCE.isNeedFixXiaoMiTVRestoreOnlineCrash()) {
            savedInstanceState.setClassLoader(this.getClassLoader());
        }
    }

}
