/*
 * Shows the splash layout, then a background thread waits one second, starts SplashScreen and
 * finishes this activity so Back does not return to it.
 */
package com.cybevik.hailreports;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

public class MainSplashScreen extends Activity {




    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_main);

        ImageView hailReports = (ImageView) findViewById(R.id.hailReports);


        Thread timer = new Thread() {
            public void run() {
                try {
                    sleep(1000);
                    Intent nextScreen = new Intent(MainSplashScreen.this, SplashScreen.class);
                    startActivity(nextScreen);
                    finish();
                } catch (Exception exp) {

                }
            }
        };
        timer.start();
    }
}
