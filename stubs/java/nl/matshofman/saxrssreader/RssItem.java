package nl.matshofman.saxrssreader;

import java.util.Date;

/** Stand-in for saxrssreader's item: one RSS 2.0 item, content being its content:encoded. */
public class RssItem {
    String title;
    String link;
    String description;
    String content;
    Date pubDate;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public Date getPubDate() {
        return pubDate;
    }
}
