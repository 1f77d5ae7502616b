/*
 * Base frame for template screens built from a JSON config string. The constructor parses the
 * string once, puts a full-size LinearLayout inside the frame, adds an optional background image
 * beneath it, and then calls the subclass's init. Subclasses read their parts of the config
 * through getQueueViewConfig and getMediaLoopViewData, and place children through
 * addLinearLayoutChildView and setOrientation. A subclass may also set mediaLoopViewFactory so
 * that updatePlayList can refresh the media list.
 */
package com.dianping.horaitv.fragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.dianping.horaitv.TvApplication;
import com.dianping.horaitv.view.platform.MediaLoopViewFactory;
import com.dianping.networklog.Logan;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class NativeTemplateLayout extends FrameLayout {
    /**
     * Left null unless a subclass's init assigns it; updatePlayList skips the refresh while it is
     * null.
     */
    protected MediaLoopViewFactory mediaLoopViewFactory;

    public NativeTemplateLayout(Context context) {
        this(context, null);
    }

    public NativeTemplateLayout(Context context, @Nullable String data) {
        super(context);
        this.data = data;
        linearLayout = new LinearLayout(context);
        addView(linearLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Invalid JSON is logged and leaves jsonObject null, which makes every getter below return
        // null and skips the background.
        try {
            jsonObject = new JSONObject(data);
        } catch (Exception e) {
            Logan.w("json 解析异常: " + data, 3);
        }
        setViewBackground();
        // init runs inside this superclass constructor, before any subclass constructor body or
        // field initializer, so it can only rely on state set above.
        init();
    }

    abstract public void init();

    @Nullable
    public String getQueueViewConfig() {
        if (jsonObject == null) {
            return null;
        }
        try {
            if (!jsonObject.has("queue")) {
                return null;
            }
            return jsonObject.getJSONObject("queue").toString();
        } catch (Exception e) {
            Logan.w("获取排队配置异常" + ",配置数据: " + data, 3);
        }
        return null;
    }

    @Nullable
    public String getMediaLoopViewData() {
        if (jsonObject == null) {
            return null;
        }
        try {
            if (!jsonObject.has("contentList")) {
                return null;
            }
            JSONArray contentList = jsonObject.getJSONArray("contentList");
            if (contentList.length() > 0) {
                JSONObject elementContent = contentList.getJSONObject(0);
                // Only the first entry counts, and only when its type is 1. For example,
                // [{"type":1,"content":{}}] yields "{}", while a first entry of type 2 yields
                // null.
                if (elementContent.has("content") && elementContent.optInt("type", -1) == 1) {
                    return elementContent.getJSONObject("content").toString();
                }
            }
        } catch (Exception e) {
            Logan.w("获取素材列表异常" + ",配置数据: " + data, 3);
        }
        return null;
    }

    protected void addLinearLayoutChildView(View view, LinearLayout.LayoutParams params) {
        linearLayout.addView(view, params);
    }

    protected void setOrientation(int orientation) {
        linearLayout.setOrientation(orientation);
    }

    private void setViewBackground() {
        if (jsonObject == null) {
            return;
        }
        try {
            String backgroundUrl = jsonObject.optString("backgroundUrl", "");
            if (TextUtils.isEmpty(backgroundUrl)) {
                return;
            }
            ImageView imageView = new ImageView(getContext());
            Glide.with(TvApplication.instance()).asBitmap()
                    .load(backgroundUrl)
                    .centerCrop()
                    .transition(BitmapTransitionOptions.withCrossFade(1000))
                    .into(imageView);
            // Index 0 puts the image below the LinearLayout added in the constructor, so it shows
            // as the backdrop.
            addView(imageView, 0);
        } catch (Exception ignore) {

        }
    }

    /**
     * 刷新列表
     */
    public void updatePlayList() {
        if (mediaLoopViewFactory != null) {
            mediaLoopViewFactory.updateMediaList();
        }
    }

    @NonNull
    private final LinearLayout linearLayout;

    @Nullable
    private final String data;

    @Nullable
    private JSONObject jsonObject;
}
