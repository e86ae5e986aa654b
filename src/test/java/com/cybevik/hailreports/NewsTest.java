/*
 * Runs the news path: NewsParse reads the feed, starts NewsPage with it and finishes, and NewsPage
 * lists the items and opens the link of a tapped one. It also checks that DOM_Parser returns an
 * empty feed for an address it cannot read, and that NewsParse only shows a toast when offline.
 */
package com.cybevik.hailreports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.cybevik.hailreports.RSS.DOM_Parser;

import backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Test
    public void newsFeedIsListedAndEachItemOpensItsLink() throws Exception {
        NewsParse parse = Robolectric.buildActivity(NewsParse.class).setup().get();
        // NewsParse starts NewsPage only after reading the feed, so the test waits for it.
        Intent toPage = LaunchTest.nextStarted(parse);
        assertEquals(NewsPage.class.getName(), toPage.getComponent().getClassName());
        assertTrue(parse.isFinishing());

        // Passing the same intent gives NewsPage the feed extra that NewsParse put in.
        NewsPage page = Robolectric.buildActivity(NewsPage.class, toPage).setup().get();
        ListView list = page.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // The first row is the first item's title and date, on two lines.
        assertEquals("Hail storm damages roofs across Wichita\nFri, 12 Jun 2026 22:10:00 GMT", list.getAdapter().getItem(0));

        // Tapping row 1 must open the second item's link.
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://news.example/storm-claims", open.getDataString());
    }

    @Test
    public void unreadableFeedGivesNoItemsAndOfflineOnlyAToast() {
        // A failed fetch is logged, not thrown, and yields zero items.
        assertEquals(0, new DOM_Parser().parseXml("https://news.google.com/missing").getItemCount());

        AlertsTest.goOffline();
        NewsParse parse = Robolectric.buildActivity(NewsParse.class).setup().get();
        assertEquals(AlertsTest.OFFLINE, ShadowToast.getTextOfLatestToast());
        // Offline, NewsParse starts no other screen.
        assertEquals(null, shadowOf(parse).getNextStartedActivity());
    }
}
