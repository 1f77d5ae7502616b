// Stand-in for top.zibin.luban.Luban (image compressor library, not served): writes a smaller
// JPEG of an image, its longer side at most 1280 px, into the cache dir on a background thread.
// Files up to ignoreBy KB, and those the filter refuses, are handed back as they are.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class Luban {
    private static final int MAX_SIDE = 1280;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private File file;
    private int ignoreSize = 100;
    private CompressionPredicate predicate;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        this.file = file;
        return this;
    }

    public Luban ignoreBy(int size) {
        this.ignoreSize = size;
        return this;
    }

    public Luban filter(CompressionPredicate predicate) {
        this.predicate = predicate;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        listener.onStart();
        new Thread(() -> {
            try {
                File result = compress();
                mainHandler.post(() -> listener.onSuccess(result));
            } catch (Exception e) {
                mainHandler.post(() -> listener.onError(e));
            }
        }, "luban").start();
    }

    private File compress() throws Exception {
        if (file.length() <= ignoreSize * 1024L || (predicate != null && !predicate.apply(file.getAbsolutePath()))) {
            return file;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IllegalArgumentException("not an image: " + file);
        }
        File dir = new File(context.getCacheDir(), "luban_disk_cache");
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
