/*
 * Handles the menu's button callbacks, each starting one screen or opening a web page in a
 * browser. Only the map button changes stored state: it first rewrites both date strings to the
 * current day, so the map opens on today's reports whatever date was picked in MapSettings before.
 */
package com.cybevik.hailreports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Menu screen linking to the map, the partner site, feedback, alerts, notifications, news and
 * storm reports.
 */
public class OptionsScreen extends Activity {

    private AdView mAdView;
    SharedPreferences prefs;

    /**
     * These strings must match MainActivity's, which reads the dates this class writes.
     */
    public static final String MyPREFERENCES = "Mysharedpreferences";
    public static final String DatePref = "dateKey";
    public static final String InfoDatePref = "infodateKey";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option);

        // Requests a banner ad for this layout's AdView.
        mAdView = (AdView) findViewById(R.id.adViewOptions);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);


    }
    /**
     * Writes the current day in both formats, the six-digit server form and the dotted display
     * form; apply makes them visible in memory at once, before the disk write completes.
     */
    public void setDate(){

        String dateUse;
        String infoDate;
        DateFormat dateFormat = new SimpleDateFormat("yyMMdd", Locale.US);
        DateFormat infoDateFormat = new SimpleDateFormat("MM.dd.yy", Locale.US);
        Calendar cal = Calendar.getInstance();
        prefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        dateUse = dateFormat.format(cal.getTime());
        infoDate = infoDateFormat.format(cal.getTime());

        editor.putString(DatePref,dateUse);
        editor.putString(InfoDatePref, infoDate);

        editor.apply();

    }

    public void sendMessageMap(View view) {
        // Runs before startActivity so MainActivity reads today's date when it draws.
        setDate();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

    }

    public void sendMessageHailMail(View view){
        String url = "http://www.partner-site.example";
        // ACTION_VIEW with a web address lets the system pick an app, usually a browser, to open
        // it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    public void sendMessageFeedback(View view){
        Intent intent = new Intent(this, Feedback.class);
        startActivity(intent);
    }

    public void sendMessageAlerts(View view){
        Intent intent = new Intent(this, AlertsPage.class);
        startActivity(intent);
    }

    public void sendMessageNotifications(View view){
        Intent intent = new Intent(this, Notifications.class);
        startActivity(intent);
    }

    public void sendMessageNews(View view){
        Intent intent = new Intent(this, NewsParse.class);
        startActivity(intent);
    }

    public void sendMessageStormReports(View view){
        Intent intent = new Intent(this, StormReportsActivity.class);
        startActivity(intent);
    }
}
