/*
 * Shows today's and yesterday's hail spotter reports as rows added to a scrolling layout. onCreate
 * dismisses the app's notifications, computes both dates as yyMMdd strings and, only if a network
 * is up, starts HttpAsyncTask for today. That task's onPostExecute adds a "Today" heading and one
 * row per report to the alerts layout, then starts HttpAsyncTaskYesterday, so the "Yesterday"
 * section always appears after "Today". Both tasks fetch through the static blocking GET method on
 * a background thread. goToMap saves today's date to shared preferences before it opens
 * MainActivity.
 */
package com.cybevik.hailreports;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertsPage extends Activity{

	/**
	 * TAG_NAME is the key of the JSON array of reports in the response. The other TAG_ constants
	 * are the field names read from each report object in that array.
	 */
	private static final String TAG_NAME = "hail";
	private static final String TAG_TIME = "time";
	private static final String TAG_SIZE = "size";
	private static final String TAG_DATE = "date";
	private static final String TAG_CITY = "city";
	private static final String TAG_COUNTY = "county";
	private static final String TAG_STATE = "state";
	private static final String TAG_OTHER = "other";
	/**
	 * Both tasks' onPostExecute methods append to this container. It is assigned in onCreate
	 * before any task starts, so it is never null when they run.
	 */
	LinearLayout alerts = null;
	private AdView mAdView;
	/**
	 * dateUse and yesterday are computed once in onCreate, so if the page stays open past midnight
	 * they keep the old dates.
	 */
	String dateUse;
	SharedPreferences prefs;
    String yesterday;
    public static final String DatePref = "dateKey";
    public static final String InfoDatePref = "infodateKey";
    /**
     * This is the same preferences file name that GcmIntentService reads push_sound from.
     */
    public static final String MyPREFERENCES = "Mysharedpreferences" ;

	@Override
	public void onCreate(Bundle savedInstanceState){
        // Opening this page clears every notification the app has posted, including the report
        // notification from GcmIntentService, whose tap opens this activity.
        NotificationManager notificationManager = (NotificationManager) getSystemService
                (Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts);
		alerts = (LinearLayout) findViewById(R.id.alertsGroup);
		dateUse = getTodayDateString();
        yesterday = getYesterdayDateString();
		Log.v("Date Used", dateUse);
		
		// With no active network neither request starts, because the yesterday request is only
		// launched from today's task. The page then shows no sections, only the toast and the ad.
		if(isConnected()){
		// The query passes size=none and today's yyMMdd date. Yesterday's request waits until this
		// result has been rendered.
		new HttpAsyncTask().execute("http://weather-app.example/App/hailAndroid.php?size=none&date=" + dateUse);
		}
		else{
			Toast.makeText(getBaseContext(), "Cannot connect to network. Please check your internet connection.",
    	    		Toast.LENGTH_LONG).show();
		}
		// The ad request is made whether or not the connectivity check passed.
		mAdView = (AdView) findViewById(R.id.adViewAlerts);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}
	private String getTodayDateString(){
    	
    	// The pattern gives a two-digit year followed by a zero-padded month and day, always six
    	// digits. Locale.US keeps the digits ASCII on every device.
    	DateFormat dateFormat = new SimpleDateFormat("yyMMdd", Locale.US);
    	Calendar cal = Calendar.getInstance();
    	return dateFormat.format(cal.getTime());
    }
    private String getYesterdayDateString(){
    	
    	DateFormat dateFormat = new SimpleDateFormat("yyMMdd", Locale.US);
    	Calendar cal = Calendar.getInstance();
    	// Calendar.add rolls across month and year boundaries, so on the first day of a month this
    	// gives the last day of the previous month.
    	cal.add(Calendar.DATE, -1);
    	return dateFormat.format(cal.getTime());
    }
    /**
     * Saves today under two keys: yyMMdd under dateKey and MM.dd.yy under infodateKey. apply()
     * writes in the background without blocking the UI thread.
     */
    public void setDate(){
    	DateFormat dateFormat = new SimpleDateFormat("yyMMdd", Locale.US);
    	DateFormat infoDateFormat = new SimpleDateFormat("MM.dd.yy", Locale.US);
    	Calendar cal = Calendar.getInstance();
    	prefs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
    	String prefsDate = dateFormat.format(cal.getTime());
    	String infoDate = infoDateFormat.format(cal.getTime());
    	editor.putString(DatePref, prefsDate);
        editor.putString(InfoDatePref,infoDate);
        editor.apply();
    }
	/**
	 * Starts OptionsScreen and finishes this activity, so Back does not return here.
	 */
	public void goBack(View v){
		Intent intent = new Intent(this, OptionsScreen.class);
		startActivity(intent);
		finish();
	}
	public void goToMap(View v){
		// The date is saved before MainActivity is started, so the stored values are already set
		// when that activity is launched.
		setDate();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Blocking HTTP GET, called only from the tasks' doInBackground. It returns the body as one
	 * string. On any exception it logs and returns an empty string, and if the entity has no
	 * content stream it returns "Did not work!". Neither of these is JSON, so the caller's
	 * JSONObject constructor throws, the exception is caught, and only the section heading is
	 * shown.
	 */
	public static String GET(String url){
    	String result = "";
    	try{
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
	
	        InputStream inputStream = httpResponse.getEntity().getContent();
	
	        if(inputStream!=null)
	            result = convertInputStreamToString(inputStream);
	        else
	            result = "Did not work!";
    	}catch(Exception e){
    		Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
    	}

        return result;
    }
	
    /**
     * Line terminators are dropped while joining, so a multi-line body becomes a single line. This
     * is harmless for JSON, which treats those breaks as whitespace.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        try {
            while((line = bufferedReader.readLine()) != null)
                result += line;
        } finally {
            // The stream is closed in finally, so it is released even when readLine throws. The
            // IOException still propagates to GET, which catches it.
            inputStream.close();
        }
        return result;

    }
    
    /**
     * Returns true only when there is an active network and it reports itself connected. Having no
     * active network counts as disconnected.
     */
    public boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected())
                return true;
            else
                return false;   
    }
    
    /**
     * Renders yesterday's section. Its logic is the same as HttpAsyncTask except for the heading
     * text, and it starts no further request.
     */
    private class HttpAsyncTaskYesterday extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return GET(urls[0]);
        }
        @Override
        protected void onPostExecute(String result){
           
       
        // The heading and its one-pixel white divider are added before parsing, so the heading
        // appears even when the result cannot be parsed.
        TextView entryTitle = new TextView(getApplicationContext());
    	View titlev = new View(getApplicationContext());
    	titlev.setLayoutParams(new TableRow.LayoutParams(
    	    TableRow.LayoutParams.MATCH_PARENT, 1));
    	titlev.setBackgroundColor(Color.rgb(255, 255, 255));
    	entryTitle.setText("Yesterday");
    	entryTitle.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
    	entryTitle.setTypeface(null, Typeface.BOLD);
    	entryTitle.setTextSize(25);
    	entryTitle.setGravity(Gravity.CENTER);
    	
    	
    	alerts.addView(entryTitle);
    	alerts.addView(titlev);
            try {
                JSONObject json = new JSONObject(result);
                // Getting JSON Array node
                JSONArray hail = json.getJSONArray(TAG_NAME);
            	// An empty report array produces a single centred message row instead of report
            	// rows.
            	if(hail.length() == 0){
            		TextView entry = new TextView(getApplicationContext());
	    	    	View v = new View(getApplicationContext());
	    	    	v.setLayoutParams(new TableRow.LayoutParams(
	    	    	    TableRow.LayoutParams.MATCH_PARENT, 1));
	    	    	v.setBackgroundColor(Color.rgb(255, 255, 255));
	    	    	entry.setText("Currently no spotter reports available");
	    	    	entry.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
	    	    	entry.setGravity(Gravity.CENTER);
	    	    	entry.setTextSize(18);
	    	    	entry.setTypeface(null, Typeface.BOLD);
	    	    	
	    	    	alerts.addView(entry);
	    	    	alerts.addView(v);
            	}
            else{
            for(int i =0; i < hail.length(); i++){
        	    	TextView entry = new TextView(getApplicationContext());
        	    	View v = new View(getApplicationContext());
        	    	v.setLayoutParams(new TableRow.LayoutParams(
        	    	    TableRow.LayoutParams.MATCH_PARENT, 1));
        	    	v.setBackgroundColor(Color.rgb(255, 255, 255));
        	        // getString throws JSONException when a field is missing. That exits the loop:
        	        // rows already added stay, and the remaining reports are skipped.
        	        JSONObject c = hail.getJSONObject(i);
        	         // Storing each json item in variable
        	        final String date = c.getString(TAG_DATE);
        	        final String time = c.getString(TAG_TIME);
        	        final String size = c.getString(TAG_SIZE);
        	        final String city = c.getString(TAG_CITY);
        	        final String county = c.getString(TAG_COUNTY);
        	        final String state = c.getString(TAG_STATE);
        	        final String other = c.getString(TAG_OTHER);
        	        entry.setText("Date: "+date+" | Time: "+time+" | Size: "+size +"\n"
        	        		+"City: "+city+"\nCounty: "+county+"\nState: "+state+"\nOther: "+other);
        	        
        	        // optInt reads size as an integer and yields 0 when it is missing or not
        	        // numeric. Values from 175 to 249 are orange, 250 and above are red, and
        	        // everything else is white. For example, size 200 is orange, 250 is red and
        	        // 100 is white.
        	        if(c.optInt(TAG_SIZE) >= 175 && c.optInt(TAG_SIZE) < 250){
        	        	entry.setTextColor(getApplicationContext().getResources().getColor(R.color.orange));
        	        }
        	        else if(c.optInt(TAG_SIZE) >=250){
        	        	entry.setTextColor(getApplicationContext().getResources().getColor(R.color.red));
        	        }
        	        else{
        	        	entry.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
        	        }
        	        entry.setPadding(15, 20, 15, 20);
        	        	alerts.addView(entry);
        	        	alerts.addView(v);
        	        
        	    }
            
            }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Renders today's section, then chains the request for yesterday's reports.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return GET(urls[0]);
        }
        @Override
        protected void onPostExecute(String result){
           
        
        TextView entryTitle = new TextView(getApplicationContext());
    	View titlev = new View(getApplicationContext());
    	titlev.setLayoutParams(new TableRow.LayoutParams(
    	    TableRow.LayoutParams.MATCH_PARENT, 1));
    	titlev.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.white));
    	entryTitle.setText("Today");
    	entryTitle.setTypeface(null, Typeface.BOLD);
    	entryTitle.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
    	entryTitle.setTextSize(25);
    	entryTitle.setGravity(Gravity.CENTER);
    	
    	
    	alerts.addView(entryTitle);
    	alerts.addView(titlev);
            try {
                JSONObject json = new JSONObject(result);
                // Getting JSON Array node
                JSONArray hail = json.getJSONArray(TAG_NAME);
            	if(hail.length() == 0){
            		TextView entry = new TextView(getApplicationContext());
	    	    	View v = new View(getApplicationContext());
	    	    	v.setLayoutParams(new TableRow.LayoutParams(
	    	    	    TableRow.LayoutParams.MATCH_PARENT, 1));
	    	    	v.setBackgroundColor(Color.rgb(255, 255, 255));
	    	    	entry.setText("Currently no spotter reports available");
	    	    	entry.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
	    	    	entry.setGravity(Gravity.CENTER);
	    	    	entry.setTextSize(18);
	    	    	entry.setTypeface(null, Typeface.BOLD);
	    	    	
	    	    	alerts.addView(entry);
	    	    	alerts.addView(v);
            	}
            else{
            for(int i =0; i < hail.length(); i++){
        	    	TextView entry = new TextView(getApplicationContext());
        	    	View v = new View(getApplicationContext());
        	    	v.setLayoutParams(new TableRow.LayoutParams(
        	    	    TableRow.LayoutParams.MATCH_PARENT, 1));
        	    	v.setBackgroundColor(Color.rgb(255, 255, 255));
        	        JSONObject c = hail.getJSONObject(i);
        	         // Storing each json item in variable
        	        final String date = c.getString(TAG_DATE);
        	        final String time = c.getString(TAG_TIME);
        	        final String size = c.getString(TAG_SIZE);
        	        final String city = c.getString(TAG_CITY);
        	        final String county = c.getString(TAG_COUNTY);
        	        final String state = c.getString(TAG_STATE);
        	        final String other = c.getString(TAG_OTHER);
        	        entry.setText("Date: "+date+" | Time: "+time+" | Size: "+size +"\n"
        	        		+"City: "+city+"\nCounty: "+county+"\nState: "+state+"\nOther: "+other);
        	        
        	        if(c.optInt(TAG_SIZE) >= 175 && c.optInt(TAG_SIZE) < 250){
        	        	entry.setTextColor(getApplicationContext().getResources().getColor(R.color.orange));
        	        }
        	        else if(c.optInt(TAG_SIZE) >=250){
        	        	entry.setTextColor(getApplicationContext().getResources().getColor(R.color.red));
        	        }
        	        else{
        	        	entry.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
        	        }
        	        entry.setPadding(15, 20, 15, 20);
        	        	alerts.addView(entry);
        	        	alerts.addView(v);
        	        
        	    }
            
            }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs after the try/catch, so yesterday's request starts even when today's
            // result failed to parse. Connectivity is not checked again here.
            new HttpAsyncTaskYesterday().execute("http://weather-app.example/App/hailAndroid.php?size=none&date=" + yesterday);
        }
    }
}
