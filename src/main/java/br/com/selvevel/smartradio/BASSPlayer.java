package br.com.selvevel.smartradio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.un4seen.bass.BASS;

/**
 * Plays a URL through BASS: the preroll first when one is set, and the sync proc at the end of
 * what plays. Errors reach the OnErrorListener on the main thread.
 */
public class BASSPlayer implements Player {

    static {
        BASS.BASS_Init(-1, 44100, 0);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnErrorListener mOnErrorListener;
    private BASS.SYNCPROC mSyncProc;
    private String mPreroll = "";
    private volatile int mCanal;
    /** Counts starts and stops, so a stream that connects after a later one is dropped. */
    private int mPedido;

    public BASSPlayer(Context context) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setPreroll(String url) {
        mPreroll = url;
    }

    public void setSyncProc(BASS.SYNCPROC proc) {
        mSyncProc = proc;
    }

    /**
     * Opens the stream on a worker thread, as a network stream takes a while to connect; until
     * then the player is not active.
     */
    public synchronized void start(String url) {
        stop();
        final String alvo = Utilities.isNullOrEmpty(mPreroll) ? url : mPreroll;
        final BASS.SYNCPROC syncProc = mSyncProc;
        final int pedido = mPedido;
        new Thread() {
            public void run() {
                int canal = BASS.BASS_StreamCreateURL(alvo, 0, 0, null, null);
                synchronized (BASSPlayer.this) {
                    if (pedido != mPedido) {
                        // stopped or started again while it connected
                        BASS.BASS_StreamFree(canal);
                        return;
                    }
                    if (canal == 0) {
                        final String mensagem = "Não foi possível abrir " + alvo + " (erro " + BASS.BASS_ErrorGetCode() + ")";
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (mOnErrorListener != null) mOnErrorListener.OnError(mensagem);
                            }
                        });
                        return;
                    }
                    if (syncProc != null) {
                        BASS.BASS_ChannelSetSync(canal, BASS.BASS_SYNC_END, 0, syncProc, null);
                    }
                    BASS.BASS_ChannelPlay(canal, false);
                    mCanal = canal;
                }
            }
        }.start();
    }

    public synchronized void stop() {
        mPedido++;
        if (mCanal != 0) {
            BASS.BASS_StreamFree(mCanal);
            mCanal = 0;
        }
    }

    public void pause() {
        BASS.BASS_ChannelPause(mCanal);
    }

    public void resume() {
        BASS.BASS_ChannelPlay(mCanal, false);
    }

    public boolean isPlaying() {
        return mCanal != 0 && BASS.BASS_ChannelIsActive(mCanal) == BASS.BASS_ACTIVE_PLAYING;
    }

    public boolean isActive() {
        return mCanal != 0 && BASS.BASS_ChannelIsActive(mCanal) != BASS.BASS_ACTIVE_STOPPED;
    }

    /** 0 while unknown, as for a live stream. */
    public long getLength() {
        return mCanal == 0 ? 0 : Math.max(BASS.BASS_ChannelGetLength(mCanal, BASS.BASS_POS_BYTE), 0);
    }

    public long getPosition() {
        return mCanal == 0 ? 0 : Math.max(BASS.BASS_ChannelGetPosition(mCanal, BASS.BASS_POS_BYTE), 0);
    }

    public void setPosition(long position) {
        BASS.BASS_ChannelSetPosition(mCanal, position, BASS.BASS_POS_BYTE);
    }

    public double bytesToSeconds(long bytes) {
        return BASS.BASS_ChannelBytes2Seconds(mCanal, bytes);
    }

    public long getBufferProgress() {
        long fim = BASS.BASS_StreamGetFilePosition(mCanal, BASS.BASS_FILEPOS_END);
        if (mCanal == 0 || fim <= 0) return 0;
        return BASS.BASS_StreamGetFilePosition(mCanal, BASS.BASS_FILEPOS_DOWNLOAD) * 100 / fim;
    }
}
