/*
 * Shows the instructions a viewer needs to link this TV when no connection exists yet. It inflates
 * a vertical, centered layout and binds its two text views through ButterKnife. It then fills them
 * with highlighted text built by CommonUtils.getHighLightText: the local IP steps, Bluetooth steps
 * when Bluetooth is enabled, and a pairing code from CloudTVManager. Bindings are renewed on
 * attach and cleared on detach, so the text views are non-null only while the view is bound.
 */
package com.dianping.horaitv.view;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dianping.horai.locallan.BluetoothUtils;
import com.dianping.horai.locallan.connect.LocalConnectManager;
import com.dianping.horaitv.R;
import com.dianping.horaitv.cloudtv.CloudTVManager;
import com.dianping.horaitv.utils.CommonUtils;

public class NoConnectionView extends LinearLayout {
    private Context context;

    @BindView(R.id.text_ip_info)
    TextView textIpInfo;

    @BindView(R.id.text_cloud_tv)
    TextView textCloudTV;

    private Unbinder unbinder;

    public NoConnectionView(Context context) {
        super(context);
        init(context);
    }

    public NoConnectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoConnectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        // Inflating with attachToRoot true makes the layout's children children of this
        // LinearLayout; this must happen before ButterKnife.bind, which looks them up by id.
        LayoutInflater.from(context).inflate(R.layout.view_no_connection, this, true);
        setOrientation(VERTICAL);

        unbinder = ButterKnife.bind(this);
        setGravity(Gravity.CENTER);

        // updateIp has to follow the bind because it writes into both bound text views.
        updateIp();
        LocalConnectManager.getInstance().setScanVisible();
    }

    public void updateIp() {
        String ip = null;
        // Any failure in the lookup leaves ip null, which the highlighted text shows as the " — —
        // " placeholder.
        try {
            ip = CommonUtils.getLocalIp(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Spannable ipInfoText =
                CommonUtils.getHighLightText("IP连接\n    第一步：连接同一网络：将排队机与排队TV连接至同一网络；如排队机使用的是移动网络，可开启热点后将排队TV连接至该热点\n    第二步：输入IP地址", ip == null ? " — — " : ip, " 并连接",
                        getResources().getColor(R.color.textIp));
        textIpInfo.setText(ipInfoText);

        if (BluetoothUtils.isBluetoothEnable()) {
            // The name is set before it is read back, so the highlighted Bluetooth name is the one
            // just assigned.
            BluetoothUtils.setBluetoothName("美团排队 TV");
            Spannable bluetoothText = CommonUtils.getHighLightText("\n蓝牙连接：在移动端\"美团排队\"中打开\"设置-连接美团排队TV版\"连接蓝牙设备：", BluetoothUtils.getLocalBluetoothName(), "", getResources().getColor(R.color.textIp));
            textIpInfo.append(bluetoothText);
        }

        Spannable ctvInfoText =
            CommonUtils.getHighLightText("配对码连接（推荐）：将美团排队TV联网，输入以下配对码进行连接：", CloudTVManager.INSTANCE.getShortTVUUID(), "", getResources().getColor(R.color.textIp));
        textCloudTV.setText(ctvInfoText);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebinding restores the fields that unbind cleared on an earlier detach, so updateIp
        // works again after the view is reattached.
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this the text view fields are null until the next attach, so updateIp must only be
        // called while the view is attached.
        unbinder.unbind();
    }
}
