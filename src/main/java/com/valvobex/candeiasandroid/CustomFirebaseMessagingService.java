/*
 * Receives Firebase Cloud Messaging pushes and token updates for the app. A data message is first
 * stored as a Notification record through SharedPreferencesUtil, keeping its whole payload plus
 * the message id as JSON. It is then shown as a system notification whose tap opens the activity
 * named by click_action, or MainActivity, with that JSON as the "data" extra. A new token is
 * flagged as unsent and handed, with any stored device id, to PostFirebaseTokenAsyncTask.
 */
package com.valvobex.candeiasandroid;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.valvobex.candeiasandroid.activities.MainActivity;
import com.valvobex.candeiasandroid.models.Notification;
import com.valvobex.candeiasandroid.tasks.PostFirebaseTokenAsyncTask;
import com.valvobex.candeiasandroid.util.SharedPreferencesUtil;
import com.valvobex.candeiasandroid.util.ApiCompatHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Date;

import org.json.JSONObject;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_NAME = "Notificações Candeias";
    private static final String TAG = "com.valvobex.candeiasandroid.CustomFirebaseMessagingService";
    /**
     * The builder and the channel made on API 26 and later both use this id, so they must match;
     * onMessageReceived also logs under it.
     */
    private static final String CHANNEL = "channel_candeias";
    private static final int REQUEST_CODE = 1;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages without a data payload are ignored here.
        if (remoteMessage.getData().size() > 0) {
            // The JSON copy is built outside the try so the intent extras below can still use it
            // if storing fails.
            JSONObject jsonObject = new JSONObject(remoteMessage.getData());
            try {
                Notification notification = new Notification();
                // A failure while adding this or saving the record is only logged, and the
                // notification is still shown.
                jsonObject.put("message_id", remoteMessage.getMessageId());
                notification.setTitle(remoteMessage.getData().get("title"));
                notification.setBody(remoteMessage.getData().get("body"));
                notification.setData(jsonObject);
                notification.setRead(false);
                notification.setReceivedAt(new Date());
                notification.setId(remoteMessage.getMessageId());
                SharedPreferencesUtil.setNotification(getBaseContext(), notification);
            } catch (Exception e) {
                Log.d(CHANNEL, String.valueOf(e.getMessage()));
            }
            // The value becomes the intent action, so the activity that opens is the one whose
            // intent filter declares that action.
            if (remoteMessage.getData().get("click_action") != null) {
                Intent intent = new Intent(remoteMessage.getData().get("click_action"));
                // Activities above the target are closed when it opens.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("data", jsonObject.toString());
                showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"), remoteMessage.getData().get("image"), intent);
                return;
            }
            // Without click_action, the tap opens MainActivity directly.
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("data", jsonObject.toString());
            showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"), remoteMessage.getData().get("image"), intent);
        }
    }

    private Bitmap getBitmapFromUrl(String url) {
        try {
            // The download blocks the calling thread until it ends, and try-with-resources closes
            // the stream.
            try (InputStream inputStream = new URL(url).openConnection().getInputStream()) {
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showNotification(String title, String body, String imageUrl, Intent intent) {
        // The request code is shared by every notification, so with these flags a new one
        // replaces the extras of any pending earlier intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, REQUEST_CODE, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle().bigText(body);
        NotificationCompat.BigPictureStyle bigPictureStyle = null;
        // A null or empty URL leaves the big text style in use.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(getBitmapFromUrl(imageUrl));
        }
        NotificationCompat.Style style = bigPictureStyle != null ? bigPictureStyle : bigText;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL).setSmallIcon(R.drawable.ic_candeias_white).setContentTitle(title).setContentText(body).setStyle(style);
        builder.setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX).setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = ApiCompatHelper.createNotificationChannel(CHANNEL, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Channel description");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }
        // Math.random() * 100 lies in [0, 100), so ids run from 0 to 99; for example, 0.4237 gives
        // 42.37, which floors to 42. A new notification with an id that is still showing replaces
        // that one.
        notificationManager.notify((int) Math.floor(Math.random() * 100.0d), builder.build());
    }

    @Override
    public void onNewToken(String token) {
        // The token is marked as not yet sent before the upload is started.
        SharedPreferencesUtil.saveStatusTokenServer(this, false);
        sendToken(token);
    }

    private void sendToken(String token) {
        Integer sentDeviceID = null;
        try {
            Integer deviceID = SharedPreferencesUtil.getDeviceID(this);
            // A stored id of 0 counts as no id, so null is sent. For example, 0 gives null and 57
            // gives 57. If reading the id throws, the error is logged and null is sent.
            if (deviceID.intValue() != 0) {
                sentDeviceID = deviceID;
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        // The task holds the service only through a WeakReference, so a pending upload does not
        // keep the service from being collected.
        new PostFirebaseTokenAsyncTask(new WeakReference<>(this), token, sentDeviceID).execute();
    }
}
