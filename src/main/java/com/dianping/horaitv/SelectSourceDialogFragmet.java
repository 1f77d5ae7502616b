/*
 * Dialog that lets the user pick where new media comes from: a USB disk or the media library.
 * initView binds the two TextViews and styles each one by focus: a highlighted background and
 * white text while focused, no background and black text otherwise. It then focuses the
 * media-library option and, on a click, reports the choice to the listener before dismissing. The
 * binding made in initView is released in onDestroyView.
 */
package com.dianping.horaitv;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

public class SelectSourceDialogFragmet extends BaseDialogFragment {
    @BindView(R.id.uDiskSource)
    TextView uDiskSource;
    @BindView(R.id.mutiMediaSource)
    TextView mutiMediaSource;
    Unbinder unbinder;
    private OnItemClickListener onItemClickListener;

    /**
     * Implemented by PlayListActivity, which maps each choice to a MediaScanActivity scan type.
     */
    interface OnItemClickListener {
        void selectUdiskSource();

        void selectMutiMediaSource();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void initView(View rootView) {
        unbinder = ButterKnife.bind(this, rootView);
        uDiskSource.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                uDiskSource.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_disk_bg));
                uDiskSource.setTextColor(getResources().getColor(R.color.white));
            } else {
                uDiskSource.setBackgroundDrawable(null);
                uDiskSource.setTextColor(getResources().getColor(R.color.black));
            }
        });
        mutiMediaSource.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mutiMediaSource.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_media_bg));
                mutiMediaSource.setTextColor(getResources().getColor(R.color.white));
            } else {
                mutiMediaSource.setBackgroundDrawable(null);
                mutiMediaSource.setTextColor(getResources().getColor(R.color.black));
            }
        });
        // Initial focus lands on the media-library option, so confirming without moving focus
        // picks it.
        mutiMediaSource.requestFocus();
        mutiMediaSource.setOnClickListener(v -> {
            // The listener is optional; with none set, a click only closes the dialog.
            if (onItemClickListener != null) onItemClickListener.selectMutiMediaSource();
            dismiss();
        });
        uDiskSource.setOnClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.selectUdiskSource();
            dismiss();
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_select_source_layout;
    }
}
