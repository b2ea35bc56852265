package br.com.selvevel.smartradio;

import android.content.ComponentName;
import android.media.AudioManager;

public class MediaButtonHelper {

    /** Media buttons then reach the given receiver, MusicIntentReceiver. */
    public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }
}
