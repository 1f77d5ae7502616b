/*
 * Shows a QR code, optionally under a title. The layout is landscape or portrait depending on the
 * orientation reported at construction. All three constructors share the same setup, and callers
 * then pass the content to encode through either showQrcode overload.
 */
package com.dianping.horaitv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.horaitv.R;
import com.dianping.horaitv.horaibase.utils.BaseCommonUtils;
import com.dianping.horaitv.utils.PrintUtils;

public class ShowQrcodeView extends RelativeLayout {

    private ImageView qrCodeView;

    private TextView titleView;

    public ShowQrcodeView(Context context) {
        super(context);
        initView(context);
    }

    public ShowQrcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShowQrcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        // Orientation is read only here, so a later rotation does not swap the layout of an
        // existing view.
        int layoutResId = BaseCommonUtils.isLandScape()? R.layout.show_qrcode_layout: R.layout.show_qrcode_layout_portrait;

        LayoutInflater.from(context).inflate(layoutResId, this);

        qrCodeView = findViewById(R.id.qrCode);
        titleView = findViewById(R.id.title);
    }

    public void showQrcode(String qrContent) {
        Bitmap qrCode = PrintUtils.createQRImage(qrContent, 400, 400, 0);
        qrCodeView.setImageBitmap(qrCode);
    }

    /**
     * Same as the single-argument form, but also sets the title text; the other overload leaves
     * the title as inflated.
     */
    public void showQrcode(String title, String qrContent) {
        titleView.setText(title);

        Bitmap qrCode = PrintUtils.createQRImage(qrContent, 400, 400, 0);
        qrCodeView.setImageBitmap(qrCode);
    }
}
