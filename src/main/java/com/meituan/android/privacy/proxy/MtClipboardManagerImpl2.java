/*
 * Wraps the Android system clipboard so that every read, write, clear and query first passes the
 * apiEnable gate, using the caller tag and an access point id for that operation. Writes update
 * the MtClipboardCache before calling the system clipboard. Clip and text reads go through the
 * cache, which calls back into the system clipboard through a dirty callback. A missing system
 * service or a failed gate gives a silent no-op or a fallback value (null, false or an empty
 * string). Exceptions from the system clipboard calls are swallowed the same way.
 */
package com.meituan.android.privacy.proxy;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.meituan.android.privacy.impl.LifeCycleMonitor;
import com.meituan.android.privacy.interfaces.MtClipboardManager2;
import com.meituan.android.privacy.interfaces.config.PrivacyPolicyManager;

/**
 * 剪贴板访问先校验前台、权限与隐私策略，读写经过缓存
 */

public class MtClipboardManagerImpl2 implements MtClipboardManager2 {


    /**
     * Stays null if the context is null or getSystemService throws, and each method checks it
     * first and returns its fallback value.
     */
    private ClipboardManager clipboardManager;

    /**
     * Comes from getInstance, so the cached clip lives outside this object rather than in a
     * per-instance field.
     */
    private MtClipboardCache cache = MtClipboardCache.getInstance();

    @MainThread
    public MtClipboardManagerImpl2(Context context) {
        if(context != null) {
            try {
                clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            } catch (Throwable throwable){
                throwable.printStackTrace();
            }
        }
    }


    @Override
    public void setPrimaryClip(String who, @NonNull ClipData clip) {
        if(clipboardManager == null){
            return;
        }
        if(!apiEnable(who, "clpb.setPrimClip")) {
            return;
        }
        // The cache is written before the system call, so if setPrimaryClip throws, the cache
        // still holds the new clip while the system clipboard may not.
        cache.setClipData(clip);
        try {
            clipboardManager.setPrimaryClip(clip);
        } catch (Exception ignore){

        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.P)
    public void clearPrimaryClip(String who) {
        if(clipboardManager == null){
            return;
        }
        if(!apiEnable(who, "clpb.clearPrimClip")) {
            return;
        }
        // The cache is cleared before the platform call, for the same ordering reason as in
        // setPrimaryClip.
        cache.clear();
        try {
            // Despite the RequiresApi annotation, the version is still checked at runtime. Below
            // P, clearing is emulated by writing an empty plain-text clip with a null label.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                clipboardManager.clearPrimaryClip();
            } else {
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, ""));
            }
        } catch (Exception ignore){

        }
    }

    @Nullable
    @Override
    public ClipData getPrimaryClip(String who) {
        if(clipboardManager == null){
            return null;
        }
        // This uses the same access point id as getText, so the policy for reading text also
        // governs reading the full clip.
        if(!apiEnable(who, "clpb.getTxt")) {
            return null;
        }
        // The cache either returns its stored clip or calls whenDirty. A failed system read makes
        // the callback return null.
        return cache.getClipData(new MtClipboardCache.ContentDirtyCallback() {
            @Override
            public ClipData whenDirty() {
                try {
                    return clipboardManager.getPrimaryClip();
                } catch (Exception e){
                    return null;
                }
            }
        });
    }

    @Nullable
    @Override
    public ClipDescription getPrimaryClipDescription(String who) {
        if(clipboardManager == null){
            return null;
        }
        if(!apiEnable(who, "clpb.getPrimClipDescrip")) {
            return null;
        }
        return cache.getClipDescription(new MtClipboardCache.DescDirtyCallback() {
            @Override
            public ClipDescription whenDirty() {
                try {
                    return clipboardManager.getPrimaryClipDescription();
                } catch (Exception e){
                    return null;
                }
            }
        });
    }

    @Override
    public boolean hasPrimaryClip(String who) {
        if(clipboardManager == null){
            return false;
        }
        if(!apiEnable(who, "clpb.hasPrimClip")) {
            return false;
        }
        // Not cached, unlike the clip and description reads, so each call queries the system
        // clipboard directly.
        try {
            return clipboardManager.hasPrimaryClip();
        } catch (Exception e){
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public CharSequence getText(String who) {
        if(clipboardManager == null){
            // When access is blocked, this returns an empty string rather than null.
            return "";
        }
        if(!apiEnable(who, "clpb.getTxt")){
            return "";
        }
        return cache.getText(new MtClipboardCache.ContentDirtyCallback() {
            @Override
            public ClipData whenDirty() {
                try {
                    return clipboardManager.getPrimaryClip();
                } catch (Exception e){
                    return null;
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setText(String who, CharSequence text) {
        if(clipboardManager == null){
            return;
        }
        // This shares the access point id of setPrimaryClip, so one policy covers both kinds of
        // write.
        if(!apiEnable(who, "clpb.setPrimClip")) {
            return;
        }
        cache.setText(text);
        try {
            clipboardManager.setText(text);
        } catch (Exception ignore){

        }
    }

    @Override
    public boolean hasText(String who) {
        if(clipboardManager == null){
            return false;
        }
        if(!apiEnable(who, "clpb.hasText")) {
            return false;
        }
        try {
            return clipboardManager.hasText();
        } catch (Exception e){
            return false;
        }
    }

    /**
     * The checks run in order: foreground, then the Pasteboard permission, then the privacy policy
     * for this access point. The first failure returns false, so an app in the background is
     * refused without any permission or policy lookup.
     */
    private boolean apiEnable(String who, String accessPointId) {
        if(LifeCycleMonitor.isForeground() == false){
            return false;
        }
        //一次权限
        if(!PermissionHelper.hasPermission(who, new String[]{"Pasteboard"})){
            return false;
        }
        //二次隐私阀
        if(!PrivacyPolicyManager.getPolicy(who, "Pasteboard", accessPointId).isEnable()){
            return false;
        }
        return true;
    }
}
