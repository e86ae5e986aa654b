/*
 * Shows hail reports for today and yesterday as rows of text fetched from a web feed. onCreate
 * works out both date strings and checks the network. If a network is up, it adds a title and a
 * placeholder row, then starts HttpAsyncTask for today. That task's onPostExecute adds the Today
 * section and only then starts HttpAsyncTaskYesterday, so the Yesterday section always lands below
 * Today. Both tasks share the layout and date fields set in onCreate. The two button handlers
 * leave this screen, and goToMap first saves the current date to shared preferences.
 */
package com.cybevik.hailreports;

import android.app.Activity;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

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

public class StormReportsActivity extends Activity {

	/**
	 * Key of the JSON array holding the reports; the other TAG keys name fields inside each report
	 * object.
	 */
	private static final String TAG_NAME = "hail";
	private static final String TAG_DATE = "date";
	private static final String TAG_TIME = "time";
	private static final String TAG_CITY = "city";
	private static final String TAG_COUNTY = "county";
	private static final String TAG_STATE = "state";
	private static final String TAG_SIZE = "size";
	private static final String TAG_OTHER = "other";

	/**
	 * Preference file name and keys written by setDate.
	 */
	public static final String MyPREFERENCES = "Mysharedpreferences" ;
	public static final String DatePref = "dateKey";
	public static final String InfoDatePref = "infodateKey";
	SharedPreferences prefs;
	String dateUse;
	String yesterday;
	/**
	 * Set in onCreate before any task starts; every onPostExecute appends its views to it.
	 */
	LinearLayout layout = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alerts);

		// Get Layout
		layout = (LinearLayout) findViewById(R.id.alertsGroupChild);

		// get todays and yesterday date
		dateUse = getTodayDateString();
		// Built the same way as dateUse but one day earlier, for the second request.
		yesterday = getYesterdayDateString();
		Log.v("Date Used", dateUse);

		// With no active network nothing is fetched and only a toast is shown, so both tasks are
		// skipped.
		if(isConnected()){

			TextView entryTitle = new TextView(getApplicationContext());
			View titlev = new View(getApplicationContext());
			titlev.setLayoutParams(new TableRow.LayoutParams(
					LayoutParams.MATCH_PARENT, 1));
			titlev.setBackgroundColor(Color.rgb(255, 255, 255));
			entryTitle.setText(
					"Home Counts provided by Hail-Mail");
			entryTitle.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
			entryTitle.setTypeface(null, Typeface.BOLD);
			entryTitle.setTextSize(25);
			entryTitle.setGravity(Gravity.CENTER);
			layout.addView(entryTitle);
			layout.addView(titlev);

			TextView entry = new TextView(getApplicationContext());
			View v = new View(getApplicationContext());
			v.setLayoutParams(new TableRow.LayoutParams(
					LayoutParams.MATCH_PARENT, 1));
			v.setBackgroundColor(Color.rgb(255, 255, 255));
			entry.setText(
					"Currently no storm counts available");
			entry.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
			entry.setGravity(Gravity.CENTER);
			entry.setTextSize(18);
			entry.setTypeface(null, Typeface.BOLD);
			layout.addView(entry);
			layout.addView(v);
			// The placeholder added above is not removed when results arrive; the Today section is
			// appended below it.
			new HttpAsyncTask().execute("http://weather-feed.example/App/hailAndroid.php?size=none&date=" + dateUse);
		} else {
			Toast.makeText(getBaseContext(), "Cannot connect to network. Please check your internet connection.", Toast.LENGTH_LONG).show();
		}
	}
	
	private String getTodayDateString(){
		// Two-digit year, month and day with no separators, the form the feed's date parameter
		// receives.
		DateFormat dateFormat = new SimpleDateFormat("yyMMdd", Locale.US);
		Calendar cal = Calendar.getInstance();
		return dateFormat.format(cal.getTime());
	}
	
	private String getYesterdayDateString(){
		DateFormat dateFormat = new SimpleDateFormat("yyMMdd", Locale.US);
		Calendar cal = Calendar.getInstance();
		// Calendar.add rolls over months and years, so on the first of a month this yields the
		// last day of the previous month.
		cal.add(Calendar.DATE, -1);
		return dateFormat.format(cal.getTime());
	}

	public void setDate() {

		// Writes two forms of the same moment: the compact yyMMdd form used for requests and a
		// dotted MM.dd.yy form.
		DateFormat dateFormat = new SimpleDateFormat("yyMMdd", Locale.US);
		DateFormat infoDateFormat = new SimpleDateFormat("MM.dd.yy", Locale.US);
		Calendar cal = Calendar.getInstance();

		prefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		String prefsDate = dateFormat.format(cal.getTime());
		String infoDate = infoDateFormat.format(cal.getTime());
		editor.putString(DatePref, prefsDate);
		editor.putString(InfoDatePref, infoDate);
		// apply() saves in the background without blocking; the values are in memory at once for
		// later reads of these preferences.
		editor.apply();
	}

	public void goBack(View view) {
		Intent intent = new Intent(this, OptionsScreen.class);
		startActivity(intent);
		// finish() drops this activity so the back button does not return to it.
		finish();
	}

	public void goToMap(View view) {
		// The date keys are written before MainActivity starts.
		setDate();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Runs on a background thread from doInBackground. Returns the whole body as one string. An
	 * empty entity stream gives the text "Did not work!", and any exception is logged and leaves
	 * the empty string. Either value then fails JSON parsing in onPostExecute.
	 */
	public static String GET(String url) {
		InputStream inputStream = null;
		String result = "";
		try {

			// create HttpClient
			HttpClient httpclient = new DefaultHttpClient();

			// make GET request to the given URL
			HttpResponse httpResponse = httpclient.execute(new HttpGet(url));

			// receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();

			// convert inputstream to string
			if (inputStream != null) {
				result = convertInputStreamToString(inputStream);
			} else {
				result = "Did not work!";
			}
		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}
		return result;
	}

	/**
	 * Lines are joined with no separator, because readLine strips line breaks. This is harmless
	 * for JSON, where newlines are only whitespace.
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		try {
			while ((line = bufferedReader.readLine()) != null)
				result += line;
		} finally {
			// Closing in finally releases the stream even if a read throws; the IOException still
			// reaches GET's catch.
			inputStream.close();
		}
		return result;
	}

	/**
	 * Fetches today's reports off the UI thread; onPostExecute runs on the UI thread, where adding
	 * views is allowed.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {

			return GET(urls[0]);
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {

			// The Today heading is added before parsing, so it shows even when the response is
			// empty or malformed.
			TextView entryTitle = new TextView(getApplicationContext());
			View titlev = new View(getApplicationContext());
			titlev.setLayoutParams(new TableRow.LayoutParams(
					LayoutParams.MATCH_PARENT, 1));
			titlev.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.white));
			entryTitle.setText("Today");
			entryTitle.setTypeface(null, Typeface.BOLD);
			entryTitle.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
			entryTitle.setTextSize(25);
			entryTitle.setGravity(Gravity.CENTER);
			layout.addView(entryTitle);
			layout.addView(titlev);

			JSONObject json;
			try {
				// An empty or non-JSON result throws here and jumps to the catch. Only the heading
				// stays, and the yesterday request still starts, since it sits after the catch.
				json = new JSONObject(result);
				JSONArray hail = json.getJSONArray(TAG_NAME);
				if (hail.length() == 0) {
					TextView entry = new TextView(getApplicationContext());
					View v = new View(getApplicationContext());
					v.setLayoutParams(new TableRow.LayoutParams(
							LayoutParams.MATCH_PARENT, 1));
					v.setBackgroundColor(Color.rgb(255, 255, 255));
					entry.setText(
							"Currently no spotter reports available");
					entry.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
					entry.setGravity(Gravity.CENTER);
					entry.setTextSize(18);
					entry.setTypeface(null, Typeface.BOLD);
					layout.addView(entry);
					layout.addView(v);
				} else {
					// One text row plus a one-pixel white divider per report, in array order.
					for (int i = 0; i < hail.length(); i++) {
						TextView entry = new TextView(getApplicationContext());
						View v = new View(getApplicationContext());
						v.setLayoutParams(new TableRow.LayoutParams(
								LayoutParams.MATCH_PARENT, 1));
						v.setBackgroundColor(Color.rgb(255, 255, 255));

						// getString throws if a key is missing, which ends the loop; rows already
						// added stay on screen.
						JSONObject c = hail.getJSONObject(i);
						String date = c.getString(TAG_DATE);
						String time = c.getString(TAG_TIME);
						String size = c.getString(TAG_SIZE);
						String city = c.getString(TAG_CITY);
						String county = c.getString(TAG_COUNTY);
						String state = c.getString(TAG_STATE);
						String other = c.getString(TAG_OTHER);
						entry.setText("Date: " + date + " | Time: " + time
								+ " | Size: " + size + "\n" + "City: " + city
								+ "\n" + "County: " + county + "\n" + "State: "
								+ state + "\n" + "Other: " + other);
						// Size is read as an integer: 175 to 249 is orange, 250 and above is red,
						// anything lower is white. For example, "200" is orange and "250" is red.
						// A size that is not a number, such as "UNK", counts as 0 and is white.
						if (c.optInt(TAG_SIZE) >= 175
								&& c.optInt(TAG_SIZE) < 250) {
							entry.setTextColor(getApplicationContext().getResources().getColor(R.color.orange));
						} else if (c.optInt(TAG_SIZE) >= 250) {
							entry.setTextColor(getApplicationContext().getResources().getColor(R.color.red));
						} else {
							entry.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
						}
						entry.setPadding(15, 20, 15, 20);
						layout.addView(entry);
						layout.addView(v);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Chaining the second request here keeps the sections in order; starting both in
			// onCreate could let Yesterday finish first and appear above Today.
			new HttpAsyncTaskYesterday().execute("http://weather-feed.example/App/hailAndroid.php?size=none&date="+yesterday);
		}
	}

	/**
	 * Same as HttpAsyncTask but for yesterday's date, and it starts no further request.
	 */
	private class HttpAsyncTaskYesterday extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {

			return GET(urls[0]);
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {

			TextView entryTitle = new TextView(getApplicationContext());
			View titlev = new View(getApplicationContext());
			titlev.setLayoutParams(new TableRow.LayoutParams(
					LayoutParams.MATCH_PARENT, 1));
			titlev.setBackgroundColor(Color.rgb(255, 255, 255));
			entryTitle.setText("Yesterday");
			entryTitle.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
			entryTitle.setTypeface(null, Typeface.BOLD);
			entryTitle.setTextSize(25);
			entryTitle.setGravity(Gravity.CENTER);
			layout.addView(entryTitle);
			layout.addView(titlev);
			
			JSONObject json;
			try {
				// A failed fetch leaves only the Yesterday heading, as with Today.
				json = new JSONObject(result);
				JSONArray hail = json.getJSONArray(TAG_NAME);
				if (hail.length() == 0) {
					TextView entry = new TextView(getApplicationContext());
					View v = new View(getApplicationContext());
					v.setLayoutParams(new TableRow.LayoutParams(
							LayoutParams.MATCH_PARENT, 1));
					v.setBackgroundColor(Color.rgb(255, 255, 255));
					entry.setText(
							"Currently no spotter reports available");
					entry.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
					entry.setGravity(Gravity.CENTER);
					entry.setTextSize(18);
					entry.setTypeface(null, Typeface.BOLD);
					layout.addView(entry);
					layout.addView(v);
				} else {
					for (int i = 0; i < hail.length(); i++) {
						TextView entry = new TextView(getApplicationContext());
						View v = new View(getApplicationContext());
						v.setLayoutParams(new TableRow.LayoutParams(
								LayoutParams.MATCH_PARENT, 1));
						v.setBackgroundColor(Color.rgb(255, 255, 255));

						JSONObject c = hail.getJSONObject(i);
						String date = c.getString(TAG_DATE);
						String time = c.getString(TAG_TIME);
						String size = c.getString(TAG_SIZE);
						String city = c.getString(TAG_CITY);
						String county = c.getString(TAG_COUNTY);
						String state = c.getString(TAG_STATE);
						String other = c.getString(TAG_OTHER);
						entry.setText("Date: " + date + " | Time: " + time
								+ " | Size: " + size + "\n" + "City: " + city
								+ "\n" + "County: " + county + "\n" + "State: "
								+ state + "\n" + "Other: " + other);
						// Uses the same size colour bands as the Today section.
						if (c.optInt(TAG_SIZE) >= 175
								&& c.optInt(TAG_SIZE) < 250) {
							entry.setTextColor(getApplicationContext().getResources().getColor(R.color.orange));
						} else if (c.optInt(TAG_SIZE) >= 250) {
							entry.setTextColor(getApplicationContext().getResources().getColor(R.color.red));
						} else {
							entry.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
						}
						entry.setPadding(15, 20, 15, 20);
						layout.addView(entry);
						layout.addView(v);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * getActiveNetworkInfo returns null when no network is active, which is treated as not
	 * connected.
	 */
	public boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}
}
