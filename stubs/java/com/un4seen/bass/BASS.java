package com.un4seen.bass;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native BASS audio engine (a device library that no registry serves). A stream
 * created from a URL really opens it over HTTP; while it plays, a thread consumes the body at a
 * fixed byte rate as if decoding it, so position, download progress and bytes-to-seconds come from
 * what was read. At the body's end the SYNCPROCs set for the end are called. Nothing is heard.
 */
public class BASS {
    public static final int BASS_OK = 0;
    public static final int BASS_ERROR_FILEOPEN = 2;
    public static final int BASS_ERROR_HANDLE = 5;

    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_ACTIVE_PAUSED = 3;

    public static final int BASS_POS_BYTE = 0;
    public static final int BASS_SYNC_END = 2;
    public static final int BASS_FILEPOS_DOWNLOAD = 1;
    public static final int BASS_FILEPOS_END = 2;

    /** Bytes consumed per second of "decoding" (128 kbit/s). */
    public static final int BYTES_PER_SECOND = 16000;
    private static final int TICK_MS = 100;

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    private static final Map<Integer, Channel> channels = new HashMap<>();
    private static int nextHandle = 1;
    private static int errorCode = BASS_OK;

    public static boolean BASS_Init(int device, int freq, int flags) {
        return true;
    }

    public static int BASS_ErrorGetCode() {
        return errorCode;
    }

    /** Opens the URL over HTTP, blocking while it connects. Returns 0 when it can't be opened. */
    public static int BASS_StreamCreateURL(String url, int offset, int flags, Object proc, Object user) {
        Channel channel = new Channel();
        try {
            channel.connection = (HttpURLConnection) new URL(url).openConnection();
            if (channel.connection.getResponseCode() / 100 != 2) {
                channel.connection.disconnect();
                errorCode = BASS_ERROR_FILEOPEN;
                return 0;
            }
            channel.length = channel.connection.getContentLengthLong();
            channel.in = channel.connection.getInputStream();
        } catch (IOException | RuntimeException e) {
            errorCode = BASS_ERROR_FILEOPEN;
            return 0;
        }
        synchronized (channels) {
            channel.handle = nextHandle++;
            channels.put(channel.handle, channel);
        }
        channel.start();
        errorCode = BASS_OK;
        return channel.handle;
    }

    private static Channel get(int handle) {
        synchronized (channels) {
            Channel channel = channels.get(handle);
            errorCode = channel == null ? BASS_ERROR_HANDLE : BASS_OK;
            return channel;
        }
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        Channel channel = get(handle);
        if (channel == null || channel.ended) return false;
        channel.playing = true;
        return true;
    }

    public static boolean BASS_ChannelPause(int handle) {
        Channel channel = get(handle);
        if (channel == null) return false;
        channel.playing = false;
        return true;
    }

    public static boolean BASS_StreamFree(int handle) {
        Channel channel;
        synchronized (channels) {
            channel = channels.remove(handle);
        }
        if (channel == null) return false;
        channel.close();
        return true;
    }

    public static int BASS_ChannelIsActive(int handle) {
        Channel channel = get(handle);
        if (channel == null || channel.ended) return BASS_ACTIVE_STOPPED;
        return channel.playing ? BASS_ACTIVE_PLAYING : BASS_ACTIVE_PAUSED;
    }

    /** The body's length in bytes, -1 for a stream that gives none (a live stream). */
    public static long BASS_ChannelGetLength(int handle, int mode) {
        Channel channel = get(handle);
        return channel == null ? -1 : channel.length;
    }

    public static long BASS_ChannelGetPosition(int handle, int mode) {
        Channel channel = get(handle);
        return channel == null ? -1 : channel.position;
    }

    public static boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Channel channel = get(handle);
        if (channel == null || pos < 0 || (channel.length >= 0 && pos > channel.length)) return false;
        channel.position = pos;
        return true;
    }

    public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
        return get(handle) == null ? -1 : (double) pos / BYTES_PER_SECOND;
    }

    public static long BASS_StreamGetFilePosition(int handle, int mode) {
        Channel channel = get(handle);
        if (channel == null) return -1;
        return mode == BASS_FILEPOS_DOWNLOAD ? channel.downloaded : channel.length;
    }

    public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        Channel channel = get(handle);
        if (channel == null || type != BASS_SYNC_END) return 0;
        synchronized (channel.endSyncs) {
            channel.endSyncs.add(proc);
            channel.syncUsers.add(user);
            return channel.endSyncs.size();
        }
    }

    private static class Channel extends Thread {
        int handle;
        HttpURLConnection connection;
        InputStream in;
        long length = -1;
        volatile long position;
        volatile long downloaded;
        volatile boolean playing;
        volatile boolean ended;
        volatile boolean closed;
        final List<SYNCPROC> endSyncs = new ArrayList<>();
        final List<Object> syncUsers = new ArrayList<>();

        Channel() {
            setDaemon(true);
        }

        /** Reads up to two seconds ahead of the position and consumes a tick's worth of bytes. */
        public void run() {
            byte[] buffer = new byte[BYTES_PER_SECOND];
            boolean eof = false;
            try {
                while (!closed) {
                    if (playing) {
                        while (!eof && downloaded < position + 2 * BYTES_PER_SECOND) {
                            int read = in.read(buffer, 0, buffer.length);
                            if (read < 0) eof = true;
                            else downloaded += read;
                        }
                        long step = Math.min(BYTES_PER_SECOND * TICK_MS / 1000, downloaded - position);
                        position += Math.max(step, 0);
                        if (eof && position >= downloaded) break;
                    }
                    Thread.sleep(TICK_MS);
                }
            } catch (IOException | InterruptedException e) {
                if (closed) return;
            }
            if (closed) return;
            ended = true;
            playing = false;
            List<SYNCPROC> syncs;
            synchronized (endSyncs) {
                syncs = new ArrayList<>(endSyncs);
            }
            for (int i = 0; i < syncs.size(); i++) {
                syncs.get(i).SYNCPROC(i + 1, handle, 0, syncUsers.get(i));
            }
        }

        void close() {
            closed = true;
            playing = false;
            // an end sync may free its own channel and start another from this thread
            if (Thread.currentThread() != this) interrupt();
            // the engine frees a stream at once: the connection is closed off the caller's thread
            Thread closer = new Thread(connection::disconnect);
            closer.setDaemon(true);
            closer.start();
        }
    }
}
