package Rss;

import java.io.Serializable;

/**
 * One <item> of the RSS feed: its title and its link.
 */
public class RssItem implements Serializable {

    private final String title;
    private final String link;

    public RssItem(String title, String link) {
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
