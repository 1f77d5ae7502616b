/*
 * Lists MediaInfo items as 4:3 tiles for choosing media, sized from the screen width and loaded
 * with Glide. Items can take focus by remote or by touch. Gaining focus highlights and enlarges a
 * tile and reports the item to the touch listener, while a click reports it to the click listener.
 * Callers set the list and both listeners, then notify the adapter; releaseHandler clears pending
 * work on the main-thread handler.
 */
package com.dianping.horaitv.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.dianping.horaitv.R;
import com.dianping.horaitv.horaibase.utils.BaseCommonUtils;
import com.dianping.horaitv.model.MediaInfo;
import com.dianping.horaitv.utils.ScreenUtils;
import com.dianping.util.CollectionUtils;

import java.util.List;

/**
 * 资源选择列表界面的适配器
 *
 */
public class PreScanAdapter extends RecyclerView.Adapter<PreScanAdapter.PreScanViewHolder> {

    private OnItemClickListener onItemClickListener;

    private OnItemTouchListener onItemTouchListener;

    private Handler handler = new Handler(Looper.getMainLooper());

    private List<MediaInfo> mediaInfos;

    @NonNull
    @Override
    public PreScanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prescan_list, parent, false);

        return new PreScanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PreScanViewHolder preScanViewHolder, final int position) {
        // Binding is skipped when the list is null or empty.
        if (!CollectionUtils.isNonEmpty(mediaInfos)) {
            return;
        }
        int screenWidth = ScreenUtils.getScreenWidth(preScanViewHolder.itemView.getContext());
        final MediaInfo mediaInfo = mediaInfos.get(position);
        preScanViewHolder.sourceName.setText(mediaInfo.getDisplayName());
        //设置item的宽高
        final int newScale = buildNewScale(preScanViewHolder.itemView.getContext(), screenWidth, mediaInfo);
        preScanViewHolder.sourceCover.getLayoutParams().width = newScale;
        // Height is three quarters of the width, with the integer division done first: a width of
        // 346 gives 346 / 4 = 86, times 3 = 258.
        preScanViewHolder.sourceCover.getLayoutParams().height = newScale / 4 * 3;
        preScanViewHolder.sourceView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        preScanViewHolder.itemView.setFocusable(true);
        preScanViewHolder.itemView.setFocusableInTouchMode(true);
        // Both listeners must be set before items can be clicked or focused, since these lambdas
        // call them without a null check.
        preScanViewHolder.itemView.setOnClickListener(view -> onItemClickListener.onItemClick(mediaInfo, position));
        loadCover(preScanViewHolder, mediaInfo, newScale);

        // Gaining focus shows the add label, makes the cover fully opaque with a green rounded
        // frame, scales the tile to 1.18 over 300 ms and reports the item. Losing focus hides the
        // label, drops the cover to half opacity, removes the frame and scales back to normal.
        preScanViewHolder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                preScanViewHolder.sourceAdd.setVisibility(View.VISIBLE);
                preScanViewHolder.sourceView.setAlpha(1f);
                preScanViewHolder.sourceCover.setBackgroundDrawable(
                        preScanViewHolder.itemView.getContext().getResources().getDrawable(R.drawable.shape_round_green_transpant_3dp));
                preScanViewHolder.itemView.animate().scaleX(1.18f).scaleY(1.18f).setDuration(300).start();
                onItemTouchListener.onItemTouch(mediaInfo, position);
            } else {
                preScanViewHolder.sourceAdd.setVisibility(View.GONE);
                preScanViewHolder.sourceView.setAlpha(0.5f);
                preScanViewHolder.sourceCover.setBackgroundDrawable(null);
                preScanViewHolder.itemView.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
            }
        });
    }

    /**
     * Returns one fifth of the width left after a 20 dp margin and a gap term. Selected items
     * subtract 14 dp × 6 in landscape or 18 dp × 2 in portrait; other items subtract 28 dp × 6 or
     * 38 dp × 2, each dp value truncated to pixels first. At one pixel per dp on a 1920-wide
     * landscape screen, an unselected item gives (1920 - 20 - 168) / 5 = 346 and a selected one
     * gives (1920 - 20 - 84) / 5 = 363.
     */
    private int buildNewScale(@NonNull Context context, int screenWidth, MediaInfo mediaInfo) {
        final int margin = (int) ScreenUtils.convertDpToPixel(20, context);
        return (screenWidth - margin
                -
                (mediaInfo.isSelected() ? (int) ScreenUtils.convertDpToPixel(BaseCommonUtils.isLandScape() ? 14 : 18, context)
                        * (!BaseCommonUtils.isLandScape() ? 2 : 6) :
                        (int) ScreenUtils.convertDpToPixel(BaseCommonUtils.isLandScape() ? 28 : 38, context)
                                * (!BaseCommonUtils.isLandScape() ? 2 : 6))) / 5;
    }

    @Override
    public int getItemCount() {
        return mediaInfos == null ? 0 : mediaInfos.size();
    }

    private void loadCover(@NonNull PreScanViewHolder preScanViewHolder, MediaInfo mediaInfo, int newScale) {
        // type 1: video, cover taken from a frame
        if (mediaInfo.getType() == 1) {
            // Decodes a single frame 3000 microseconds into the video as a bitmap, fitted into a
            // newScale square.
            Glide.with(preScanViewHolder.itemView.getContext())
                    .asBitmap()
                    .load(mediaInfo.getPath())
                    .override(newScale, newScale)
                    .frame(3000)
                    .fitCenter()
                    .into(preScanViewHolder.sourceView);

        // type 2: image
        } else if (mediaInfo.getType() == 2) {
            // GIF paths load as animated GIFs, and other images load as bitmaps with a 1000 ms
            // cross-fade. Types other than 1 and 2 load nothing, so the view keeps whatever it
            // showed before.
            if (mediaInfo.getPath().endsWith(".gif")) {
                Glide.with(preScanViewHolder.itemView.getContext())
                        .asGif()
                        .load(mediaInfo.getPath())
                        .override(newScale, newScale)
                        .fitCenter()
                        .placeholder(R.drawable.icon_img_normal)
                        .error(R.drawable.no_connection)
                        .into(preScanViewHolder.sourceView);
            } else {
                Glide.with(preScanViewHolder.itemView.getContext())
                        .asBitmap()
                        .load(mediaInfo.getPath())
                        .override(newScale, newScale)
                        .fitCenter()
                        .transition(BitmapTransitionOptions.withCrossFade(1000))
                        .placeholder(R.drawable.icon_img_normal)
                        .error(R.drawable.no_connection)
                        .into(preScanViewHolder.sourceView);
            }
        }
    }

    /**
     * Only replaces the list reference; the RecyclerView is not notified, so the caller has to
     * notify it for changes to appear.
     */
    public void setMediaInfos(List<MediaInfo> mediaInfos) {
        this.mediaInfos = mediaInfos;
    }

    static class PreScanViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.sourceCover)
        FrameLayout sourceCover;
        @BindView(R.id.sourceView)
        ImageView sourceView;
        @BindView(R.id.sourceName)
        TextView sourceName;
        @BindView(R.id.sourceAdd)
        TextView sourceAdd;

        PreScanViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Removes every pending callback and message on the main-thread handler, since a null token
     * matches all of them.
     */
    public void releaseHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemTouchListener(OnItemTouchListener onItemTouchListener) {
        this.onItemTouchListener = onItemTouchListener;
    }
}
