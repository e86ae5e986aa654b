/*
 * Immutable record of one feed entry: title, link and date, each kept as the string it was given.
 * It is Serializable together with its feed, so both cross between screens.
 */
package com.cybevik.hailreports.RSS;

import java.io.Serializable;

/**
 * One news item of the feed.
 */
public class RSSItem implements Serializable {

    private final String title;
    private final String link;
    /**
     * The date is the raw text of the pubDate tag and is never parsed.
     */
    private final String date;

    public RSSItem(String title, String link, String date) {
        this.title = title;
        this.link = link;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDate() {
        return date;
    }
}
