/*
 * Checks the push path from start to finish under Robolectric. A GCM receive broadcast goes out,
 * the test runs the service it starts by hand, and then reads back the single notification that
 * was posted. The sound preference is written first, because the test expects it to decide whether
 * the notification carries the default sound.
 */
package com.cybevik.hailreports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * This is the shared Robolectric application. Preferences, broadcasts, started services and
     * the notification manager are all read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Notification receive(String pushSound, String message) {
        // commit is synchronous, so the setting is stored before the broadcast below is sent.
        app.getSharedPreferences(GcmIntentService.MyPREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(GcmIntentService.PUSH_SOUND, pushSound).commit();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).putExtra("message", message);
        app.sendOrderedBroadcast(push, null);
        // Idling the main looper delivers the ordered broadcast to the receiver. This has to
        // happen before getNextStartedService can return anything.
        shadowOf(Looper.getMainLooper()).idle();

        // The host's part: run the service the receiver started.
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric's controller runs onCreate and then onStartCommand with flags 0 and start id
        // 1, using the intent the receiver started.
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1).get();
        // Reads the service's private mServiceLooper field by reflection and idles that looper,
        // which runs the work queued on it. The assertion below counts on that work being done.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The second receive in the test also expects exactly one notification. So a later push
        // must replace the earlier notification rather than add to it.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void pushMessageBecomesANotificationThatOpensTheAlerts() {
        Notification silent = receive("Silent", "Hail 2.00 in Wichita, KS");
        assertEquals("Hail Spotter Report", silent.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hail 2.00 in Wichita, KS", silent.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(AlertsPage.class.getName(),
                shadowOf(silent.contentIntent).getSavedIntent().getComponent().getClassName());
        // defaults of 0 means the Silent setting asked for no default sound, vibration or lights.
        assertEquals(0, silent.defaults);

        // With Tone, defaults must be exactly DEFAULT_SOUND, with no vibrate or lights bits set.
        assertEquals(Notification.DEFAULT_SOUND, receive("Tone", "Hail 1.75 in Enid, OK").defaults);
    }
}
