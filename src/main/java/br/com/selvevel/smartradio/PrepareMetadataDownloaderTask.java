/*
 * Runs one HTTP GET off the main thread and reads the whole reply as UTF-8 JSON. On the main
 * thread it then copies the result into Metadados and notifies the listener. doInBackground turns
 * every exception into null, whether from connecting, from an error status raised by
 * getInputStream, or from invalid JSON, and onPostExecute reads null as failure.
 */
package br.com.selvevel.smartradio;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Downloads the station's now-playing metadata into Metadados. On any failure Metadados stays as
 * it was and the listener is not called.
 */
public class PrepareMetadataDownloaderTask extends AsyncTask<Void, Void, JSONObject> {

    public interface MetadadosListener {
        void onMetadadosDownloaded();
    }

    private final String mUrl;
    private final MetadadosListener mListener;

    public PrepareMetadataDownloaderTask(String url, MetadadosListener listener) {
        mUrl = url;
        mListener = listener;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            // The stream closes on its own, and finally disconnects even when reading or parsing
            // throws.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return new JSONObject(out.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        if (json == null) return;
        // preencher overwrites every field, so a key missing from the new reply clears the old
        // value to "".
        Metadados.preencher(json);
        mListener.onMetadadosDownloaded();
    }
}
