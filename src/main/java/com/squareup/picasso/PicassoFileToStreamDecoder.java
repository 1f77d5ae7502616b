/*
 * Decodes a File into a Bitmap through the injected BitmapStreamDecoder. The result is wrapped as
 * a still-image GifBitmapWrapper resource tied to Picasso's bitmap pool. The file stream is opened
 * and closed here, so the stream decoder never has to close it. A null decode result gives a null
 * resource.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class PicassoFileToStreamDecoder implements ResourceDecoder<File, GifBitmapWrapper> {

    private BitmapStreamDecoder bitmapStreamDecoder;

    PicassoFileToStreamDecoder(BitmapStreamDecoder bitmapStreamDecoder) {
        this.bitmapStreamDecoder = bitmapStreamDecoder;
    }

    @Override
    public Resource<GifBitmapWrapper> decode(File source, int width, int height)
            throws IOException {
        FileInputStream fis = null;
        Bitmap bmpResult;
        try {
            // A missing file throws FileNotFoundException here; fis stays null and the exception
            // leaves decode.
            fis = new FileInputStream(source);
            bmpResult = bitmapStreamDecoder.decode(fis, width, height);
        } finally {
            if (fis != null) {
                try {
                    // A close failure is swallowed so it cannot replace the decode result or the
                    // decode exception.
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        // Returning null rather than wrapping keeps a null bitmap out of the pool-backed resource.
        if (bmpResult == null) {
            return null;
        }
        BitmapResource bitmapResource = BitmapResource
                .obtain(bmpResult, null, Picasso.getBitmapPool());
        // The null second argument leaves the GIF side empty, so consumers see a plain bitmap.
        GifBitmapWrapper gifBitmapWrapper = new GifBitmapWrapper(bitmapResource, null);
        return new GifBitmapWrapperResource(gifBitmapWrapper);
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache keys, so changing it makes earlier cached results miss.
        return "com.squareup.picasso.PicassoFileToStreamDecoder";
    }
}
