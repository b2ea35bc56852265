package br.com.selvevel.smartradio;

import com.un4seen.bass.BASS;

/**
 * An audio player of URLs. Positions and lengths are in bytes.
 */
public interface Player {

    interface OnErrorListener {
        void OnError(String msg);
    }

    void setOnErrorListener(OnErrorListener listener);

    /** A URL to play before the next start's URL; empty for none. */
    void setPreroll(String url);

    /** Called at the end of what plays. */
    void setSyncProc(BASS.SYNCPROC proc);

    void start(String url);

    void stop();

    void pause();

    void resume();

    boolean isPlaying();

    boolean isActive();

    long getLength();

    long getPosition();

    void setPosition(long position);

    double bytesToSeconds(long bytes);

    /** Percent of the length downloaded. */
    long getBufferProgress();
}
