/*
 * Settings screen for the map: it loads the shared preferences, fills the checkboxes, size spinner
 * and date fields from them, then fetches and shows per-type report counts for the stored date.
 * Picking a date in the dialog writes both date strings at once and refetches the counts, so a
 * date change is kept even without saving; sendMessage saves only the type and size filters before
 * finishing. MainActivity reads the same keys when it resumes, which is how these choices reach
 * the map.
 */
package com.cybevik.hailreports;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapSettings extends Activity {

    /**
     * Its entries come from R.array.hailsizes and the selected text is stored unchanged, so
     * HailSize holds whatever those entries say.
     */
    private Spinner spinner;
    private CheckBox hailChk;
    private CheckBox windChk;
    private CheckBox tornadoChk;
    DatePickerDialog.OnDateSetListener datePicker;
    /**
     * Starts at the current time and then holds the last picked date, which the dialog reopens on.
     */
    Calendar myCalendar = Calendar.getInstance();
    TextView spinnerTextView;
    TextView hailText;
    TextView hailTextAmount;
    TextView windText;
    TextView windTextAmount;
    TextView tornText;
    TextView tornTextAmount;
    private EditText dateText;
    TextView dateInfo;
    TextView amountDateText;
    TextView amount;
    /**
     * These strings must match MainActivity's for the map to see changes made here.
     */
    public static final String MyPREFERENCES = "Mysharedpreferences";
    public static final String DatePref = "dateKey";
    public static final String InfoDatePref = "infodateKey";
    public static final String HailChk = "hailKey";
    public static final String WindChk = "windKey";
    public static final String TornChk = "tornKey";
    public static final String HailSize = "hailSize";
    SharedPreferences prefs;
    /**
     * Same patterns as MainActivity: the six-digit form goes to the server, the dotted form is
     * shown.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyMMdd", Locale.US);
    DateFormat infoDateFormat = new SimpleDateFormat("MM.dd.yy", Locale.US);

    Date date = new Date();
    String dateUse = dateFormat.format(date);
    String infoDate = infoDateFormat.format(date);
    LinearLayout layout;
    String[] content;
    String[] fixed;
    int length;
    String hailLength;
    String windLength;
    String tornLength;
    private AdView mAdView;
    RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_settings);

        layout = (LinearLayout) findViewById(R.id.rootViewGroup);
        // prefs must exist before initialUISetup, which reads it to restore the controls.
        prefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // The counts are for the stored date, the one the map shows and amountDateText names.
        dateUse = prefs.getString(DatePref, dateUse);
        // Must run first: it finds dateText, which createListeners attaches to, and the count
        // labels that getInfo's response writes into.
        initialUISetup();
        getInfo();
        createListeners();
    }
    // Save the selected hail size and weather type filters, then close
    public void sendMessage(View view) {


        SharedPreferences.Editor editor = prefs.edit();
        // Stores the item's text, e.g. "1.75", which MainActivity parses as inches unless it is
        // "All".
        editor.putString(HailSize, spinner.getSelectedItem().toString());

        if (tornadoChk.isChecked()) {
            editor.putString(TornChk, "On");
        } else {
            editor.putString(TornChk, "Off");
        }

        if (hailChk.isChecked()) {
            editor.putString(HailChk, "On");
        } else {
            editor.putString(HailChk, "Off");
        }
        if (windChk.isChecked()) {
            editor.putString(WindChk, "On");
        } else {
            editor.putString(WindChk, "Off");
        }

        // apply updates memory at once, so MainActivity's onResume after finish already reads the
        // new values.
        editor.apply();
        finish();
    }

    /**
     * Binds views and restores their state from prefs; it reads preferences but writes none.
     */
    public void initialUISetup() {
        hailChk = (CheckBox) findViewById(R.id.hailChk);
        windChk = (CheckBox) findViewById(R.id.windChk);
        tornadoChk = (CheckBox) findViewById(R.id.tornadoChk);

        spinner = (Spinner) findViewById(R.id.hailSize_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.hailsizes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        dateText = (EditText) findViewById(R.id.editText);
        // Checking if the checkboxes are checked already

        if (prefs.getString(HailChk, "").equals("On")){
            hailChk.setChecked(true);
        }
        if (prefs.getString(WindChk, "").equals("On")){
            windChk.setChecked(true);
        }
        if (prefs.getString(TornChk, "").equals("On")){
            tornadoChk.setChecked(true);
        }

        spinnerTextView = (TextView) findViewById(R.id.spinnerTextView);
        // Maps the stored text back to a spinner position: "All" to 0, "1.75" to 1, "2.0" to 2,
        // anything else, including an empty value, to 3; these positions must match the order of
        // R.array.hailsizes.
        if (prefs.getString(HailSize, "").equals("All")){
            spinner.setSelection(0);
        }
        else if (prefs.getString(HailSize, "").equals("1.75")){
            spinner.setSelection(1);
        }
        else if (prefs.getString(HailSize, "").equals("2.0")){
            spinner.setSelection(2);
        }
        else {
            spinner.setSelection(3);
        }
        dateInfo = (TextView) findViewById(R.id.textViewDateText);
        // Both date labels show the stored display date, not myCalendar's.
        dateText.setText(prefs.getString(InfoDatePref, ""));

        amount = (TextView) findViewById(R.id.Amount);

        amountDateText = (TextView) findViewById(R.id.amountDateText);
        amountDateText.setTextSize(20);
        amountDateText.setText(prefs.getString(InfoDatePref, ""));

        hailText = (TextView) findViewById(R.id.hailText);
        hailTextAmount = (TextView) findViewById(R.id.hailAmountText);

        windText = (TextView) findViewById(R.id.windText);
        windTextAmount = (TextView) findViewById(R.id.windAmountText);

        tornText = (TextView) findViewById(R.id.tornText);
        tornTextAmount = (TextView) findViewById(R.id.tornAmountText);

        // Requests a banner ad for the AdView in this layout.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }
    public void createListeners() {
        datePicker = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear passes
                // through unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on myCalendar's fields, i.e. the last picked date or the
                // current day.
                new DatePickerDialog(MapSettings.this, datePicker, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Formats the picked day both ways, stores them together and refreshes the counts; dateUse
     * must be set before getInfo because getInfo builds its URL from that field.
     */
    private void updateLabel() {

        dateText.setText(infoDateFormat.format(myCalendar.getTime()));
        dateUse = dateFormat.format(myCalendar.getTime());
        Log.i("Check"  , "Check" + dateUse);
        infoDate = infoDateFormat.format(myCalendar.getTime());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DatePref, dateUse);
        editor.putString(InfoDatePref, infoDate);
        editor.apply();

        getInfo();
        amountDateText.setText(infoDate);
        Log.i("Check Pref"  , "Check " + prefs.getString(DatePref, ""));
    }
    /**
     * Fetches per-type counts for dateUse. The response must be an object with "hail", "torn" and
     * "wind" arrays whose first element has a "count(*)" value; a missing array or element throws,
     * and labels after that point keep their old text. Network errors are ignored.
     */
    private void getInfo(){
        String databaseURL = "http://www.weather-api.example/App/hailAndroidCounts.php?date=" + dateUse;
        // One queue serves every fetch of this screen; onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                databaseURL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject counts = new JSONObject(response);
                            // Pulling items from the array
                            JSONArray hailCounts = counts.getJSONArray("hail");
                            // Starting the tree at the top of the array using 0
                            JSONObject hailCount = hailCounts.getJSONObject(0);
                            // optString gives an empty string for a missing key, which blanks the
                            // label.
                            hailTextAmount.setText(hailCount.optString("count(*)"));

                            JSONArray tornCounts = counts.getJSONArray("torn");
                            JSONObject tornCount = tornCounts.getJSONObject(0);
                            tornTextAmount.setText(tornCount.optString("count(*)"));

                            JSONArray windCounts = counts.getJSONArray("wind");
                            JSONObject windCount = windCounts.getJSONObject(0);
                            windTextAmount.setText(windCount.optString("count(*)"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                    }
                }
        );
        // The listener runs later on the main thread, so the labels change after getInfo returns.
        requestQueue.add(stringRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
    // Function used to remove null elements in a string array
    public static String[] removeNull(String[] content)
    {
        // Keeps entries up to the first null: {"x", null, "y"} gives {"x"}; the array needs a
        // null, or the scan runs past its end.
        int length = 0;
        int i = 0;
        while(content[i] != null)
        {
            length++;
            i++;
        }

        i = 0;
        String[] fixed = new String[length];
        while(content[i] != null)
        {
            fixed[i] = content[i];
            i++;
        }
        return fixed;
    }


}
