/*
 * Robolectric tests for the two report-list screens, AlertsPage and StormReportsActivity. Each is
 * fed reports written through Backend and is read once the main looper has run the fetch. Both
 * tests check the order of headings and entries, the text colour an entry gets from its hail size,
 * and the offline path, where only a toast appears. goOffline clears the active network for every
 * later activity in the same test, so it is called last.
 */
package com.cybevik.hailreports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    /**
     * The toast text that both screens, and NewsTest, expect when no network is active.
     */
    static final String OFFLINE = "Cannot connect to network. Please check your internet connection.";

    static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the screens read as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /**
     * Collects text only from direct TextView children and skips other views, so indexes into this
     * list differ from child indexes.
     */
    static List<String> texts(LinearLayout group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) group.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the whole class, before any activity fetches.
        BackendServer.start();
    }

    @Test
    public void alertsListTodaysThenYesterdaysHailBySizeColour() throws Exception {
        String today = Backend.day(0);
        // Four hail reports for today and one wind report; the wind report must never appear in
        // the list.
        Backend.reports(
                "hail," + today + ",1530,100,Derby,Sedgwick,KS,37.55,-97.27,Trees stripped",
                "hail," + today + ",1600,175,Wichita,Sedgwick,KS,37.69,-97.34,none",
                "hail," + today + ",1700,250,Enid,Garfield,OK,36.40,-97.88,none",
                "hail," + today + ",1710,UNK,Enid,Garfield,OK,36.40,-97.88,none",
                "wind," + today + ",1540,65,Newton,Harvey,KS,38.05,-97.35,none");
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted before the screen opens, so the next assertion can check that opening AlertsPage
        // clears it.
        notifications.notify(1, new Notification.Builder(app).setContentTitle("Hail Spotter Report").build());

        AlertsPage alerts = Robolectric.buildActivity(AlertsPage.class).setup().get();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        LinearLayout group = alerts.findViewById(R.id.alertsGroup);
        // The "Yesterday" heading appears only after the asynchronous fetch, so the test waits for
        // it before reading the list.
        Backend.waitUntil(() -> texts(group).contains("Yesterday"));
        List<String> texts = texts(group);
        // Texts 1 to 4 are today's hail entries, so "Yesterday" lands at 5 and, with no hail
        // yesterday, the empty-list message lands at 6.
        assertEquals(Arrays.asList("Today", "Yesterday", "Currently no spotter reports available"),
                Arrays.asList(texts.get(0), texts.get(5), texts.get(6)));
        assertEquals("Date: " + today + " | Time: 1530 | Size: 100\nCity: Derby\nCounty: Sedgwick\nState: KS\nOther: Trees stripped",
                texts.get(1));
        // An unknown size ("UNK") is listed in white.
        int[] colours = {R.color.white, R.color.orange, R.color.red, R.color.white};
        // Entries sit at children 3, 5, 7 and 9 (2*i+3), with non-text children between them;
        // sizes 100, 175, 250 and UNK map to white, orange, red and white.
        for (int i = 0; i < 4; i++) {
            TextView entry = (TextView) group.getChildAt(2 * i + 3);
            assertEquals(alerts.getResources().getColor(colours[i]), entry.getCurrentTextColor());
        }
        View root = alerts.findViewById(android.R.id.content);
        // Lays the screen out at 720 by 1200 pixels so the list's container gets a real height,
        // which must be above zero.
        root.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1200, MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1200);
        assertTrue(((View) group.getParent()).getHeight() > 0);

        goOffline();
        AlertsPage offline = Robolectric.buildActivity(AlertsPage.class).setup().get();
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        // Offline, the list keeps a single child and the toast is the only feedback.
        assertEquals(1, ((LinearLayout) offline.findViewById(R.id.alertsGroup)).getChildCount());
    }

    @Test
    public void stormReportsListTodaysThenYesterdaysHailOnlineAndOnlyTheToastOffline() throws Exception {
        // Two reports today, one of them with an unknown size, and one yesterday.
        Backend.reports(
                "hail," + Backend.day(0) + ",1600,175,Wichita,Sedgwick,KS,37.69,-97.34,none",
                "hail," + Backend.day(0) + ",1610,UNK,Derby,Sedgwick,KS,37.55,-97.27,none",
                "hail," + Backend.day(1) + ",1700,250,Enid,Garfield,OK,36.40,-97.88,none");
        StormReportsActivity online = Robolectric.buildActivity(StormReportsActivity.class).setup().get();
        LinearLayout group = online.findViewById(R.id.alertsGroupChild);
        // Seven texts are expected: two headings about storm counts, "Today", two entries,
        // "Yesterday" and one entry.
        Backend.waitUntil(() -> texts(group).size() == 7);
        List<String> texts = texts(group);
        assertEquals(Arrays.asList("Home Counts provided by Hail-Mail", "Currently no storm counts available", "Today"),
                texts.subList(0, 3));
        assertTrue(texts.get(3).startsWith("Date: " + Backend.day(0) + " | Time: 1600 | Size: 175\nCity: Wichita"));
        // Child 6 must be orange for size 175, and child 8 white for the UNK size.
        assertEquals(online.getResources().getColor(R.color.orange), ((TextView) group.getChildAt(6)).getCurrentTextColor());
        assertTrue(texts.get(4).contains("Size: UNK\nCity: Derby"));
        assertEquals(online.getResources().getColor(R.color.white), ((TextView) group.getChildAt(8)).getCurrentTextColor());
        assertEquals("Yesterday", texts.get(5));
        assertTrue(texts.get(6).startsWith("Date: " + Backend.day(1) + " | Time: 1700 | Size: 250\nCity: Enid"));

        goOffline();
        StormReportsActivity offline = Robolectric.buildActivity(StormReportsActivity.class).setup().get();
        // Offline, this screen adds no children at all, unlike AlertsPage, which keeps one.
        assertEquals(0, ((LinearLayout) offline.findViewById(R.id.alertsGroupChild)).getChildCount());
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
    }
}
