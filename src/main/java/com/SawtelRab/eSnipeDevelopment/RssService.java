/*
 * Each start intent is handled on the IntentService worker thread. The service opens the feed URL
 * and uses a pull parser to take the title and link from each item element. It then sends the
 * resulting list as a Serializable extra in a LocalBroadcastManager broadcast. The broadcast goes
 * out even after an error, so a receiver learns that the job ended and can detect failure by the
 * missing extra.
 */
package com.SawtelRab.eSnipeDevelopment;

import OtherClasses.Constants;

import Rss.RssItem;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads the RSS feed in the background and broadcasts ACTION_RSS_PARSED with the "items" it
 * parsed, in feed order. A failed download or parse broadcasts no list.
 */
public class RssService extends IntentService {

    public RssService() {
        super("RssService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Built before the download so the same intent is sent whether or not the extra is added.
        Intent result = new Intent("ACTION_RSS_PARSED");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Constants.RssFeedUrl).openConnection();
            try {
                // The extra is added only if parse returns. Any exception while connecting,
                // reading or parsing skips it.
                result.putExtra("items", parse(connection.getInputStream()));
            } finally {
                // Disconnecting in finally drops the connection on a parse failure too.
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    private ArrayList<RssItem> parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding tells the parser to detect the input encoding itself.
        parser.setInput(in, null);
        ArrayList<RssItem> items = new ArrayList<>();
        String title = null;
        String link = null;
        // Title and link elements count only inside an item, so the channel's own title never
        // becomes an item title.
        boolean inItem = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                // Each item start resets both fields. An item with no link therefore gets null,
                // not the previous item's link.
                if (name.equals("item")) {
                    inItem = true;
                    title = null;
                    link = null;
                } else if (inItem && name.equals("title")) {
                    // nextText leaves the parser on the element's end tag, and the loop's next()
                    // moves past it. The loop therefore never sees a title or link end tag as its
                    // own event.
                    title = parser.nextText();
                } else if (inItem && name.equals("link")) {
                    link = parser.nextText();
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
                items.add(new RssItem(title, link));
                inItem = false;
            }
        }
        return items;
    }
}
