/*
 * Handles GCM intents one at a time on the IntentService worker thread. It checks the message type
 * and turns send errors, deleted-message notices and normal messages into one notification whose
 * tap opens AlertsPage. Sound or vibration is chosen from the push_sound preference in the shared
 * preferences file that AlertsPage also uses. The wake lock taken by GcmBroadcastReceiver is
 * released at the end of every intent, including ignored ones.
 */
package com.cybevik.hailreports;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {
    public static final String MyPREFERENCES = "Mysharedpreferences" ;
    public static final String PUSH_SOUND = "push_sound";
    /**
     * The counter lives only as long as this service instance, so it starts again at 0 whenever
     * the service is recreated.
     */
    int messageNumber = 0;
    String pushSound = "";
    SharedPreferences prefs;
    /**
     * Every notification uses this one id, so each new message replaces the previous notification
     * instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    public static final String TAG = "HailReportsCheck:";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // When the extras are empty no notification is posted, but the wake lock is still released
        // below. Message types other than the three checked are ignored.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            // Filter messages based on message type.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                sendNotification("Deleted messages on server: " +
                        extras.toString());

            }else if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
                sendNotification(extras.getString("message"));
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg) {
        prefs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 with no flags means the same PendingIntent is reused for every
        // notification.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, AlertsPage.class), 0);
        // setNumber uses post-increment, so the first notification from a service instance shows
        // 0, the next 1, and so on.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Hail Spotter Report")
                        .setContentIntent(contentIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg)
                        .setNumber(messageNumber++);

        // An unset preference yields "", which falls through to the vibrate branch.
        pushSound = prefs.getString(PUSH_SOUND, "");

        // "Tone" gives the default sound only, and "Silent" clears all defaults. Any other value,
        // including unset, gives default vibration only.
        if(pushSound.equals("Tone")) {
            Log.i(TAG, "Tone Selected");
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        }
        else if (pushSound.equals("Silent")){
            mBuilder.setDefaults(0);
        }
        else {
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
