/*
 * Follows the launch path from the launcher intent through MainSplashScreen and SplashScreen to
 * the options menu, and checks that each menu button starts its screen. nextStarted is shared with
 * NewsTest to wait for screens that start their successor only after background work. Along the
 * way it checks that a push registration id gets stored and that opening the menu stores today's
 * date in two formats.
 */
package com.cybevik.hailreports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    /** Waits until the activity starts another one. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda hand the intent out, since a lambda cannot assign a
        // local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so the one seen must be kept at once rather
        // than fetched again.
        Backend.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void launcherLeadsThroughSplashScreensToTheMenu() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent resolves to the launcher activity declared for the app, so this path
        // also starts from the real entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity mainSplash = Robolectric.buildActivity(MainSplashScreen.class, launch).setup().get();

        Intent toSplash = nextStarted(mainSplash);
        assertEquals(SplashScreen.class.getName(), toSplash.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashScreen.class, toSplash).setup().get();

        Intent toMenu = nextStarted(splash);
        assertEquals(OptionsScreen.class.getName(), toMenu.getComponent().getClassName());
        // SplashScreen opens the menu even when registration fails, so reaching the menu alone
        // does not prove an id was stored; this checks it separately.
        assertFalse(app.getSharedPreferences(Notifications.MyPREFERENCES, Context.MODE_PRIVATE)
                .getString(Notifications.PROPERTY_REG_ID, "").isEmpty());
        // SplashScreen must have finished after starting the menu.
        assertEquals(true, splash.isFinishing());

        ActivityController<OptionsScreen> menu = Robolectric.buildActivity(OptionsScreen.class, toMenu).setup();
        System.out.println("Menu (" + menu.get().getTitle() + "):");
        // Lists the menu's button labels in the test output for a reader; nothing is asserted on
        // them.
        printButtons(menu.get().findViewById(android.R.id.content));
    }

    @Test
    public void eachMenuButtonStartsItsScreen() {
        OptionsScreen menu = Robolectric.buildActivity(OptionsScreen.class).setup().get();
        int[] buttons = {R.id.mapButton, R.id.alertsButton, R.id.notificationsButton, R.id.feedbackButton,
                R.id.newsButton, R.id.stormReportsButton};
        Class<?>[] screens = {MainActivity.class, AlertsPage.class, Notifications.class, Feedback.class,
                NewsParse.class, StormReportsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // The two arrays pair by index: each button's click must start the screen at the same
            // position.
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        SharedPreferences prefs = menu.getSharedPreferences(MainActivity.MyPREFERENCES, Context.MODE_PRIVATE);
        Date today = new Date();
        // Opening the menu stores today as yyMMdd and as MM.dd.yy under MainActivity's preference
        // keys.
        assertEquals(new SimpleDateFormat("yyMMdd", Locale.US).format(today), prefs.getString(MainActivity.DatePref, ""));
        assertEquals(new SimpleDateFormat("MM.dd.yy", Locale.US).format(today), prefs.getString(MainActivity.InfoDatePref, ""));

        menu.findViewById(R.id.hailMailButton).performClick();
        Intent partner = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, partner.getAction());
        // The partner button opens a fixed web address through ACTION_VIEW instead of an app
        // screen.
        assertEquals("http://www.partner-site.example", partner.getDataString());
    }

    private static void printButtons(View view) {
        // Walks the view tree depth first, printing buttons and descending only into groups.
        if (view instanceof Button) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
