package utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's picture files: a new file for the camera to write (shared through the FileProvider
 * declared for the package name, files/images/), and a file copy of a picked picture.
 */
public class ImageFileHelper {

    private final Activity activity;

    public ImageFileHelper(Activity activity) {
        this.activity = activity;
    }

    public File createImageFile() {
        File folder = new File(activity.getFilesDir(), "images");
        folder.mkdirs();
        return new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Copies the picture behind the uri (a content or file uri) into the cache, for an upload.
     */
    public static File getFileFromUri(Context context, ContentResolver resolver, Uri uri) {
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | NullPointerException e) {
            AppLogger.handleException(ImageFileHelper.class.getSimpleName(), e);
        }
        return file;
    }
}
