package broadcast;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Hands the push service's trip events to the screens of this app only, through the app's
 * LocalBroadcastManager, where the trip screen listens.
 */
public class BroadcastHelper {

    private static BroadcastHelper instance;
    private final LocalBroadcastManager broadcastManager;

    private BroadcastHelper(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    public static synchronized BroadcastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BroadcastHelper(context);
        }
        return instance;
    }

    public void sendBroadcast(Intent intent) {
        broadcastManager.sendBroadcast(intent);
    }
}
