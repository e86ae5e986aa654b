/*
 * Fetches and parses an RSS document from a URL, turns every item element into an RSSItem of
 * title, link and publication date, and returns them as an RSSFeed in document order. Missing
 * child tags become empty strings, and any failure is logged and ends the read.
 */
package com.cybevik.hailreports.RSS;

import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an RSS document into an RSSFeed with the DOM parser. A feed that cannot be read gives an
 * empty RSSFeed.
 */
public class DOM_Parser {

    public RSSFeed parseXml(String url) {
        RSSFeed feed = new RSSFeed();
        try {
            // parse(String) treats the argument as a URI and fetches it itself; item elements are
            // matched at any depth in the document.
            NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url)
                    .getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                feed.addItem(new RSSItem(text(item, "title"), text(item, "link"), text(item, "pubDate")));
            }
        } catch (Exception e) {
            // Items added before the failure stay in the returned feed, so an error midway gives a
            // partial list and an error before the loop gives an empty one.
            Log.d("DOM_Parser", "Could not read " + url + ": " + e);
        }
        return feed;
    }

    private static String text(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        // Only the first matching descendant counts, and its text is trimmed of surrounding
        // whitespace.
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }
}
