/*
 * Holds the items of one feed in the order they were added and hands them out by index. It is
 * Serializable so a whole feed can travel in an intent extra.
 */
package com.cybevik.hailreports.RSS;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The news items of a feed, in the feed's order; Serializable so it travels in a Bundle.
 */
public class RSSFeed implements Serializable {

    private final List<RSSItem> items = new ArrayList<RSSItem>();

    public void addItem(RSSItem item) {
        items.add(item);
    }

    public RSSItem getItem(int position) {
        // Positions run from 0 to getItemCount()-1; any other position throws
        // IndexOutOfBoundsException.
        return items.get(position);
    }

    public int getItemCount() {
        return items.size();
    }
}
