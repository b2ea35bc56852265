/*
 * Registers the client that RemoteControlClientCompat wraps with AudioManager, so its metadata and
 * playback state can show.
 */
package br.com.selvevel.smartradio;

import android.media.AudioManager;

public class RemoteControlHelper {

    public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
        audioManager.registerRemoteControlClient(client.getActualRemoteControlClient());
    }
}
