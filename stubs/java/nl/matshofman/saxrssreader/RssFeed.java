package nl.matshofman.saxrssreader;

import java.util.ArrayList;

/** Stand-in for saxrssreader's feed: the items of an RSS 2.0 channel, in document order. */
public class RssFeed {
    private final ArrayList<RssItem> rssItems = new ArrayList<>();

    public ArrayList<RssItem> getRssItems() {
        return rssItems;
    }
}
