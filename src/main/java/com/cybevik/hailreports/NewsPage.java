/*
 * Shows a feed passed in the intent as a list with one row per item, and opens an item's link in a
 * viewer when the row is tapped. The rows are built in feed order, so a tapped position indexes
 * straight back into the feed.
 */
package com.cybevik.hailreports;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cybevik.hailreports.RSS.RSSFeed;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the news items NewsParse hands over in the "feed" extra; tapping one opens its link.
 */
public class NewsPage extends ListActivity {

    RSSFeed feed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feed = (RSSFeed) getIntent().getSerializableExtra("feed");
        // With no "feed" extra the screen shows an empty list instead of failing on null.
        if (feed == null) {
            feed = new RSSFeed();
        }
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < feed.getItemCount(); i++) {
            // Each row is the title, a line break, then the date, so every item takes two lines.
            titles.add(feed.getItem(i).getTitle() + "\n" + feed.getItem(i).getDate());
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The link string is parsed as it is; an item read without a link tag holds "" here.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(feed.getItem(position).getLink())));
    }
}
