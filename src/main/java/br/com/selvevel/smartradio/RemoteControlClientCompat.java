/*
 * A thin pass-through around the platform's RemoteControlClient. The constructor builds the client
 * from the media-button PendingIntent, editMetadata wraps the platform editor so putString and
 * putBitmap calls can be chained, and apply commits them. The client still has to be registered
 * with AudioManager, which RemoteControlHelper does through getActualRemoteControlClient.
 */
package br.com.selvevel.smartradio;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * Wraps the platform's RemoteControlClient, which shows the station and song on lock screens and
 * remotes.
 */
public class RemoteControlClientCompat {

    private final RemoteControlClient mActualRemoteControlClient;

    public RemoteControlClientCompat(PendingIntent mediaButtonIntent) {
        mActualRemoteControlClient = new RemoteControlClient(mediaButtonIntent);
    }

    public class MetadataEditorCompat {
        private final RemoteControlClient.MetadataEditor mActualMetadataEditor;

        MetadataEditorCompat(RemoteControlClient.MetadataEditor editor) {
            mActualMetadataEditor = editor;
        }

        /**
         * Returning this allows chains such as editMetadata(true).putString(key,
         * title).putBitmap(key, art).apply().
         */
        public MetadataEditorCompat putString(int key, String value) {
            mActualMetadataEditor.putString(key, value);
            return this;
        }

        public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
            mActualMetadataEditor.putBitmap(key, bitmap);
            return this;
        }

        /**
         * Values put on the editor take effect only once apply runs.
         */
        public void apply() {
            mActualMetadataEditor.apply();
        }
    }

    /**
     * With startEmpty true the previous metadata is cleared; with false, values that are not put
     * again are kept.
     */
    public MetadataEditorCompat editMetadata(boolean startEmpty) {
        return new MetadataEditorCompat(mActualRemoteControlClient.editMetadata(startEmpty));
    }

    public void setPlaybackState(int state) {
        mActualRemoteControlClient.setPlaybackState(state);
    }

    public void setTransportControlFlags(int transportControlFlags) {
        mActualRemoteControlClient.setTransportControlFlags(transportControlFlags);
    }

    public RemoteControlClient getActualRemoteControlClient() {
        return mActualRemoteControlClient;
    }
}
