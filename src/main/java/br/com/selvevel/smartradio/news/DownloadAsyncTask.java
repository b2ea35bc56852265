/*
 * Reads an RSS feed off the main thread and hands the result to a listener on the main thread:
 * doInBackground fetches and parses it, and onPostExecute delivers it.
 */
package br.com.selvevel.smartradio.news;

import android.os.AsyncTask;

import br.com.selvevel.smartradio.BaseApplication;

import java.net.URL;

import nl.matshofman.saxrssreader.RssFeed;
import nl.matshofman.saxrssreader.RssReader;

/**
 * Downloads the selected station's news feed; the listener gets null on failure.
 */
public class DownloadAsyncTask extends AsyncTask<Void, Void, RssFeed> {

    public interface NoticiasListener {
        void onNoticiasDownloaded(RssFeed feed);
    }

    private final NoticiasListener mListener;

    public DownloadAsyncTask(NoticiasListener listener) {
        mListener = listener;
    }

    @Override
    protected RssFeed doInBackground(Void... params) {
        // Every exception, whether a bad URL, a network or parse error, or no selected station, is
        // caught and becomes a null feed.
        try {
            return RssReader.read(new URL(BaseApplication.emissoraSelecionada.urlNoticias));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(RssFeed feed) {
        // Also called with null on failure, so the listener must check for it.
        mListener.onNoticiasDownloaded(feed);
    }
}
