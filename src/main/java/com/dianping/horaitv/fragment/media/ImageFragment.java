/*
 * Shows a locally stored image item, optionally with a blurred copy of the same picture behind it.
 * fetchData and onResume both call loadImage(), which checks lifecycle and item type and builds a
 * File from the MediaInfo path. It then posts to the view whether to fill the backdrop via
 * Utils.needBlurBg, and loads the picture itself. The backdrop is blurred from GIFs directly or
 * from a Luban-compressed copy of other images, with a static drawable as the fallback. A blur
 * failure writes false to the enableBlur preference, which turns blurring off for later calls.
 */
package com.dianping.horaitv.fragment.media;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.dianping.horaitv.R;
import com.dianping.horaitv.TvApplication;
import com.dianping.horaitv.fragment.loopdish.BaseRecommandFragment;
import com.dianping.horaitv.model.DPLoopItem;
import com.dianping.horaitv.model.MediaInfo;
import com.dianping.horaitv.utils.SpUtil;
import com.dianping.horaitv.utils.glide.SupportRSBlurTransformation;
import com.dianping.horaitv.utils.glide.Utils;
import com.sankuai.common.utils.NetWorkUtils;

import java.io.File;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ImageFragment extends BaseRecommandFragment {
    @BindView(R.id.imageView)
    ImageView imageView;

    @BindView(R.id.imageBlur)
    ImageView imageBlur;

    Unbinder unbinder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void fetchData() {
        if (dpLoopItem == null){
            return;
        }
        if (getContext() == null){
            return;
        }
        loadImage();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadImage();
    }

    private void loadImage() {
        if (getActivity() == null || !isAdded() || getActivity().isFinishing()) {
            return;
        }
        if (dpLoopItem == null){
            return;
        }
        // Only TYPE_MEDIAINFO items are shown; any other type leaves both image views untouched.
        if (dpLoopItem.type != DPLoopItem.TYPE_MEDIAINFO) {
            return;
        }
        MediaPlayerStatusManager.getInstance().setVideoPlayer(null);
        MediaInfo mediaInfo = dpLoopItem.getMediaInfo();

        final File file = new File(mediaInfo.getPath());

        // Both sizes are zero before the first layout, so a measure pass is forced before the
        // posted code below reads the view.
        if (imageView.getMeasuredWidth() == 0 && imageView.getMeasuredHeight() == 0) {
            imageView.measure(-1, -1);
        }

        try {
            // Posting defers the blur decision and the load to the view's message queue, behind
            // its pending layout work.
            imageView.post(() -> {
                if (Utils.needBlurBg(file, imageView)) {
                    loadBlur(file);
                }
                loadImage(file);
            });
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }

    }

    private void loadBlur(File file) {
        try {
            // Blurring requires API 24 (N) or newer and the enableBlur flag, which reads true
            // until a failure stores false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && SpUtil.getBoolean(getActivity(), "enableBlur", true)) {
                if (getContext() == null){
                    return;
                }
                // GIFs are blurred from the original file. Other formats go through Luban first,
                // which leaves files under 100 KB uncompressed, and only an existing result file
                // is blurred.
                if (file.getAbsolutePath().endsWith(".gif")) {
                    blur(file);

                } else {
                    Luban.with(getActivity())
                            .load(file)
                            .ignoreBy(100)
                            .filter(path -> !TextUtils.isEmpty(path))
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(File smallFile) {
                                    if (smallFile != null && smallFile.exists()) {
                                        blur(smallFile);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                }
                            }).launch();
                }

            }else {
                // Older devices, or a disabled flag, get the plain icon_bg backdrop instead.
                imageBlur.setImageDrawable(getResources().getDrawable(R.drawable.icon_bg));
            }
        } catch (Throwable throwable) {
            SpUtil.putBoolean(getActivity(), "enableBlur", false);
            throwable.printStackTrace();
        }

    }


    private void blur(File file) {
        try {
            // Decoding as RGB_565 uses two bytes per pixel instead of four. centerCrop makes the
            // blur fill the backdrop, and Glide.with(this) ties the request to this fragment's
            // lifecycle.
            Glide.with(this)
                    .asBitmap()
                    .load(file)
                    .centerCrop()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .transform(new SupportRSBlurTransformation(25, 2))
                    .transition(new BitmapTransitionOptions().crossFade(1000))
                    .into(imageBlur);
        } catch (Throwable throwable) {
            SpUtil.putBoolean(getActivity(), "enableBlur", false);
            System.gc();
        }
    }

    private void loadImage(File file) {
        try {
            // A missing network only raises a short toast; the local file is still loaded.
            if (!NetWorkUtils.isNetworkConnected(TvApplication.instance())) {
                Toast.makeText(getActivity(), "网络连接异常，请检查网络设置", Toast.LENGTH_SHORT).show();
            }

            if (imageView == null) {
                return;
            }
            // The context check inside the posted task drops the load if the fragment was detached
            // before it ran.
            imageView.post(()->{
                if (getContext() == null){
                    return;
                }
                // GIFs load through asGif so they animate; other files load as a still bitmap with
                // a one-second cross-fade. Both use centerInside to keep the whole picture visible
                // and show icon_img_normal on error. The bitmap request is bound to the
                // application rather than the fragment.
                if (file.getAbsolutePath().endsWith(".gif")) {
                    Glide.with(this)
                            .asGif()
                            .load(file)
                            .centerInside()
                            .error(R.drawable.icon_img_normal)
                            .into(imageView);
                } else {
                    Glide.with(TvApplication.instance())
                            .asBitmap()
                            .load(file)
                            .centerInside()
                            .transition(new BitmapTransitionOptions().crossFade(1000))
                            .error(R.drawable.icon_img_normal)
                            .into(imageView);
                }
            });

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
