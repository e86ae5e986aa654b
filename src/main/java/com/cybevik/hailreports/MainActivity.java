/*
 * Shows one day's storm reports as markers on a map. onCreate asks for the map asynchronously;
 * onMapReady loads or seeds the shared preferences, adds two labels and calls weatherCheck, which
 * onResume repeats once the map exists, so returning from the settings screen redraws with the
 * stored filters. weatherCheck fetches the day's reports with Volley and, for each type switched
 * on, sets the weatherType field before handing that type's JSON array to addMarkers. addMarkers
 * filters hail by the stored minimum size and builds each icon through returnIcon, which rounds a
 * size to a bucket and loads the drawable of that name.
 */
package com.cybevik.hailreports;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Assigned only in onMapReady, after prefs, so onResume's null check on it also proves prefs
     * is ready.
     */
    private GoogleMap mMap;
    LocationManager locationManager;
    float[] results = new float[3];
    TextView dateInfo;
    TextView currentDate;
    LinearLayout layout;
    /**
     * The file name and key strings are repeated in MapSettings and OptionsScreen, so all three
     * screens share one store; changing a string in one place alone would split them.
     */
    public static final String MyPREFERENCES = "Mysharedpreferences";
    public static final String DatePref = "dateKey";
    /**
     * Its presence marks that setupPreferences has already run once.
     */
    public static final String RanChk = "runKey";
    public static final String InfoDatePref = "infodateKey";
    public static final String HailChk = "hailKey";
    public static final String WindChk = "windKey";
    public static final String TornChk = "tornKey";
    /**
     * Holds the settings spinner's text, "All" or a size in inches such as "1.75"; addMarkers
     * turns it into a threshold.
     */
    public static final String HailSize = "hailSize";
    SharedPreferences prefs;
    double longitude = 0;
    double latitude = 0;
    Gson gson;

    int length;
    String json;
    double distance;
    /**
     * dateFormat gives the six-digit year-month-day value sent to the server; infoDateFormat gives
     * the dotted label shown to the user.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyMMdd", Locale.US);
    DateFormat infoDateFormat = new SimpleDateFormat("MM.dd.yy", Locale.US);
    Date date = new Date();
    Date yesterday = new Date(System.currentTimeMillis() - (1000 * 60 * 60 * 24));
    /**
     * Defaults taken when the activity is built; they reach storage only through setupPreferences
     * on the first run, and later runs replace them from prefs.
     */
    String infoDate = infoDateFormat.format(date);
    String dateUse = dateFormat.format(date);
    boolean locationPermission = false;
    WeatherEntry[] weatherEntries;
    String data = "";
    RequestQueue requestQueue;
    String databaseURL;
    /**
     * The hail size text in inches for the current marker's snippet, rewritten for each report in
     * addMarkers.
     */
    String newSize;
    /**
     * Set by weatherCheck before each addMarkers call; it picks the filter branch there and the
     * icon family in returnIcon.
     */
    String  weatherType;
    String skip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // All map work waits for the onMapReady callback this schedules.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        prefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        // On later runs the stored date strings replace the defaults; on the first run
        // setupPreferences stores the defaults with hail on, wind and tornado off, and size All.
        if(prefs.contains(RanChk)){
            dateUse = prefs.getString(DatePref,"");
            infoDate = prefs.getString(InfoDatePref, "");
        }
        else{
            setupPreferences();
        }

        mMap = googleMap;

        layout = (LinearLayout)findViewById(R.id.linearLayout2);
        // Both labels are built in code and appended to linearLayout2; weatherCheck fills
        // currentDate with the stored display date.
        dateInfo = new TextView(this);
        currentDate = new TextView(this);
        layout.addView(dateInfo);
        layout.addView(currentDate);
        weatherCheck();
    }

    /**
     * Redraws the map for the stored date: clears markers, shows the display date, builds the
     * request URL from the six-digit date and queues a GET whose listener adds markers later on
     * the main thread.
     */
    public void weatherCheck(){

        // Clearing first keeps markers from an earlier date or filter from staying when onResume
        // redraws.
        mMap.clear();


        currentDate.setText(prefs.getString(InfoDatePref, ""));

        if(prefs.getString(DatePref,"") != null){

            // The stored date takes precedence over the field, so a date picked in MapSettings is
            // what the query uses.
            dateUse = prefs.getString(DatePref, "");

        }

        databaseURL = "http://www.weather-api.example/App/hailAndroid.php?date=" + dateUse;

        // One queue serves every check of this screen; onDestroy stops it.
        if (requestQueue == null) {
            // Volley delivers responses to the listeners on the main thread, so they may touch the
            // map directly.
            requestQueue = Volley.newRequestQueue(this);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                databaseURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // A body that is not a JSON object throws here and is caught below,
                            // leaving the cleared map empty; an exception inside addMarkers stops
                            // drawing partway.
                            JSONObject jObj = new JSONObject(response);

                            // Types are drawn in the order hail, torn, wind. weatherType and skip
                            // are fields read by addMarkers, so they must be set before each call.
                            // A missing array key gives null, which addMarkers skips.
                            if(prefs.getString(HailChk, "").equals("On")){

                                JSONArray results = jObj.optJSONArray("hail");
                                skip = "No";
                                weatherType = "hail";
                                addMarkers(results);
                            }

                            if(prefs.getString(TornChk, "").equals("On")){

                                JSONArray results = jObj.optJSONArray("torn");
                                skip = "Yes";
                                weatherType = "torn";
                                addMarkers(results);
                            }

                            if(prefs.getString(WindChk, "").equals("On")){

                                JSONArray results = jObj.optJSONArray("wind");
                                skip = "Yes";
                                weatherType = "wind";
                                addMarkers(results);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network or server errors are ignored, so the map simply stays cleared.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }
        );
        // Adding starts the request; the listener runs after weatherCheck has already returned.
        requestQueue.add(stringRequest);
    }
    /**
     * Adds one marker per report in the array. Non-hail reports are all drawn; hail reports must
     * reach the stored minimum size. Each report needs "lat" and "lon" that parse as doubles and,
     * unless it is "UNK" or a tornado, a "size" that parses as an int; otherwise a
     * NumberFormatException escapes, since only JSONException is caught.
     */
    protected void addMarkers(JSONArray results) throws JSONException {

        String size = prefs.getString(HailSize, "");

        // "All" becomes 0, so the threshold below is 0 hundredths and every hail report passes;
        // "1.75" gives a threshold of 175.
        if(size.equals("All")){
            size = "0";
        }

        if (results != null) {
            for(int i = 0; i < results.length(); i++){
                JSONObject jobj = results.getJSONObject(i);

                    // Wind and tornado reports bypass the size filter.
                    if(!weatherType.equals("hail")){

                        String iconSize;
                        // Tornado icons and unknown sizes use 0; a wind size of "65" gives
                        // returnIcon(65, "wind") and the drawable wind65.
                        if(jobj.optString("size").equals("UNK") || weatherType.equals("torn") ){
                            iconSize = "0";
                        }
                        else{
                            iconSize = jobj.optString("size");
                        }


                        mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(jobj.optString("lat")),
                                        Double.parseDouble(jobj.optString("lon"))))
                                .icon(BitmapDescriptorFactory.fromBitmap(returnIcon(Integer.parseInt(iconSize), weatherType)))
                                .title("Location: " + jobj.optString("city") + ", " + jobj.optString("state"))
                                .snippet("  Size: " + jobj.optString("size") + "  Date: " + jobj.optString("date")));
                    }
                    // Hail reports are in hundredths of an inch; only show those at or above the chosen size.
                    // An unknown size ("UNK") counts as 0, so only "All" shows it, as "UNK".
                    else if(jobj.optDouble("size", 0) >= (Double.parseDouble(size) * 100)) {
                        // Converts hundredths to inches for display, e.g. "100" becomes 1.0 and
                        // shows as "1.0".
                        if(weatherType.equals("hail") && !jobj.optString("size").equals("UNK")){
                            newSize = String.valueOf(Double.parseDouble(jobj.optString("size")) * .01);
                        }
                        else{
                            // An unknown size is shown as the text "UNK".
                            newSize = jobj.optString("size");
                        }

                        String iconSize;
                        if(jobj.optString("size").equals("UNK") || weatherType.equals("torn") ){
                            iconSize = "0";
                        }
                        else{
                            // The icon keeps hundredths, so a "175" report buckets to hail175.
                            iconSize = jobj.optString("size");
                        }

                        mMap.addMarker(new MarkerOptions()
                          .position(new LatLng(Double.parseDouble(jobj.optString("lat")),
                                    Double.parseDouble(jobj.optString("lon"))))
                            .icon(BitmapDescriptorFactory.fromBitmap(returnIcon(Integer.parseInt(iconSize), weatherType)))
                            .title("Location: " + jobj.optString("city") + ", " + jobj.optString("state"))
                            .snippet("  Size: " + newSize + "  Date: " + jobj.optString("date")));
                    }


                }
        }
    }


    /**
     * Opens the settings screen; when it closes, onResume redraws with whatever it saved.
     */
    public void sendMessage(View view) {

        Intent intent = new Intent(this, MapSettings.class);
        startActivity(intent);
    }
    /**
     * Writes first-run defaults and RanChk so this runs only once. apply updates the in-memory
     * values at once, so weatherCheck's reads right after see them while the disk write finishes
     * in the background.
     */
    public void setupPreferences(){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DatePref, dateUse);
        editor.putString(InfoDatePref, infoDate);
        editor.putString(HailChk, "On");
        editor.putString(WindChk, "Off");
        editor.putString(TornChk, "Off");
        editor.putString(RanChk, "Yes");
        editor.putString(HailSize, "All");
        editor.apply();
    }
    @Override
    protected void onResume(){
        super.onResume();
        // onResume also runs on first start before the map is ready; the null check leaves that
        // first draw to onMapReady.
        if(mMap != null){
            weatherCheck();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stops the queue's dispatchers so it stops processing requests once the activity is
            // gone.
            requestQueue.stop();
        }

    }
        /**
         * Copies the leading run of non-null entries into an exact-size array by counting up to
         * the first null, then copying that many; {"a", "b", null, "c"} gives {"a", "b"}. The
         * array must contain a null, or the scan runs past its end.
         */
        public static String[] removeNull(String[] content)
        {			
			int length = 0;
			int i = 0;
			while(content[i] != null)
			{
				length++;
				i++;
			}
			
			i = 0;
			String[] cleaned = new String[length];
			while(content[i] != null)
			{
				cleaned[i] = content[i];
				i++;
			}			
			return cleaned;	
        }

        // Picks the drawable named after the weather type and the size bucket the report falls in
        public Bitmap returnIcon(int size, String weatherType) {

            int dropIcon = size;
            switch (weatherType) {
                default:
                    // Any type other than torn or wind, hail in practice, rounds up to the next
                    // listed bucket: 80 becomes 88, 175 stays 175, and anything above 275 becomes
                    // 425.
                    if (size <= 25) {
                        dropIcon = 25;
                    } else if (size <= 50) {
                        dropIcon = 50;
                    }else if (size <= 70) {
                        dropIcon = 70;
                    }else if (size <= 75) {
                        dropIcon = 75;
                    }else if (size <= 88) {
                        dropIcon = 88;
                    }else if (size <= 100) {
                        dropIcon = 100;
                    }else if (size <= 125) {
                        dropIcon = 125;
                    }else if (size <= 150) {
                        dropIcon = 150;
                    }else if (size <= 175) {
                        dropIcon = 175;
                    }else if (size <= 200) {
                        dropIcon = 200;
                    }else if (size <= 250) {
                        dropIcon = 250;
                    }else if (size <= 275) {
                        dropIcon = 275;
                    }else{
                        dropIcon = 425;
                    }

                    break;
                case "torn":
                    // Tornadoes have one icon regardless of size.
                    dropIcon = 0;
                    break;
                case "wind":
                    // Zero keeps its own icon; other wind sizes round up to the next multiple of
                    // five from 35 to 130, e.g. 20 becomes 35 and 58 becomes 60, and anything
                    // above 130 becomes 135.
                    if(size == 0) {

                        dropIcon = 0;
                    }
                    else if (size <= 35) {
                        dropIcon = 35;
                    } else if (size <= 40) {
                        dropIcon = 40;
                    }else if (size <= 45) {
                        dropIcon = 45;
                    }else if (size <= 50) {
                        dropIcon = 50;
                    }else if (size <= 55) {
                        dropIcon = 55;
                    }else if (size <= 60) {
                        dropIcon = 60;
                    }else if (size <= 65) {
                        dropIcon = 65;
                    }else if (size <= 70) {
                        dropIcon = 70;
                    }else if (size <= 75) {
                        dropIcon = 75;
                    }else if (size <= 80) {
                        dropIcon = 80;
                    }else if (size <= 85) {
                        dropIcon = 85;
                    }else if (size <= 90) {
                        dropIcon = 90;
                    }else if (size <= 95) {
                        dropIcon = 95;
                    }else if (size <= 100) {
                        dropIcon = 100;
                    }else if (size <= 105) {
                        dropIcon = 105;
                    }else if (size <= 110) {
                        dropIcon = 110;
                    }else if (size <= 115) {
                        dropIcon = 115;
                    }else if (size <= 120) {
                        dropIcon = 120;
                    }else if (size <= 125) {
                        dropIcon = 125;
                    }else if (size <= 130) {
                        dropIcon = 130;
                    }else {
                        dropIcon = 135;
                    }
                    break;
            }

            // The decoded drawable is drawn at the top left of a fresh transparent 80 by 80
            // bitmap, so anything beyond 80 pixels is clipped.
            int width = 80, height = 80;
            Bitmap.Config conf = Bitmap.Config.ARGB_8888;
            Bitmap bmp = Bitmap.createBitmap(width, height, conf);
            Paint paint = new Paint();
            paint.setTextSize(35);
            paint.setColor(Color.BLACK);
            Canvas canvas = new Canvas(bmp);
            // Names come out like hail175, wind60 or torn0; getIdentifier resolves them at run
            // time and returns 0 when no drawable has that name, so each bucket value needs a
            // matching drawable.
            String iconID = weatherType + Integer.toString(dropIcon);
            int resID = getResources().getIdentifier(iconID, "drawable", getPackageName());
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(),
                    resID), 0, 0, paint);


            return bmp;
        }


    }
