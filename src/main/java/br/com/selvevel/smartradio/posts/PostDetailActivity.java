/*
 * Shows one post received through intent extras and plays its attached podcast audio or video. The
 * podcast runs on a single BASSPlayer kept in static fields shared by every instance of this
 * screen, and podcastId records which post that player belongs to, so a reopened screen for the
 * same post restores its button, seek bar and timer in onCreate. Starting a podcast or direct
 * video pauses the radio stream through MusicService and sets a flag so the stream is toggled back
 * later. BASS sync callbacks chain an optional audio preroll into the podcast and reset the UI at
 * its end, while a 500 ms timer refreshes the seek bar and remaining-time label on the UI thread.
 */
package br.com.selvevel.smartradio.posts;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import br.com.selvevel.smartradio.BASSPlayer;
import br.com.selvevel.smartradio.BaseApplication;
import br.com.selvevel.smartradio.MusicService;
import br.com.selvevel.smartradio.R;
import br.com.selvevel.smartradio.Utilities;
import br.com.selvevel.smartradio.VideoPlayer;

import com.loopj.android.image.SmartImageView;
import com.un4seen.bass.BASS;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PostDetailActivity extends AppCompatActivity {

    String postId;
    String postTitle;
    String postContent;
    String postImage;
    String postPubDate;
    String postAuthor;
    String postShareLink;
    String postPodcastUrl;
    String postPodcastPreroll;
    String postVideoUrl;
    String postVideoPreroll;
    String postYoutubeUrl;

    String contentTitle;

    TextView title;
    TextView author;
    TextView pubDate;
    SmartImageView imageView;
    TextView contentText;

    ImageButton podcastButton;
    TextView podcastTime;
    SeekBar podcastProgress;

    /**
     * Podcast length in the same units as the player's position, which bytesToSeconds converts to
     * seconds; 0 means not yet known, so the timer keeps reading it until it is positive.
     */
    long maxLength = 0;

    /**
     * Static so playback survives leaving and reopening this screen; created lazily in
     * configurePodcastBar with the application context.
     */
    public static BASSPlayer podcastPlayer;
    /**
     * Post id whose podcast the shared player last started; set to "" when the podcast ends.
     */
    public static String podcastId;
    /**
     * Set when a podcast tap paused the radio stream, so the stream is toggled back once when the
     * podcast ends or is stopped in finish, then cleared.
     */
    static Boolean wasPlayingStreaming = false;

    /**
     * Title of the post whose podcast was last started, copied from the title view in
     * togglePodcast.
     */
    public static String podcastTitle;

    Timer timerUpdateUI;

    /**
     * True while the stream was paused for a direct video; onResume uses it to toggle the stream
     * back once.
     */
    Boolean videoPlayed = false;
    /**
     * Once the video preroll has completed, later plays from this screen pass an empty preroll.
     */
    Boolean prerollPlayed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The per-station theme must be applied before setContentView so the layout inflates with
        // it.
        if (BaseApplication.multiplasEmissoras()) {
            getTheme().applyStyle(Utilities.getResourceIdWithPrefixAndType(this, "style", "style"), true);
        }

        setContentView(R.layout.activity_posts_detail);

        // Extras must be read first, since the action bar and views use the fields they fill.
        getExtras();
        configureActionBar();
        configureViews();

        // When this screen belongs to the post that owns the active podcast, it mirrors the
        // player's state: pause icon if playing, seeking enabled, and the refresh timer running.
        if ( podcastIsActive() &&  postId.equals(podcastId) ) {
            if ( podcastPlayer.isPlaying() )
                podcastButton.setBackgroundResource(R.drawable.pause_branco);

            podcastProgress.setEnabled(true);

            setTimer();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from the video screen after the stream was paused for it: the flag is cleared
        // first so the stream is toggled back only once.
        if (videoPlayed) {
            videoPlayed = false;
            togglePlayback();
        }

    }

    private void configureViews() {

        title = findViewById(R.id.textview_post_title);
        title.setText(postTitle);

        author = findViewById(R.id.textview_post_author);
        author.setText(formatAuthor());

        pubDate = findViewById(R.id.textview_post_pubdate);
        pubDate.setText(formatDate());

        imageView = findViewById(R.id.imageview_post);
        imageView.setImageUrl(postImage);

        configureVideoView();

        configurePodcastBar();

        configureContentTextView();
    }

    private void configureVideoView() {
        // No video button appears unless there is a direct video or a YouTube link; a YouTube
        // value of the text "null" counts as absent.
        if (Utilities.isNullOrEmpty(postVideoUrl) && (Utilities.isNullOrEmpty(postYoutubeUrl) || postYoutubeUrl.equals("null")))
            return;

        final ImageButton button = findViewById(R.id.video_play_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utilities.checkListenerLogin(PostDetailActivity.this)) {
                    return;
                }

                // A direct video pauses whichever audio is active (the stream, remembered through
                // videoPlayed, or else the podcast) before playing; a YouTube link is opened with
                // ACTION_VIEW by another app instead.
                if (!Utilities.isNullOrEmpty(postVideoUrl)) {
                    if (MusicService.getState() == MusicService.State.Playing) {
                        videoPlayed = true;
                        togglePlayback();

                    } else if (PostDetailActivity.podcastIsActive())
                        podcastPlayer.pause();

                    startVideo();

                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(postYoutubeUrl));
                    startActivity(browserIntent);
                }

            }
        });

        button.setVisibility(View.VISIBLE);
    }

    // Once the preroll ends, opens the actual video and closes the preroll screen
    MediaPlayer.OnCompletionListener prerollListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            // Setting the flag first makes later calls to startVideo skip the preroll; the main
            // video is then opened with no preroll and no completion listener.
            prerollPlayed = true;
            VideoPlayer.createVideoIntent(postVideoUrl, "", PostDetailActivity.this, null);
            if (VideoPlayer.prerollVideo != null)
                VideoPlayer.prerollVideo.finish();
        }
    };

    private void startVideo() {
        String prerollUrl = prerollPlayed ? "" : postVideoPreroll;
        VideoPlayer.createVideoIntent(postVideoUrl, prerollUrl, this, prerollListener);
    }

    private void configurePodcastBar() {
        // Without a podcast the bar is hidden and the podcast button, timer label and seek bar
        // fields stay null.
        if (Utilities.isNullOrEmpty(postPodcastUrl)) {
            View podcastBar = findViewById(R.id.podcast_bar);
            podcastBar.setVisibility(View.GONE);
            return;
        }

        if (podcastPlayer == null)
            podcastPlayer = new BASSPlayer(getApplicationContext());

        // The layout holds two seek bars; below Lollipop the old one is used, the new one
        // otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            podcastProgress =  findViewById(R.id.old_progress_bar);
        else
            podcastProgress = findViewById(R.id.new_progress_bar);

        podcastProgress.setVisibility(View.VISIBLE);
        // Seeking stays disabled until a podcast has started.
        podcastProgress.setEnabled(false);

        podcastButton = findViewById(R.id.play_podcast_button);
        podcastButton.setBackgroundResource(R.drawable.play_branco);

        podcastTime = findViewById(R.id.podcast_timer);

        podcastProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; the timer's setProgress calls also arrive here with
                // fromUser false. The seek bar's max is maxLength, so progress is already a player
                // position.
                if (fromUser)
                    podcastPlayer.setPosition(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        podcastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The refresh timer is created on the first tap only and then runs until
                // onDestroy.
                if (timerUpdateUI == null)
                    setTimer();

                // The stream is paused before the podcast starts, and wasPlayingStreaming makes
                // sure it is resumed later.
                if (MusicService.getState() == MusicService.State.Playing) {
                    wasPlayingStreaming = true;
                    togglePlayback();
                }

                togglePodcast();
            }
        });
    }

    private void togglePlayback() {
        Utilities.iniciarServico(this, new Intent(MusicService.actionTogglePlayback));
    }

    private void togglePodcast() {

        // If the shared player holds another post's podcast, it is stopped so this post starts
        // from the beginning.
        if (!postId.equals(podcastId))
            podcastPlayer.stop();

        if (! podcastPlayer.isActive()) {

            // The end callback is registered before start: the preroll callback when a preroll url
            // exists, otherwise the podcast's own end callback.
            if (!Utilities.isNullOrEmpty(postPodcastPreroll))
                setPreroll();
            else
                setPodcastSyncProc();

            podcastTitle = title.getText().toString();

            podcastPlayer.start(postPodcastUrl);
            podcastId = postId;

            podcastProgress.setEnabled(true);
            podcastButton.setBackgroundResource(R.drawable.pause_branco);

        } else {
            togglePlayback();
            togglePlayPauseButton();
        }
    }

    private void togglePlayPauseButton() {
        if ( podcastPlayer.isPlaying() )
            podcastButton.setBackgroundResource(R.drawable.play_branco);
        else
            podcastButton.setBackgroundResource(R.drawable.pause_branco);
    }

    private void setPreroll() {
        final String url = postPodcastUrl;
        // The progress bar is tinted orange while the preroll plays and turned back to primaryDark
        // when it ends.
        podcastProgress.getProgressDrawable().setColorFilter(Color.rgb(255,160,0), PorterDuff.Mode.SRC_IN);

        // When the preroll ends, the podcast itself starts playing
        BASS.SYNCPROC onPrerollEnd = new BASS.SYNCPROC() {

            @Override
            public void SYNCPROC(int handle, int channel, int data, Object user) {
                // BASS calls this outside the UI thread, so view changes are posted with
                // runOnUiThread. The preroll is cleared and the podcast's end callback swapped in
                // before the main url starts.
                podcastPlayer.setPreroll("");
                setPodcastSyncProc();
                podcastPlayer.start(url);

                PostDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting the length makes the timer read the podcast's length instead
                        // of the preroll's.
                        maxLength = 0;
                        podcastProgress.setEnabled(true);
                        podcastProgress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.primaryDark), PorterDuff.Mode.SRC_IN);
                    }
                });
            }
        };

        podcastPlayer.setSyncProc(onPrerollEnd);

        podcastPlayer.setPreroll(postPodcastPreroll);
    }

    private void setPodcastSyncProc() {
        // When the podcast ends, resets the UI and resumes the streaming if it was playing
        BASS.SYNCPROC onPodcastEnd = new BASS.SYNCPROC() {

            @Override
            public void SYNCPROC(int handle, int channel, int data, Object user) {
                // Clearing podcastId means no screen treats the podcast as its own any more. The
                // stream is resumed through the application context rather than this activity.
                podcastPlayer.stop();
                podcastId = "";
                if (wasPlayingStreaming) {
                    Utilities.iniciarServico(getApplicationContext(), new Intent(MusicService.actionTogglePlayback));
                    wasPlayingStreaming = false;
                }

                PostDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        podcastButton.setBackgroundResource(R.drawable.play_branco);
                        podcastProgress.setProgress(0);
                        podcastTime.setText("00:00");
                    }
                });
            }
        };

        podcastPlayer.setSyncProc(onPodcastEnd);
    }

    private void setTimer() {
        // Runs immediately, then every 500 ms, until the screen is destroyed.
        timerUpdateUI = new Timer();
        timerUpdateUI.schedule(new TimerTask() {
            @Override
            public void run() {
                PostDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The length is read until it becomes positive; the seek bar max is then
                        // set and MusicService is told once, which happens again after the preroll
                        // reset.
                        if (maxLength <= 0) {
                            maxLength = podcastPlayer.getLength();

                            podcastProgress.setMax((int) maxLength);

                            if (maxLength > 0)
                                MusicService.podcastStarted();
                        }

                        updateTime();
                        updateAudioProgress();
                    }
                });
            }
        }, 0, 500);
    }

    private void configureContentTextView() {
        contentText = findViewById(R.id.textview_post_content);
        // The post body is HTML; LinkMovementMethod makes its links tappable.
        contentText.setText(Html.fromHtml(postContent));
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setBackgroundColor(Color.WHITE);
        contentText.setLinkTextColor(Color.BLUE);
    }

    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(contentTitle);
        }
    }

    private void getExtras() {

        // Without extras every post field stays null.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            contentTitle = bundle.getString("content-title");

            postId = bundle.getString("id");
            postTitle = bundle.getString("title");
            postContent = bundle.getString("content");
            postImage = bundle.getString("image");
            postPubDate = bundle.getString("pubDate");
            postAuthor = bundle.getString("author");
            postShareLink = bundle.getString("shareLink");

            postPodcastUrl = bundle.getString("podcastUrl");
            postPodcastPreroll = bundle.getString("podcastPreroll");
            postVideoUrl = bundle.getString("videoUrl");
            postVideoPreroll = bundle.getString("videoPreroll");
            postYoutubeUrl = bundle.getString("youtubeUrl");
        }
    }

    private String formatAuthor() {
        if (!Utilities.isNullOrEmpty(postAuthor))
            return "por " + postAuthor;

        return "Autor Desconhecido";
    }

    private String formatDate() {

        Calendar calendar = Calendar.getInstance();
        // The input has a two-digit year, milliseconds and a numeric zone offset; the output is
        // "dd/MM/yy - HHhmm" in the device's default zone. A ParseException gives an empty string.
        SimpleDateFormat input = new SimpleDateFormat("yy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);

        try {
            calendar.setTime(input.parse(postPubDate));
            SimpleDateFormat output = new SimpleDateFormat("dd/MM/yy' - 'HH'h'mm", Locale.ENGLISH);

            return output.format(calendar.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.post_detail_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share builds a message with the post title and section title in quotes and the link on
        // its own line, then opens a chooser; both cases still fall through to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.share:
                String message = String.format(
                        "\"%s\" em \"%s\" \n%s",
                        postTitle,
                        contentTitle,
                        postShareLink);

                Intent i = Intent.createChooser(
                        Utilities.getIntentCompartilhamento(message, postTitle),
                        "Compartilhe este post");

                startActivity(i);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void updateTime() {
        // Remaining time is length minus position, both converted to seconds and truncated. For
        // example, 3725 s gives 1 h, 2 min, 5 s and shows "1:02:05"; 125 s shows "02:05".
        long remaining =  (long) (podcastPlayer.bytesToSeconds(maxLength) - podcastPlayer.bytesToSeconds(podcastPlayer.getPosition()));
        long hours = TimeUnit.SECONDS.toHours(remaining);
        long minutes = TimeUnit.SECONDS.toMinutes(remaining - TimeUnit.HOURS.toSeconds(hours));
        long seconds = remaining - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);

        String time = (hours > 0) ? String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds) : String.format(Locale.getDefault(),"%02d:%02d", minutes, seconds);
        podcastTime.setText(time);
    }

    private void updateAudioProgress() {
        Long position = podcastPlayer.getPosition();
        podcastProgress.setProgress(position.intValue());

        // The buffer percentage is scaled to the seek bar's range, multiplying before dividing: a
        // length of 1,000,000 at 40 % gives 400,000.
        Long secondaryProgress = maxLength * podcastPlayer.getBufferProgress() / 100;

        podcastProgress.setSecondaryProgress(secondaryProgress.intValue());
    }

    /**
     * False when no screen has created the player yet.
     */
    public static boolean podcastIsActive() {
        return podcastPlayer != null && podcastPlayer.isActive();
    }

    @Override
    public void finish() {

        // Leaving this post's screen while its podcast is paused stops it and resumes the stream
        // if the podcast had paused it; a podcast that is playing keeps going.
        if ( podcastIsActive() && !podcastPlayer.isPlaying() && postId.equals(podcastId)) {
            podcastPlayer.stop();

            if (wasPlayingStreaming) {
                togglePlayback();
                wasPlayingStreaming = false;
            }
        }

        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The refresh timer would go on after the screen is gone.
        if (timerUpdateUI != null)
            timerUpdateUI.cancel();
        super.onDestroy();
    }

}
