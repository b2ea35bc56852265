/*
 * Robolectric tests of the live-radio screen and its playback service. Each test starts from a
 * running app with MainActivity shown and MusicService playing. It then drives buttons, the
 * notification, audio-focus changes, metadata polls, preroll dialogs, the video preroll and ad
 * taps, and checks the resulting state, views and started intents. The static helpers read the
 * posted notification, measure its size, find the drawable resource of a view, wait for the
 * preroll dialog and register ad clicks.
 */
package br.com.selvevel.smartradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AoVivoTest {

    @Before
    public void setUp() throws Exception {
        // Every test begins here and goes on only if, within 10000 ms, MainActivity is current and
        // the service reports Playing; otherwise the assertion fails before the test body runs.
        App.configurar(App.iniciarServidor(), "");
        App.iniciar();
        assertTrue(App.esperar(() -> App.atual instanceof MainActivity && MusicService.getState() == MusicService.State.Playing, 10000));
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, passing or failing, so App.parar runs even after a
        // failed assertion.
        App.parar();
    }

    static View notificacao() {
        NotificationManager nm = (NotificationManager) App.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads notification id 1 and inflates its RemoteViews into a throwaway FrameLayout, so
        // its child views can be found and inspected.
        return shadowOf(nm).getNotification(1).contentView.apply(App.app(), new FrameLayout(App.app()));
    }

    /** The size of the notification's layout and its actions. */
    static int tamanho() {
        NotificationManager nm = (NotificationManager) App.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Parcel parcel = Parcel.obtain();
        // RemoteViews keeps a list of actions, so writing it to a Parcel gives a byte count that
        // grows if updates keep adding actions to the same object.
        shadowOf(nm).getNotification(1).contentView.writeToParcel(parcel, 0);
        return parcel.dataSize();
    }

    static int recurso(View view) {
        // An ImageView with a drawable is judged by that drawable; any other view, such as a
        // Button, by its background.
        boolean imagem = view instanceof ImageView && ((ImageView) view).getDrawable() != null;
        // Returns the resource id Robolectric recorded when the drawable was created, which the
        // tests compare with R.drawable constants.
        return shadowOf(imagem ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void abrirOAppTocaAEmissoraEOsBotoesAlternam() throws Exception {
        // A position above zero shows that audio has actually advanced, not only that the state
        // says Playing.
        assertTrue(App.esperar(() -> App.servico.get().mPlayer.getPosition() > 0, 5000));
        View notificacao = notificacao();
        assertEquals("Rádio Exemplo FM", ((TextView) notificacao.findViewById(R.id.title)).getText().toString());
        assertEquals(R.drawable.ic_notification_pause, recurso(notificacao.findViewById(R.id.notification_button_playpause)));
        Button botao = App.atual.findViewById(R.id.playstopbutton);
        assertEquals(R.drawable.pause_branco, recurso(botao));

        // The first click stops playback and the second resumes it, and the button's background
        // follows each change.
        botao.performClick();
        assertTrue(App.esperar(() -> MusicService.getState() == MusicService.State.Stopped, 5000));
        assertEquals(R.drawable.play_branco, recurso(botao));

        botao.performClick();
        assertTrue(App.esperar(() -> MusicService.getState() == MusicService.State.Playing, 5000));
        assertEquals(R.drawable.pause_branco, recurso(botao));

        // Robolectric keeps the Intent that both of the notification's PendingIntents share, so its
        // play/pause button would send the close button's action: its action is sent as it is.
        Utilities.iniciarServico(App.app(), new Intent(MusicService.actionTogglePlayback));
        assertTrue(App.esperar(() -> MusicService.getState() == MusicService.State.Stopped, 5000));
        assertEquals(R.drawable.ic_notification_play, recurso(notificacao().findViewById(R.id.notification_button_playpause)));
        assertEquals(R.drawable.play_branco, recurso(botao));

        // Toggling again with the same action resumes playback, so the close button is then tested
        // from the Playing state.
        Utilities.iniciarServico(App.app(), new Intent(MusicService.actionTogglePlayback));
        assertTrue(App.esperar(() -> MusicService.getState() == MusicService.State.Playing, 5000));
        notificacao().findViewById(R.id.notification_button_close).performClick();
        // Waits for App.servico to become null, then checks that the static state reads Stopped.
        assertTrue(App.esperar(() -> App.servico == null, 5000));
        assertEquals(MusicService.State.Stopped, MusicService.getState());
    }

    @Test
    public void focoDeAudioESaidas() throws Exception {
        MusicService servico = App.servico.get();
        AudioManager audio = (AudioManager) App.app().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        // The volume starts at 8; a transient loss followed by a duckable loss leaves it at 4, and
        // regaining focus brings back 8.
        servico.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        servico.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        servico.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A permanent loss stops playback outright instead of lowering the volume.
        servico.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(MusicService.State.Stopped, MusicService.getState());

        Intent botao = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // The receiver is called directly with a play/pause key-down event, which must resume
        // playback from Stopped.
        new MusicIntentReceiver().onReceive(App.app(), botao);
        assertTrue(App.esperar(() -> MusicService.getState() == MusicService.State.Playing, 5000));

        // ACTION_AUDIO_BECOMING_NOISY is sent as a real broadcast, so whatever the app has
        // registered for it must stop playback.
        App.app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertTrue(App.esperar(() -> MusicService.getState() == MusicService.State.Stopped, 5000));
    }

    @Test
    public void tocandoAgoraMostraOQueOServidorDiz() throws Exception {
        assertTrue(App.esperar(() -> Metadados.musica.length() > 0, 5000));
        View tela = App.atual.findViewById(R.id.masterLayout);
        // The expected text lists the announcer, the program, the artist and the song from the
        // server's metadata, one per line, then a Vídeo line.
        assertEquals("João Alves\nManhã Exemplo\nBanda Aurora\nCéu de Abril\nVídeo\n", App.textos(tela));
        // The logo counts as loaded once its drawable's string form mentions PicassoDrawable.
        assertTrue(App.esperar(() -> String.valueOf(((ImageView) tela.findViewById(R.id.logo)).getDrawable()).contains("PicassoDrawable"), 5000));
        assertEquals("Céu de Abril", ((TextView) notificacao().findViewById(R.id.subtitle)).getText().toString());
        // each update fills the notification anew, so it does not grow
        App.servico.get().onMetadadosDownloaded();
        // The size after one update is the baseline; five more updates must leave it unchanged.
        int tamanho = tamanho();
        for (int i = 0; i < 5; i++) App.servico.get().onMetadadosDownloaded();
        assertEquals(tamanho, tamanho());

        // a later poll, with neither artist nor song; then one that fails and changes nothing
        MockWebServer metadados = new MockWebServer();
        metadados.enqueue(new MockResponse().setBody("{\"announcer\":\"Ana\",\"program\":\"Tarde Livre\",\"next-program\":\"Noite\",\"artist\":\"\",\"song\":\"\"}"));
        metadados.enqueue(new MockResponse().setResponseCode(500));
        String url = metadados.url("/metadata").toString();
        // The task polls the given URL, and each execute uses the next queued response, in order.
        new PrepareMetadataDownloaderTask(url, App.servico.get()).execute();
        assertTrue(App.esperar(() -> Metadados.locutor.equals("Ana"), 5000));
        // With no artist or song, the screen shows the next program under a Próximo Programa line,
        // and the notification subtitle falls back to the text checked here.
        assertEquals("Ana\nTarde Livre\nPróximo Programa\nNoite\nVídeo\n", App.textos(tela));
        assertEquals("A rádio que toca você", ((TextView) notificacao().findViewById(R.id.subtitle)).getText().toString());

        new PrepareMetadataDownloaderTask(url, App.servico.get()).execute();
        // Waiting for the second request shows that the 500 reply was served; the extra 300 ms let
        // its handling finish before the check that announcer and next program kept their values.
        assertTrue(App.esperar(() -> metadados.getRequestCount() == 2, 5000));
        App.rodar(300);
        assertEquals("Ana", Metadados.locutor);
        assertEquals("Noite", Metadados.proximoPrograma);
        metadados.shutdown();
    }

    @Test
    public void compartilharEnviaOQueEstaTocando() throws Exception {
        assertTrue(App.esperar(() -> Metadados.musica.length() > 0, 5000));
        // The share menu item starts a chooser; the wrapped send intent's text joins the station
        // name, artist and song, a hashtag, and a site on a second line.
        shadowOf(App.atual).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(App.atual).getNextStartedActivity();
        Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Curtindo a Rádio Exemplo FM no meu Android: Banda Aurora, Céu de Abril. #curtoradio\nradioexemplo.example",
                envio.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void videoAoVivoParaOAudioEVoltaATocar() throws Exception {
        View botao = App.atual.findViewById(R.id.video_streaming);
        assertEquals(View.VISIBLE, botao.getVisibility());
        // Opening the live video must stop the audio first.
        botao.performClick();
        assertTrue(App.esperar(() -> MusicService.getState() == MusicService.State.Stopped, 5000));

        Intent intent = shadowOf(App.atual).getNextStartedActivity();
        // The first start carries a preroll URL, so VideoPlayer plays the preroll instead of the
        // live stream.
        assertTrue(intent.getStringExtra("prerollUrl").endsWith("/video/preroll.mp4"));
        // MainActivity is paused and stopped, as behind the video screen, and later started and
        // resumed to return to it.
        App.controller.pause().stop();
        VideoPlayer preroll = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        // Calls the completion listener the preroll screen registered, as at the preroll's end; it
        // must finish that screen and start the live video with an empty preroll URL.
        shadowOf((VideoView) preroll.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
        assertTrue(preroll.isFinishing());
        intent = shadowOf(App.atual).getNextStartedActivity();
        assertTrue(intent.getStringExtra("url").endsWith("/video/live.mp4"));
        assertEquals("", intent.getStringExtra("prerollUrl"));
        // After one preroll the station no longer asks for a video preroll.
        assertFalse(BaseApplication.emissoraSelecionada.shouldShowVideoPreroll());

        App.controller.start().resume();
        // Returning to MainActivity must resume the audio.
        assertTrue(App.esperar(() -> MusicService.getState() == MusicService.State.Playing, 5000));
    }

    static PrerollDialog esperarPreroll() throws Exception {
        // Passes only when the newest dialog is a PrerollDialog and is showing.
        assertTrue(App.esperar(() -> ShadowDialog.getLatestDialog() instanceof PrerollDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return (PrerollDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks the monetization item on the stand-in and returns its count, this click included. */
    static int cliques(String id) throws Exception {
        // Each call hits the click endpoint itself and so adds one click: a result of 2 means one
        // tap in the app plus this request.
        java.net.URL url = new java.net.URL(App.base
                + "api/v1/monetization-items/" + id + "/click");
        try (java.io.InputStream in = url.openStream()) {
            // The count is read from data.attributes.clicks of the JSON:API reply.
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data").getJSONObject("attributes").getInt("clicks");
        }
    }

    @Test
    public void fecharOPrerollDuranteOAudioIniciaATransmissao() throws Exception {
        assertTrue(App.esperar(() -> App.servico.get().mPlayer.getLength() == 64000, 5000));
        PrerollDialog dialog = esperarPreroll();
        View fechar = dialog.findViewById(R.id.preroll_closebutton);
        // The close button starts disabled and is enabled once the main looper has advanced 3
        // seconds.
        assertFalse(fechar.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(fechar.isEnabled());

        fechar.performClick();
        assertFalse(dialog.isShowing());
        // Closing must leave the service Playing, with the player running and reporting length 0
        // instead of the 64000 it reported while the dialog was up.
        assertTrue(App.esperar(() -> MusicService.getState() == MusicService.State.Playing
                && App.servico.get().mPlayer.isPlaying() && App.servico.get().mPlayer.getLength() == 0, 5000));
        assertTrue(BaseApplication.emissoraSelecionada.prerollPlayed);

        boolean[] avisado = {false};
        // A new dialog dismissed directly must still run its callback, which here sets the array
        // cell the lambda can write.
        new PrerollDialog(App.atual, () -> avisado[0] = true).dismiss();
        assertTrue(avisado[0]);
    }

    @Test
    public void aTransmissaoSegueOPrerollEODialogoFechaSozinho() throws Exception {
        PrerollDialog dialog = esperarPreroll();
        // With automatic close enabled, advancing 3 seconds dismisses the dialog without a click.
        BaseApplication.emissoraSelecionada.prerollCloseAutomatically = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dialog.isShowing());
        assertTrue(BaseApplication.emissoraSelecionada.prerollAppeared);

        // prerollPlayed stays false while the preroll audio continues and turns true within 8
        // seconds; after that the stream plays with length 0 and a position above zero.
        assertFalse(BaseApplication.emissoraSelecionada.prerollPlayed);
        assertTrue(App.esperar(() -> BaseApplication.emissoraSelecionada.prerollPlayed, 8000));
        assertTrue(App.esperar(() -> App.servico.get().mPlayer.getLength() == 0 && App.servico.get().mPlayer.getPosition() > 0, 5000));
        assertEquals(MusicService.State.Playing, MusicService.getState());
    }

    @Test
    public void toquesNoPrerollENoBannerContamEAbremOLink() throws Exception {
        // Tapping the preroll image must close the dialog, open the advertiser link and record a
        // click on item 11.
        esperarPreroll().findViewById(R.id.preroll_imageview).performClick();
        assertTrue(App.esperar(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        assertEquals("https://anunciante.example/preroll", shadowOf(App.app()).getNextStartedActivity().getDataString());
        assertEquals(2, cliques("11"));

        LinearLayout banner = App.atual.findViewById(R.id.banner);
        // The banner is filled asynchronously with one child, which is tapped to open its link and
        // record a click on item 10.
        assertTrue(App.esperar(() -> banner.getChildCount() == 1, 5000));
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.getChildAt(0).performClick();
        assertTrue(App.esperar(() -> shadowOf(App.app()).peekNextStartedActivity() != null, 5000));
        assertEquals("https://anunciante.example/banner", shadowOf(App.app()).getNextStartedActivity().getDataString());
        assertEquals(2, cliques("10"));

        // a tap whose answer comes when the screen is gone opens nothing
        banner.getChildAt(0).performClick();
        // The screen is destroyed before the click's answer arrives, and 1000 ms are run so that
        // answer gets handled.
        App.controller.pause().stop().destroy();
        App.rodar(1000);
        assertNull(shadowOf(App.app()).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void telaRefeitaOuveOServicoUmaVez() throws Exception {
        // Recreates the screen, then reads LocalBroadcastManager's private mActions map by
        // reflection.
        ConteudosTest.recriar(0);
        java.lang.reflect.Field campo = LocalBroadcastManager.class.getDeclaredField("mActions");
        campo.setAccessible(true);
        Map<String, List<?>> acoes = (Map<String, List<?>>) campo.get(LocalBroadcastManager.getInstance(App.app()));
        // Exactly one receiver for actionAtualizarUI shows that the old screen was unregistered
        // before the new one registered.
        assertEquals(1, acoes.get(MusicService.actionAtualizarUI).size());
    }

    @Test
    public void servicoDestruidoDeForaLiberaOQueSegurava() {
        MusicService servico = App.servico.get();
        // The service is destroyed through its controller, without the app asking it to stop.
        App.servico.destroy();
        App.servico = null;
        assertEquals(MusicService.State.Stopped, MusicService.getState());
        // The player and the download timer must be null and neither lock still held.
        assertNull(servico.mPlayer);
        assertNull(servico.mDownloadTimer);
        assertFalse(servico.mWakeLock.isHeld() || servico.mWifiLock.isHeld());
    }
}
