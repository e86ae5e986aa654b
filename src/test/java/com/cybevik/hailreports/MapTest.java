/*
 * Checks the map screen, the map settings screen and the choice of marker icon against reports
 * served through Backend. The map draws markers only for the report types switched on, for reports
 * of the stored date and for hail at or above the stored size, and it fetches again on resume
 * through one Volley request queue per screen. The settings screen counts the reports of each type
 * for the stored date and saves the user's choices to the shared preferences the map reads.
 */
package com.cybevik.hailreports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    private static List<String> snippets(GoogleMap map) {
        List<String> snippets = new ArrayList<>();
        // In these tests markers come in the order of the served reports, so list indexes match
        // CSV lines.
        for (Marker marker : map.getMarkers()) {
            // Title and snippet are joined with " |" so one string checks both.
            snippets.add(marker.getTitle() + " |" + marker.getSnippet());
        }
        return snippets;
    }

    /** Volley's dispatcher threads alive now. */
    private static long volleyThreads() {
        // Counts threads by Volley's dispatcher class names; each default RequestQueue runs four
        // network dispatchers and one cache dispatcher.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.isAlive()
                && thread.getClass().getName().matches("com\\.android\\.volley\\.(Network|Cache)Dispatcher")).count();
    }

    @Test
    public void mapShowsTheReportsOfTheChosenTypesAndSizes() throws Exception {
        String today = Backend.day(0);
        // Today has three hail reports (150, 200 and unknown), one wind report and one tornado
        // report, and there is one hail report yesterday, so every filter has something to remove.
        Backend.reports(
                "hail," + today + ",1530,150,Derby,Sedgwick,KS,37.55,-97.27,none",
                "hail," + today + ",1600,200,Wichita,Sedgwick,KS,37.69,-97.34,none",
                "hail," + today + ",1610,UNK,Haven,Reno,KS,37.90,-97.78,none",
                "wind," + today + ",1540,65,Newton,Harvey,KS,38.05,-97.35,none",
                "torn," + today + ",1620,UNK,Hutchinson,Reno,KS,38.06,-97.93,none",
                "hail," + Backend.day(1) + ",1700,300,Enid,Garfield,OK,36.40,-97.88,none");

        // First run: defaults of today, hail only, all sizes.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        GoogleMap map = ((SupportMapFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();
        // The defaults keep today's hail only: Derby, Wichita and Haven. The wind, tornado and
        // yesterday's reports drop out.
        Backend.waitUntil(() -> map.getMarkers().size() == 3);
        // Sizes are served in hundredths of an inch, so 150 shows as 1.5.
        assertEquals("Location: Derby, KS |  Size: 1.5  Date: " + today, snippets(map).get(0));
        assertEquals(37.69, map.getMarkers().get(1).getPosition().latitude, 1e-9);
        // An unknown hail size passes "All" only.
        assertEquals("Location: Haven, KS |  Size: UNK  Date: " + today, snippets(map).get(2));
        // Counted after the first fetch, so the screen's queue threads are included.
        long dispatchers = volleyThreads();

        // Hail of 1.75 in. and over plus wind, re-fetched when the map comes back to the front.
        SharedPreferences prefs = controller.get().getSharedPreferences(MainActivity.MyPREFERENCES, Context.MODE_PRIVATE);
        // commit writes synchronously, so the values are in place before the screen resumes.
        prefs.edit().putString(MainActivity.HailSize, "1.75").putString(MainActivity.WindChk, "On").commit();
        // Pausing and resuming makes the screen read the preferences again and fetch anew.
        controller.pause().resume();
        // With a 1.75 minimum, Derby (150) and the unknown size drop out while Wichita (200, shown
        // as 2.0) stays, and switching wind on adds Newton.
        Backend.waitUntil(() -> map.getMarkers().size() == 2
                && map.getMarkers().get(1).getTitle().contains("Newton"));
        assertEquals("Location: Wichita, KS |  Size: 2.0  Date: " + today, snippets(map).get(0));
        assertEquals("Location: Newton, KS |  Size: 65  Date: " + today, snippets(map).get(1));

        // The re-fetch reuses the screen's request queue, whose threads end with the screen.
        assertEquals(dispatchers, volleyThreads());
        controller.pause().stop().destroy();
        // Destroying the screen stops its queue, which takes its five dispatcher threads with it.
        Backend.waitUntil(() -> volleyThreads() == dispatchers - 5);
    }

    @Test
    public void settingsShowCountsForTheStoredDateAndSaveTheChoices() throws Exception {
        String yesterday = Backend.day(1);
        String twoDaysAgo = Backend.day(2);
        // Yesterday has two hail reports and one wind report; the tornado is two days back.
        Backend.reports(
                "hail," + yesterday + ",1530,150,Derby,Sedgwick,KS,37.55,-97.27,none",
                "hail," + yesterday + ",1600,200,Wichita,Sedgwick,KS,37.69,-97.34,none",
                "wind," + yesterday + ",1540,65,Newton,Harvey,KS,38.05,-97.35,none",
                "torn," + twoDaysAgo + ",1620,UNK,Hutchinson,Reno,KS,38.06,-97.93,none");
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(MapSettings.MyPREFERENCES, Context.MODE_PRIVATE);
        // These stored choices must show when the settings screen opens: yesterday's date, hail on
        // and a 2.0 size.
        prefs.edit().putString(MapSettings.DatePref, yesterday).putString(MapSettings.HailChk, "On")
                .putString(MapSettings.HailSize, "2.0").commit();

        MapSettings settings = Robolectric.buildActivity(MapSettings.class).setup().get();
        TextView hail = settings.findViewById(R.id.hailAmountText);
        TextView torn = settings.findViewById(R.id.tornAmountText);
        // Counts cover every report of the stored date per type and ignore the size filter: both
        // hail reports count, although 150 is under 2.0.
        Backend.waitUntil(() -> "2".equals(hail.getText().toString()));
        assertEquals("1", ((TextView) settings.findViewById(R.id.windAmountText)).getText().toString());
        assertEquals("0", torn.getText().toString());
        assertTrue(((CheckBox) settings.findViewById(R.id.hailChk)).isChecked());
        Spinner size = settings.findViewById(R.id.hailSize_spinner);
        assertEquals("2.0", size.getSelectedItem());

        // Picking a date stores it at once and refreshes the counts.
        settings.findViewById(R.id.editText).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -2);
        // Calendar months start at 0, which is what DatePickerDialog.updateDate expects.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work the click left queued has run before the preferences are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(twoDaysAgo, prefs.getString(MapSettings.DatePref, ""));
        // InfoDatePref holds the same date reordered from yyMMdd into MM.dd.yy.
        assertEquals(twoDaysAgo.substring(2, 4) + "." + twoDaysAgo.substring(4) + "." + twoDaysAgo.substring(0, 2),
                prefs.getString(MapSettings.InfoDatePref, ""));
        // Two days back holds only the tornado, so its count becomes 1 and hail falls to 0.
        Backend.waitUntil(() -> "1".equals(torn.getText().toString()));
        assertEquals("0", hail.getText().toString());

        ((CheckBox) settings.findViewById(R.id.tornadoChk)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.hailChk)).setChecked(false);
        // Index 1 of the size spinner is "1.75".
        size.setSelection(1);
        // sendMessage reads the checkboxes and the spinner, stores "On" or "Off" and the size, and
        // closes the screen.
        settings.sendMessage(null);
        assertEquals("On", prefs.getString(MapSettings.TornChk, ""));
        assertEquals("Off", prefs.getString(MapSettings.HailChk, ""));
        assertEquals("1.75", prefs.getString(MapSettings.HailSize, ""));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void iconsRoundUpToTheNextBucketOfTheirType() {
        MainActivity map = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each row gives a type, a size and the expected drawable. Hail rounds up to the next hail
        // bucket (176 to 200, 276 to 425), wind rounds up to the next wind bucket (1 to 35, 131 to
        // 135, with 0 kept as 0), and a tornado always gets torn0.
        String[][] cases = {
                {"hail", "25", "hail25"}, {"hail", "175", "hail175"}, {"hail", "176", "hail200"},
                {"hail", "275", "hail275"}, {"hail", "276", "hail425"},
                {"wind", "0", "wind0"}, {"wind", "1", "wind35"}, {"wind", "35", "wind35"},
                {"wind", "36", "wind40"}, {"wind", "130", "wind130"}, {"wind", "131", "wind135"},
                {"torn", "300", "torn0"},
        };
        for (String[] c : cases) {
            // The Robolectric shadow describes the drawable by its resource name, so the suffix
            // names the icon chosen.
            String drawn = shadowOf(map.returnIcon(Integer.parseInt(c[1]), c[0])).getDescription();
            assertEquals(c[0] + " " + c[1], true, drawn.endsWith("drawable/" + c[2]));
        }
    }
}
