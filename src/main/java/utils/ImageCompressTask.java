/*
 * Decodes a picture at a reduced size on the shared single-thread BackgroundTask executor and
 * writes it as a JPEG at quality 80 into the cache directory. It then posts the new path, or the
 * original one on failure, to the listener through a main-looper Handler. A listener must be set
 * before execute, since the posted call dereferences it.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import tasks.BackgroundTask;

/**
 * Shrinks a picture for upload (at most 1024 px a side, JPEG) off the UI thread, then hands the
 * new file's path to the listener on the main thread; a file it cannot read is handed on as it is.
 */
public class ImageCompressTask {

    private static final int MAX_SIDE = 1024;

    public interface OnCompressListener {
        void onCompressed(String compressResult);
    }

    private final Context context;
    private OnCompressListener listener;

    public ImageCompressTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public ImageCompressTask setOnCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void execute(final String path) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        BackgroundTask.run(() -> {
            final String result = compress(path);
            mainThread.post(() -> listener.onCompressed(result));
        });
    }

    private String compress(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // A bounds-only decode reads the size without allocating pixels; if the file cannot be
        // read, outWidth is -1, the loop never runs and the full decode below returns null.
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Example: 4000x3000 gives 4000 at a sample size of 1 and 2000 at 2, then stops at 4 with
        // 1000, decoding about 1000x750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File file = new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file.getPath();
        } catch (IOException e) {
            AppLogger.handleException(ImageCompressTask.class.getSimpleName(), e);
            return path;
        } finally {
            bitmap.recycle();
        }
    }
}
