/*
 * Blurs a bitmap in place with the RenderScript intrinsic blur and returns that same bitmap
 * object. A context and two allocations of the bitmap's type are created. The script reads the
 * input allocation and writes the output one, which is then copied back over the source pixels.
 * The finally block frees whatever was created, even when a step throws.
 */
package com.dianping.horaitv.utils.glide;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class RSBlur {
    @TargetApi(18)
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) throws
            RSRuntimeException {
        RenderScript rs = null;
        android.renderscript.Allocation input = null;
        android.renderscript.Allocation output = null;
        ScriptIntrinsicBlur blurScript = null;
        try {
            rs = RenderScript.create(context);
            rs.setMessageHandler(new RenderScript.RSMessageHandler());
            input = android.renderscript.Allocation
                    .createFromBitmap(rs, bitmap, android.renderscript.Allocation.MipmapControl.MIPMAP_NONE, android.renderscript.Allocation.USAGE_SCRIPT);
            // The output takes the input's type, so the copy back into the bitmap matches it in
            // size and element layout.
            output = android.renderscript.Allocation.createTyped(rs, input.getType());
            // U8_4 means four unsigned 8-bit channels per pixel, the layout of an ARGB_8888
            // bitmap.
            blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blurScript.setInput(input);
            // The intrinsic accepts a radius above 0 and up to 25; any other value makes setRadius
            // throw.
            blurScript.setRadius(radius);
            blurScript.forEach(output);
            output.copyTo(bitmap);
        } finally {
            if (rs != null) {
                // From API 23 every RenderScript context in the process is released, not only this
                // one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    RenderScript.releaseAllContexts();
                } else {
                    rs.destroy();
                }
            }
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (blurScript != null) {
                blurScript.destroy();
            }
        }
        return bitmap;
    }
}
