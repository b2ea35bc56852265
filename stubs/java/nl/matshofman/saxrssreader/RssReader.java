/*
 * Parses an RSS document with a namespace-aware SAX parser, collecting each item element into an
 * RssItem whose title, link, description, pubDate and any element with local name encoded are set
 * from the element's trimmed text, with unparseable dates left null.
 */
package nl.matshofman.saxrssreader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for saxrssreader (no registry serves it): reads an RSS 2.0 document with the SAX parser
 * that Android has.
 */
public class RssReader {

    public static RssFeed read(URL url) throws SAXException, IOException {
        try (InputStream stream = url.openStream()) {
            return read(stream);
        }
    }

    public static RssFeed read(InputStream stream) throws SAXException, IOException {
        final RssFeed feed = new RssFeed();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(stream, new DefaultHandler() {
                RssItem item;
                StringBuilder text = new StringBuilder();

                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    text.setLength(0);
                    if (localName.equals("item")) item = new RssItem();
                }

                public void characters(char[] ch, int start, int length) {
                    text.append(ch, start, length);
                }

                public void endElement(String uri, String localName, String qName) {
                    String value = text.toString().trim();
                    if (localName.equals("item")) {
                        feed.getRssItems().add(item);
                        item = null;
                    } else if (item != null) {
                        switch (localName) {
                            case "title": item.title = value; break;
                            case "link": item.link = value; break;
                            case "description": item.description = value; break;
                            case "encoded": item.content = value; break;
                            case "pubDate": item.pubDate = parseDate(value); break;
                        }
                    }
                    text.setLength(0);
                }
            });
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
        return feed;
    }

    private static java.util.Date parseDate(String value) {
        try {
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
