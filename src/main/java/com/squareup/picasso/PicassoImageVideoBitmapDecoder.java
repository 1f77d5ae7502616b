/*
 * Decodes the stream half of an ImageVideoWrapper into a Bitmap with the injected
 * BitmapStreamDecoder. The bitmap is wrapped as a still-image GifBitmapWrapper resource tied to
 * Picasso's bitmap pool. decode returns null when the wrapper has no stream or the decoder yields
 * no bitmap. The stream is closed here after decoding, whatever the outcome.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperResource;

import java.io.IOException;
import java.io.InputStream;

class PicassoImageVideoBitmapDecoder implements ResourceDecoder<ImageVideoWrapper, GifBitmapWrapper> {

    private BitmapStreamDecoder bitmapStreamDecoder;

    PicassoImageVideoBitmapDecoder(BitmapStreamDecoder bitmapStreamDecoder) {
        this.bitmapStreamDecoder = bitmapStreamDecoder;
    }

    @Override
    public Resource<GifBitmapWrapper> decode(ImageVideoWrapper source, int width, int height)
            throws IOException {
        // Any file-descriptor half of the wrapper is ignored; only the stream is read.
        InputStream is = source.getStream();
        Bitmap bmpResult = null;
        try {
            // Without a stream nothing is decoded, bmpResult stays null, and decode returns null
            // below.
            if (is != null) {
                bmpResult = bitmapStreamDecoder.decode(is, width, height);
            }

        } finally {
            if (is != null) {
                try {
                    // Closing here means the wrapper's stream cannot be read again after decode.
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        if (bmpResult == null) {
            return null;
        }
        // bmpResult is non-null at this point, so obtain always gets a real bitmap.
        BitmapResource bitmapResource = BitmapResource.obtain(bmpResult, null, Picasso.getBitmapPool());
        GifBitmapWrapper gifBitmapWrapper = new GifBitmapWrapper(bitmapResource, null);
        return new GifBitmapWrapperResource(gifBitmapWrapper);
    }

    @Override
    public String getId() {
        // The id takes part in Glide's cache keys; keep it distinct from the file decoder's id.
        return "com.squareup.picasso.PicassoImageVideoBitmapDecoder";
    }
}
