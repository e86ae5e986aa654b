/*
 * On start, looks in the shared preferences for a stored push registration id. When none is
 * stored, it registers with Google Cloud Messaging on a background thread, stores a non-empty
 * result and then opens the options menu; when an id is already stored, it opens the menu at once.
 * Either way this screen finishes after starting the menu.
 */
package com.cybevik.hailreports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the phone for push messages once, keeping the id where Notifications.saveSettings
 * reads it, then opens the menu.
 */
public class SplashScreen extends Activity {

    public static final String SENDER_ID = "hailreports";
    /**
     * Bound in onCreate and read again by RegisterTask after the background call, so it must be
     * set before the task starts.
     */
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_main);
        prefs = getSharedPreferences(Notifications.MyPREFERENCES, Context.MODE_PRIVATE);

        // A missing id reads as "", which starts registration.
        if (prefs.getString(Notifications.PROPERTY_REG_ID, "").isEmpty()) {
            new RegisterTask().execute();
        } else {
            openMenu();
        }
    }

    private void openMenu() {
        Intent intent = new Intent(this, OptionsScreen.class);
        startActivity(intent);
        // Finishing takes the splash off the back stack, so Back from the menu does not return
        // here.
        finish();
    }

    private class RegisterTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                return GoogleCloudMessaging.getInstance(getApplicationContext()).register(SENDER_ID);
            } catch (IOException e) {
                Log.d("Registration", e.getLocalizedMessage());
                // A failed registration yields "", which onPostExecute treats as nothing to store.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String regID) {
            // Only a real id is saved, so a failed attempt leaves the preference empty and the
            // next launch tries again; the menu opens in both cases.
            if (!regID.isEmpty()) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(Notifications.PROPERTY_REG_ID, regID);
                editor.apply();
            }
            openMenu();
        }
    }
}
