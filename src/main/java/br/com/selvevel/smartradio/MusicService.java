/*
 * Runs radio streaming in the background. Intents such as those from the notification buttons
 * arrive in onStartCommand and go to the play, toggle or stop handlers. These handlers change the
 * shared static state and keep the notification, the remote control client and the UI broadcast in
 * step. Playing first needs audio focus; then the BASS player starts, the notification makes the
 * service foreground, and a timer fetches metadata that returns through onMetadadosDownloaded.
 * Every stop or pause ends in stopAndReleaseResources, which drops the player, timer, locks and
 * focus, and while a podcast is active a toggle drives PostDetailActivity's podcast player instead
 * of the stream.
 */
package br.com.selvevel.smartradio;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.selvevel.smartradio.posts.PostDetailActivity;

import com.un4seen.bass.BASS;

import java.util.Timer;
import java.util.TimerTask;

public class MusicService extends Service implements Player.OnErrorListener,
        PrepareMetadataDownloaderTask.MetadadosListener,
        AudioManager.OnAudioFocusChangeListener {

    static final String TAG = "Cadena:MusicService";

    /**
     * Static, so the static podcastStarted can reach it. It is null until createNotification first
     * runs, then reused across plays.
     */
    private static MusicServiceNotification mNotification = null;
    /**
     * These action names stay null until definirNomesActions runs in onCreate, and onStartCommand
     * compares incoming actions against them.
     */
    public static String actionTogglePlayback;
    public static String actionPlay;
    public static String actionStop;
    public static String actionAudioBecomingNoisy;
    public static String actionAtualizarUI;
    private BroadcastReceiver musicIntentReceiver;
    AudioManager mAudioManager;
    Timer mDownloadTimer;
    Bitmap mAlbumArt;
    ComponentName mMediaButtonReceiverComponent;

    RemoteControlClientCompat mRemoteControlClientCompat;

    PowerManager.WakeLock mWakeLock;
    WifiManager.WifiLock mWifiLock;

    /**
     * Stream volume saved on a transient focus loss and written back when focus is regained.
     */
    int mVolumeAntesPerderFoco;
    /**
     * Lets requestFocus skip a repeated request and giveUpAudioFocus abandon focus only when it is
     * held.
     */
    AudioFocus mAudioFocus = AudioFocus.NoFocus;

    BASSPlayer mPlayer;

    /**
     * Built on the thread that creates the service; IniciarDownloadTimerTask posts to it so
     * metadata downloads are started on that thread, not the timer's.
     */
    Handler mHandler = new Handler();

    /**
     * stopAndReleaseResources sets mPlayer to null, so every play after a stop builds a fresh
     * BASSPlayer.
     */
    void createMediaPlayerIfNeeded() {
        if (mPlayer == null) {
            mPlayer = new BASSPlayer(this.getApplicationContext());
            mPlayer.setOnErrorListener(this);
        }
    }

    /**
     * Static so other code can read it through getState; onBind returns null, so there is no
     * binding.
     */
    private static State state = State.Stopped;

    /**
     * Besides storing the state, re-posts an existing notification with the song title when
     * metadata has song info, else with the station slogan.
     */
    private void setState(State newState) {
        state = newState;

        if (mNotification != null) {
            String musica = BaseApplication.emissoraSelecionada.slogan;
            if (!Metadados.noSongInfo()) {
                musica = Metadados.musica;
            }
            mNotification.update(getState(), musica);
        }
    }

    public static State getState() {
        return state;
    }

    public enum State {
        Stopped, Playing,
    }

    private enum AudioFocus {
        NoFocus, Focused
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "Criando MusicService");

        // Both locks are made non reference counted, so the single release in
        // stopAndReleaseResources undoes the acquire that play() makes on each start.
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
        mWifiLock.setReferenceCounted(false);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        mWakeLock.setReferenceCounted(false);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Decoded once and reused as artwork on every remote control metadata update.
        mAlbumArt = BitmapFactory.decodeResource(getResources(),
                Utilities.getResourceIdWithPrefixAndType(getBaseContext(),
                        "album_artwork", "drawable"));

        mMediaButtonReceiverComponent = new ComponentName(this, MusicIntentReceiver.class);

        // Must run before onStartCommand, which compares actions against these names.
        definirNomesActions(getApplicationContext());

        registrarMusicIntentReceiver();
    }

    public static void definirNomesActions(Context context) {
        actionTogglePlayback = context.getPackageName() + ".action.TOGGLE_PLAYBACK";
        actionPlay = context.getPackageName() + ".action.PLAY";
        actionStop = context.getPackageName() + ".action.STOP";
        actionAudioBecomingNoisy = context.getPackageName() + ".action.AUDIO_BECOMING_NOISY";
        actionAtualizarUI = context.getPackageName() + ".action.ATUALIZAR_UI";
    }

    /**
     * AUDIO_BECOMING_NOISY, sent for example when headphones are unplugged, leads to a full stop,
     * not a pause.
     */
    private void registrarMusicIntentReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        musicIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                processAudioBecomingNoisy();
            }
        };
        registerReceiver(musicIntentReceiver, filter);
    }

    /**
     * Only stations with metadata are polled: the first fetch runs at once, then every 15000 ms.
     * The null check keeps a single timer; stopAndReleaseResources cancels and nulls it, so the
     * next play makes a new one.
     */
    private void startDownloadTimer() {
        if (BaseApplication.emissoraSelecionada.hasMetadata) {
            if (mDownloadTimer == null) {
                mDownloadTimer = new Timer();
                mDownloadTimer.schedule(new IniciarDownloadTimerTask(
                        BaseApplication.emissoraSelecionada.urlMetadata, this), 0, 15000);
            }
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after killing it, and a recreated
     * service can receive a null intent, hence the check.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            Log.i(TAG, "startCommand: " + action);
            if (action != null) {
                if (action.equals(actionTogglePlayback)) {
                    if (PostDetailActivity.podcastIsActive()) {
                        processTogglePodcastRequest();
                    } else {
                        processToggleStreamingRequest();
                    }
                } else if (action.equals(actionPlay)) {
                    processPlayRequest();
                } else if (action.equals(actionStop)) {
                    processStopRequest();
                } else if (action.equals(actionAudioBecomingNoisy)) {
                    processAudioBecomingNoisy();
                }
            }
        }

        return START_STICKY;
    }

    private void processAudioBecomingNoisy() {
        processStopRequest();
    }

    /**
     * Static so podcast code can refresh the notification without a service reference; it does
     * nothing before a notification exists.
     */
    public static void podcastStarted() {
        if (mNotification != null) {
            mNotification.update(State.Playing, PostDetailActivity.podcastTitle);
        }
    }

    void processTogglePodcastRequest() {
        // Ensures the notification exists and the service is foreground before mNotification is
        // used below.
        createNotification();

        if (PostDetailActivity.podcastPlayer.isPlaying()) {
            PostDetailActivity.podcastPlayer.pause();
            mNotification.update(State.Stopped, PostDetailActivity.podcastTitle);
        } else {
            PostDetailActivity.podcastPlayer.resume();
            mNotification.update(State.Playing, PostDetailActivity.podcastTitle);
        }
    }

    void processToggleStreamingRequest() {
        // With no selected station there is nothing to play, so the launcher activity is reloaded
        // and nothing else happens.
        if (BaseApplication.emissoraSelecionada == null) {
            Utilities.reloadLauncherActivity(this);
            return;
        }

        if (state == State.Stopped) {
            processPlayRequest();
        } else {
            processPauseRequest();
        }
    }

    /**
     * A pause is a full release: the player is destroyed, so resuming reopens the stream from the
     * start through play().
     */
    private void processPauseRequest() {
        stopAndReleaseResources();
        if (mRemoteControlClientCompat != null) {
            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
        }
        notificarActivityAtualizarUI();
    }

    void processPlayRequest() {
        if (BaseApplication.emissoraSelecionada == null) {
            Utilities.reloadLauncherActivity(this);
            return;
        }

        // Only a stopped service starts playback; when already playing, just the remote control
        // state is set again. If focus is denied, it returns before touching anything.
        if (state == State.Stopped) {
            if (!requestFocus()) {
                return;
            }

            play();
            createNotification();
            startDownloadTimer();
        }

        if (mRemoteControlClientCompat != null) {
            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        }
    }

    /**
     * A stop is a pause plus stopSelf and removal of the notification.
     */
    void processStopRequest() {
        processPauseRequest();

        stopSelf();
        removeNotification();
    }

    /**
     * Builds the notification once, then promotes the service to foreground with it on every call.
     */
    void createNotification() {
        if (mNotification == null) {
            mNotification = new MusicServiceNotification(getApplicationContext());
        }
        startForeground(mNotification.mNotificationId, mNotification.mNotification);
    }

    void stopAndReleaseResources() {
        Log.i(TAG, "stopAndReleaseResources");

        // stopForeground(true) takes the notification down, but setState then re-posts it through
        // update, so after a pause it stays visible with the play icon; processStopRequest removes
        // it afterwards.
        stopForeground(true);

        setState(State.Stopped);

        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer = null;
        }

        // A running podcast is stopped along with the stream.
        if (PostDetailActivity.podcastIsActive()) {
            PostDetailActivity.podcastPlayer.stop();
        }

        if (mDownloadTimer != null) {
            mDownloadTimer.cancel();
            mDownloadTimer.purge();
            mDownloadTimer = null;
        }

        mWifiLock.release();
        mWakeLock.release();

        giveUpAudioFocus();
    }

    void giveUpAudioFocus() {
        // Focus is marked lost only when abandoning succeeds; a failed abandon leaves it Focused.
        if (mAudioFocus == AudioFocus.Focused && abandonFocus()) {
            mAudioFocus = AudioFocus.NoFocus;
        }
    }

    void play() {
        setState(State.Playing);
        createMediaPlayerIfNeeded();

        // With a preroll, the end callback and the preroll audio are set on the player before
        // start below, which gets the live URL either way.
        if (BaseApplication.emissoraSelecionada.shouldPlayAudioPreroll()) {
            // when the preroll ends, switch the player to the live stream
            BASS.SYNCPROC onPrerollEnd = new BASS.SYNCPROC() {
                public void SYNCPROC(int handle, int channel, int data, Object user) {
                    mPlayer.setPreroll("");
                    BaseApplication.emissoraSelecionada.prerollPlayed = true;
                    mPlayer.stop();
                    mPlayer.start(BaseApplication.emissoraSelecionada.urlAudio);
                }
            };

            mPlayer.setSyncProc(onPrerollEnd);
            mPlayer.setPreroll(BaseApplication.emissoraSelecionada.prerollAudio);
        }

        mPlayer.start(BaseApplication.emissoraSelecionada.urlAudio);

        // The media button receiver is registered again on every play.
        MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudioManager,
                mMediaButtonReceiverComponent);

        // The remote control client is created once and kept; later plays only update its state,
        // flags and metadata. Its PendingIntent targets MusicIntentReceiver directly with
        // ACTION_MEDIA_BUTTON.
        if (mRemoteControlClientCompat == null) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setComponent(mMediaButtonReceiverComponent);
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0,
                    intent, PendingIntent.FLAG_IMMUTABLE);

            mRemoteControlClientCompat = new RemoteControlClientCompat(
                    mediaPendingIntent);

            RemoteControlHelper.registerRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
        }

        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        mRemoteControlClientCompat.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                        RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_STOP);

        updateRemoteControlsMetadata();

        // Keeps the CPU and Wi-Fi running while the stream plays with the screen off.
        mWifiLock.acquire();
        mWakeLock.acquire();

        notificarActivityAtualizarUI();
    }

    private void updateRemoteControlsMetadata() {
        if (mRemoteControlClientCompat == null) {
            return;
        }

        configurarRemoteControlClientCompat();
    }

    /**
     * The title slot gets the station name. With song info, the title is overwritten by the song
     * and the artist slot gets the artist; without it, the artist slot shows the slogan.
     */
    private void configurarRemoteControlClientCompat() {
        RemoteControlClientCompat.MetadataEditorCompat metadataEditor = mRemoteControlClientCompat
                .editMetadata(true);
        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, BaseApplication.emissoraSelecionada.name);
        if (Metadados.noSongInfo()) {
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, BaseApplication.emissoraSelecionada.slogan);
        } else {
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, Metadados.artista)
                    .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, Metadados.musica);
        }
        metadataEditor.putBitmap(
                RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
                mAlbumArt);
        metadataEditor.apply();
    }

    /**
     * Uses the same song-or-slogan choice as setState, then refreshes the remote control and the
     * UI.
     */
    @Override
    public void onMetadadosDownloaded() {
        String musica = BaseApplication.emissoraSelecionada.slogan;
        if (!Metadados.noSongInfo()) {
            musica = Metadados.musica;
        }
        mNotification.update(getState(), musica);
        updateRemoteControlsMetadata();
        notificarActivityAtualizarUI();
    }

    /**
     * A local broadcast, so only receivers inside this app get the UI refresh.
     */
    private void notificarActivityAtualizarUI() {
        Log.i(TAG, "notificarActivityAtualizarUI");
        Intent intent = new Intent(actionAtualizarUI);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Destruindo MusicService");

        // Stopped from outside while playing, the player, timer and locks are still held
        stopAndReleaseResources();
        // Undoes the registration made in onCreate.
        unregisterReceiver(musicIntentReceiver);
        removeNotification();
        stopForeground(true);
    }

    private void removeNotification() {
        if (mNotification != null) {
            mNotification.kill();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        removeNotification();
    }

    /**
     * Returns true at once if focus is already held. A denied request leaves the state untouched
     * and returns false, which makes processPlayRequest give up.
     */
    public boolean requestFocus() {
        if (mAudioFocus == AudioFocus.Focused) {
            return true;
        }

        boolean focusGranted = mAudioManager.requestAudioFocus(
                this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) ==
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if (focusGranted) {
            mAudioFocus = AudioFocus.Focused;
        }

        return focusGranted;
    }

    public boolean abandonFocus() {
        return mAudioManager.abandonAudioFocus(this) ==
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Any focus change other than gain, permanent loss or the two transient losses is ignored.
     */
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            onGainedAudioFocus();
        }

        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            onLostAudioFocusPermanent();
        }

        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            onLostAudioFocusTransient();
        }
    }

    private void onLostAudioFocusPermanent() {
        Log.i(TAG, "onLostAudioFocusPermanent");

        processStopRequest();
    }

    /**
     * Both transient kinds lower the volume instead of pausing. For example, a volume of 9 is
     * saved and set to 4 by integer division, then restored to 9 on gain. The NoFocus check keeps
     * a second transient loss from saving the already halved volume.
     */
    private void onLostAudioFocusTransient() {
        Log.i(TAG, "onLostAudioFocusTransient");

        if (mAudioFocus == AudioFocus.NoFocus) {
            return;
        }

        mVolumeAntesPerderFoco =
                mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        mAudioFocus = AudioFocus.NoFocus;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                mVolumeAntesPerderFoco / 2, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Sets Focused without checking the earlier state and writes back the saved volume.
     */
    public void onGainedAudioFocus() {
        Log.i(TAG, "onGainedAudioFocus");

        mAudioFocus = AudioFocus.Focused;

        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                mVolumeAntesPerderFoco, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * A player error releases everything, sets Stopped, and tells the UI to refresh.
     */
    @Override
    public void OnError(String msg) {
        Log.e(TAG, msg);
        stopAndReleaseResources();
        notificarActivityAtualizarUI();
    }

    /**
     * Runs on the Timer's thread and posts to mHandler, so each tick builds and starts a new
     * PrepareMetadataDownloaderTask on the handler's thread with the same URL and listener.
     */
    private class IniciarDownloadTimerTask extends TimerTask {
        String mUrl;
        PrepareMetadataDownloaderTask.MetadadosListener mListener;

        IniciarDownloadTimerTask(String url, PrepareMetadataDownloaderTask.MetadadosListener listener) {
            mUrl = url;
            mListener = listener;
        }

        private final Runnable runnable = new Runnable() {
            public void run() {
                new PrepareMetadataDownloaderTask(mUrl, mListener).execute();
            }
        };

        @Override
        public void run() {
            mHandler.post(runnable);
        }
    }
}
