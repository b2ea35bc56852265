/*
 * Translates hardware media-button broadcasts into MusicService action intents, started through
 * Utilities.iniciarServico. Nothing else in the broadcast is passed on.
 */
package br.com.selvevel.smartradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Sends media buttons to MusicService as its action intents: play/pause and the headset hook
 * toggle, play plays, pause and stop stop.
 */
public class MusicIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) return;

        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only key-down events count, so one press sends one intent rather than one for down and
        // one for up.
        if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN) return;

        String action;
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                action = MusicService.actionTogglePlayback;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                action = MusicService.actionPlay;
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                action = MusicService.actionStop;
                break;
            // Other keys, such as next or previous, send nothing.
            default:
                return;
        }
        // The intent carries only the action name. BaseApplication.onCreate defines those names
        // through MusicService.definirNomesActions, so they are set before the service runs.
        Utilities.iniciarServico(context, new Intent(action));
    }
}
