package utils;

import android.content.Context;

import com.belvitro.user.models.singleton.CurrentTrip;

import java.io.File;

/**
 * Removes what a signed-out rider leaves on the device besides the session: the trip state and
 * the cached files.
 */
public class AppCleaner {

    public static void clear(Context context) {
        CurrentTrip.getInstance().clear();
        delete(context.getCacheDir());
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
                child.delete();
            }
        }
    }
}
