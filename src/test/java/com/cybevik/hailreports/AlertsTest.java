package com.cybevik.hailreports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    static final String OFFLINE = "Cannot connect to network. Please check your internet connection.";

    static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    static List<String> texts(LinearLayout group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) group.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void stormReportsShowsNoCountsOnlineAndOnlyTheToastOffline() {
        StormReportsActivity online = Robolectric.buildActivity(StormReportsActivity.class).setup().get();
        assertEquals(Arrays.asList("Home Counts provided by Hail-Mail", "Currently no storm counts available"),
                texts((LinearLayout) online.findViewById(R.id.alertsGroupChild)));

        goOffline();
        StormReportsActivity offline = Robolectric.buildActivity(StormReportsActivity.class).setup().get();
        assertEquals(0, ((LinearLayout) offline.findViewById(R.id.alertsGroupChild)).getChildCount());
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
    }
}
