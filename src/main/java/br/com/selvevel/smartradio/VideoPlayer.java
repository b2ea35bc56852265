package br.com.selvevel.smartradio;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a video full screen. Given a preroll, it plays the preroll instead and calls the listener
 * at its end; the listener then opens the video itself.
 */
public class VideoPlayer extends Activity {

    /** The screen playing a preroll, so the listener can close it. */
    public static VideoPlayer prerollVideo;
    private static MediaPlayer.OnCompletionListener onPrerollCompletion;

    public static void createVideoIntent(String url, String prerollUrl, Activity activity,
                                         MediaPlayer.OnCompletionListener onCompletionListener) {
        onPrerollCompletion = onCompletionListener;
        Intent intent = new Intent(activity, VideoPlayer.class);
        intent.putExtra("url", url);
        intent.putExtra("prerollUrl", prerollUrl);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);

        String url = getIntent().getStringExtra("url");
        String prerollUrl = getIntent().getStringExtra("prerollUrl");

        VideoView videoView = findViewById(R.id.video_view);
        if (!Utilities.isNullOrEmpty(prerollUrl)) {
            prerollVideo = this;
            videoView.setOnCompletionListener(onPrerollCompletion);
            videoView.setVideoURI(Uri.parse(prerollUrl));
        } else {
            videoView.setMediaController(new MediaController(this));
            videoView.setVideoURI(Uri.parse(url));
        }
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        if (prerollVideo == this) prerollVideo = null;
        super.onDestroy();
    }
}
