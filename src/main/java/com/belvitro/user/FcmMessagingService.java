/*
 * Receives Firebase push messages and turns the "message" code in each data payload into a
 * notification, a broadcast, an activity launch or a mix of these. It also sends refreshed device
 * tokens to the server. onMessageReceived stores the payload in data and gets the BroadcastHelper
 * before calling handlePushMessage, and the broadcast helpers rely on both. Most listed codes show
 * a notification that opens the splash screen. Any other message text is shown as-is in a
 * notification that opens NotificationDetailActivity. onNewToken always saves the token locally
 * and sends it only when a session token exists.
 */
package com.belvitro.user;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belvitro.user.models.responsemodels.IsSuccessResponse;

import broadcast.BroadcastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiService;
import network.DateFormats;

import utils.AppCleaner;
import utils.AppLogger;
import utils.AppPrefs;
import utils.AppUtils;

public class FcmMessagingService extends FirebaseMessagingService {


    /**
     * Payload of the message being handled, set in onMessageReceived. broadcastWithExtra reads
     * extraParam from it, so it must be set before dispatch.
     */
    private Map<String, String> data;
    /**
     * Refreshed at the start of each onMessageReceived; broadcastAction and broadcastWithExtra
     * send through it.
     */
    private BroadcastHelper broadcastHelper;

    /**
     * This reusable method broadcast action message with extra parameters
     * to all the registered receivers
     */
    private void broadcastWithExtra(String action) {


        Intent intent = new Intent(action);

        // If the payload has no extraParam key, the extra is put with a null value.
        intent.putExtra("extraParam", data.get("extraParam"));

        broadcastHelper.sendBroadcast(intent);
    }

    /**
     * This method sends the action as a system broadcast without extra parameters
     */
    private void broadcastIntent(String action) {

        Intent localIntent = new Intent(action);

        // Unlike broadcastAction, this goes through Context.sendBroadcast as a system broadcast
        // instead of through BroadcastHelper.
        sendBroadcast(localIntent);
    }

    /**
     * Shows a notification that opens NotificationDetailActivity with the message
     */
    private void showDetailNotification(String message) {
        // The id is the current time in whole seconds, taken modulo Integer.MAX_VALUE so it fits
        // in an int. For example, 2,147,483,650,000 ms gives 2,147,483,650 s, which becomes 3. Two
        // notifications posted within the same second share an id, and the later one replaces the
        // earlier.
        int notificationId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only on Android O and later. Creating the channel again with
        // the same "channel_01" id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel("channel_01", name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.enableLights(true);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(getApplicationContext(), NotificationDetailActivity.class);
        intent.putExtra("message", message);
        // If NotificationDetailActivity is already on top it is reused, and any activities above
        // an existing instance are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        // Adds the parent activities declared for NotificationDetailActivity, so Back from the
        // opened screen goes through them instead of leaving the app.
        taskStackBuilder.addParentStack(NotificationDetailActivity.class);

        taskStackBuilder.addNextIntent(intent);
        // The per-second notificationId is used as the request code, so notifications from
        // different seconds get separate PendingIntents that each keep their own message extra.
        // FLAG_UPDATE_CURRENT refreshes the extras when the same code comes up again.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setColor(ResourcesCompat.getColor(getResources(), R.color.color_app_theme_dark, null))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSmallIcon(getNotificationIcon())
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setCategory(Notification.CATEGORY_MESSAGE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            notificationBuilder.setChannelId("channel_01");
        }

        // Default sound and lights are applied by hand only before O; on O and later the channel
        // settings decide them.
        if (AppPrefs.getInstance(this).isPushNotificationSoundOn() && (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O))) {
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        }

        notificationManager.notify(notificationId, notificationBuilder.build());

    }

    /**
     * Shows a notification that opens SplashScreenActivity
     */
    private void showSplashNotification(String message) {
        int notificationId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel("channel_01", name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.enableLights(true);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);

        // Uses the same task flags as the detail notification, but the intent carries no extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addParentStack(SplashScreenActivity.class);

        taskStackBuilder.addNextIntent(intent);
        // Request code 0 means every splash notification shares one PendingIntent. Because the
        // intent has no extras, updating it changes nothing.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setColor(ResourcesCompat.getColor(getResources(), R.color.color_app_theme_dark, null))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSmallIcon(getNotificationIcon())
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setCategory(Notification.CATEGORY_MESSAGE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            notificationBuilder.setChannelId("channel_01");
        }

        if (AppPrefs.getInstance(this).isPushNotificationSoundOn() && (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O))) {
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        }

        notificationManager.notify(notificationId, notificationBuilder.build());

    }

    /**
     * Shows a notification and dispatches the action for a push message code
     */
    private void handlePushMessage(String message) {
        // The payload's message is matched as a string code. Each case with a notification needs a
        // push_message_<code> string resource, read through getPushMessageText.
        switch (message) {
            case "200": // PROVIDER_STARTED
                showSplashNotification(getPushMessageText(message));
                broadcastAction("eber.client.PROVIDER_STARTED");
                break;

            case "203": // ACCEPTED
                showSplashNotification(getPushMessageText(message));
                broadcastAction("eber.client.ACCEPTED");
                // An accepted trip also brings MainDrawerActivity to the front, in addition to the
                // broadcast.
                openMainDrawer();
                break;

            case "204": // PROVIDER_ARRIVED
                showSplashNotification(getPushMessageText(message));
                broadcastAction("eber.client.PROVIDER_ARRIVED");
                break;

            case "206": // TRIP_START
                showSplashNotification(getPushMessageText(message));
                broadcastAction("eber.client.TRIP_START");
                break;

            case "209": // TRIP_END
                showSplashNotification(getPushMessageText(message));
                broadcastAction("eber.client.TRIP_END");
                break;

            case "213": // NO_PROVIDER_FOUND
                broadcastAction("eber.client.NO_PROVIDER_FOUND");
                showSplashNotification(getPushMessageText(message));
                break;

            case "214": // TRIP_CANCEL_BY_PROVIDER
                showSplashNotification(getPushMessageText(message));
                broadcastAction("eber.client.TRIP_CANCEL_BY_PROVIDER");
                break;

            case "215": // CLIENT_APPROVED
                showSplashNotification(getPushMessageText(message));
                // Approval and decline go out as system broadcasts through broadcastIntent instead
                // of through BroadcastHelper.
                broadcastIntent("eber.client.CLIENT_APPROVED");
                break;

            case "216": // CLIENT_DECLINE
                showSplashNotification(getPushMessageText(message));
                broadcastIntent("eber.client.CLIENT_DECLINE");
                break;

            case "220": // Logout
                showSplashNotification(getPushMessageText(message));
                // After the notification is posted, stored user data is cleared and the app
                // restarts at MainActivity.
                restartApp();
                break;

            case "231": // ACTION_NEW_CORPORATE_REQUEST
                showSplashNotification(getPushMessageText(message));
                // The only case that forwards the payload's extraParam with its broadcast.
                broadcastWithExtra("eber.client.ACTION_NEW_CORPORATE_REQUEST");
                break;

            case "240": // WAITING_FOR_TIP
                // Broadcast only; no notification is shown for this code.
                broadcastAction("eber.client.WAITING_FOR_TIP");
                break;

            case "250":
                Intent mainIntent = new Intent(this, MainDrawerActivity.class);

                // NEW_TASK is needed because the activity is started from a Service context and
                // not from an activity. No notification is shown for this code.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
                break;

            default:
                // Any text that is not a listed code, including free text, becomes the
                // notification body and the detail screen's "message" extra.
                showDetailNotification(message);
        }
    }

    /**
     * Sends the refreshed device token to the server
     */
    private void sendTokenToServer(String token) {

        // Sends the stored session token and user id together with the new device token. On
        // success the server's message is shown as a toast; on failure the call is only logged.
        JSONObject json = new JSONObject();
        try {
            json.put("token", AppPrefs.getInstance(this).getToken());
            json.put("user_id", AppPrefs.getInstance(this).getUserId());
            json.put("device_token", token);

            ApiService service = ApiClient.getClient().create(ApiService.class);

            Call<IsSuccessResponse> isSuccessResponseCall = service.updateDeviceToken(ApiClient.toRequestBody(json));
            isSuccessResponseCall.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    if (DateFormats.getInstance().isValidResponse(response)) {
                        if (response.body().isSuccess()) {
                            AppUtils.showToast(response.body().getMessage(), FcmMessagingService.this);
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), FcmMessagingService.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable error) {
                    AppLogger.handleThrowable(FcmMessagingService.class.getSimpleName(), error);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("FCM Token Refresh", e);
        }
    }

    /**
     * Returns the text of the "push_message_" string resource for the given code
     */
    private String getPushMessageText(String message) {
        // For example, code "203" looks up the string resource named push_message_203. If no such
        // resource exists, getIdentifier returns 0 and getString throws
        // Resources.NotFoundException.
        String name = "push_message_" + message;
        return getResources().getString(getResources().getIdentifier(name, "string", getPackageName()));
    }

    private int getNotificationIcon() {
        return R.drawable.ic_stat_eber;
    }

    private void broadcastAction(String action) {
        Intent localIntent = new Intent(action);
        broadcastHelper.sendBroadcast(localIntent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Obtained before dispatch because the broadcast helpers call it for every message that
        // follows.
        broadcastHelper = BroadcastHelper.getInstance(this);
        if (remoteMessage != null) {

            AppLogger.debug("FcmMessagingService", "From:" + remoteMessage.getFrom());
            AppLogger.debug("FcmMessagingService", "Data:" + remoteMessage.getData());


            data = remoteMessage.getData();

            String message = remoteMessage.getData().get("message");

            // Payloads without a non-empty "message" are logged above but dispatch nothing.
            if (message != null && !message.isEmpty()) {

                handlePushMessage(message);

                AppLogger.debug("message", message);
            }


        }

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppLogger.debug(FcmMessagingService.class.getSimpleName(), "FCM Token Refresh");
        // The new token is saved locally in every case; it goes to the server only after the check
        // below.
        AppPrefs.getInstance(this).setDeviceToken(token);

        if (AppPrefs.getInstance(this).getToken() != null) { //Update Push Token if user already logged in
            sendTokenToServer(token);
        }
    }

    /**
     * Clears the stored user data and restarts the app from MainActivity
     */
    public void restartApp() {

        AppPrefs appPrefs = AppPrefs.getInstance(this);

        // Runs before appPrefs.clear; appPrefs was fetched beforehand and is cleared afterwards.
        AppCleaner.clear(this);

        appPrefs.clear();

        //Restart Application
        Intent restartIntent = new Intent(this, MainActivity.class);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // CLEAR_TASK combined with NEW_TASK discards the existing task, so MainActivity starts
        // fresh and Back cannot return to earlier screens.
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(restartIntent);

    }

    public void openMainDrawer() {
        Intent mainIntent = new Intent(this, MainDrawerActivity.class);

        // With CLEAR_TOP, if MainDrawerActivity is already in the task, the activities above it
        // are closed; NEW_TASK is required from a Service context.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
    }


}
