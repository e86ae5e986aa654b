package com.cybevik.hailreports;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cybevik.hailreports.RSS.DOM_Parser;
import com.cybevik.hailreports.RSS.RSSFeed;

/**
 * Fetches the news feed in the background, hands the parsed feed to NewsPage, and closes itself.
 */
public class NewsParse extends Activity {

    LinearLayout layout =null;
    RSSFeed feed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_parse);

        // Without a connection, only a toast is shown and this screen stays open.
        if(isConnected()){
            //Need to call our AsyncTask to retrieve news items from the RSS feed
            new HttpAsyncTask().execute("https://news.google.com/news?pz=1&cf=all&ned=us&hl=en&output=rss&q=%22HAIL%22AND%22STORM%22AND%22DAMAGE%22");
        } else {
            //No internet connection, so we need to return a message to the end user
            Toast.makeText(getBaseContext(), "Cannot connect to network. Please check your internet connection.", Toast.LENGTH_LONG).show();
        }

    }

    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            // Runs on a worker thread because Android rejects network I/O on the main thread. feed
            // is read in onPostExecute, which runs on the main thread after this method returns.
            DOM_Parser myParser = new DOM_Parser();
            feed = myParser.parseXml(urls[0]);

            return null;
        }
        //This is called once doInBackground is finished retrieving information from the RSS feed
        @Override
        protected void onPostExecute(String result) {
            //We need to pass the feed to the new Activity screen
            Bundle bundle = new Bundle();
            // RSSFeed must be Serializable to travel in the Bundle.
            bundle.putSerializable("feed", feed);
            Intent intent = new Intent(NewsParse.this, NewsPage.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

    // This will return 'true' or 'false' depending on network connectivity
    public boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        return networkInfo != null && networkInfo.isConnected();
    }

    public void goBack(View view){
        Intent intent = new Intent(this, OptionsScreen.class);
        startActivity(intent);
        finish();
    }

    public void goToMap(View view){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
