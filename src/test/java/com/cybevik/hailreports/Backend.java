/*
 * Helper shared by the screen tests. day builds report dates relative to today, reports writes a
 * CSV of reports and publishes its path, and waitUntil pumps the main looper until an asynchronous
 * answer shows. reports must run before the screen under test starts fetching.
 */
package com.cybevik.hailreports;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Test helper: writes the reports the backend stand-in serves, and waits for answers to show. */
final class Backend {

    private Backend() {
    }

    /** The date daysAgo days before today, as yyMMdd. */
    static String day(int daysAgo) {
        Calendar cal = Calendar.getInstance();
        // Adding a negative day count lets Calendar roll over month and year, so day(1) on the
        // first of a month gives the last day of the previous month.
        cal.add(Calendar.DATE, -daysAgo);
        // Locale.US keeps the digits ASCII whatever the default locale is.
        return new SimpleDateFormat("yyMMdd", Locale.US).format(cal.getTime());
    }

    /** Makes these CSV lines (type,date,time,size,city,county,state,lat,lon,other) the reports served. */
    static void reports(String... lines) throws Exception {
        File file = File.createTempFile("reports", ".csv");
        // Every call makes a new file, and all of them are deleted when the JVM exits.
        file.deleteOnExit();
        String header = "type,date,time,size,city,county,state,lat,lon,other\n";
        Files.write(file.toPath(), (header + String.join("\n", Arrays.asList(lines))).getBytes(StandardCharsets.UTF_8));
        // A later call overwrites the property, so it always names the newest file.
        System.setProperty("stub.reports", file.getPath());
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // Idling runs callbacks already posted to the main thread, such as the results of
            // background fetches, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // 200 rounds of 50 ms give the ten-second limit.
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for the screen to update");
    }
}
