/*
 * Drives the app's content tabs under Robolectric, from the launcher onwards. Each test starts the
 * Node server, configures the app against it and waits until LauncherActivity has handed over to
 * MainActivity; it then moves the ViewPager to a tab, reads the row texts, clicks rows and checks
 * the intents that come out. The helpers read whichever screen App.iniciar started last, through
 * App.atual. To go from a list to a detail screen, a test starts the next activity with the intent
 * the previous click produced. The h2000dp qualifier gives a screen tall enough that a whole page
 * of posts is visible at once.
 */
package br.com.selvevel.smartradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.selvevel.smartradio.news.DetailActivity;
import br.com.selvevel.smartradio.news.ListViewAdapter;
import br.com.selvevel.smartradio.posts.PostDetailActivity;
import br.com.selvevel.smartradio.posts.PostsActivity;

import com.google.android.gms.ads.AdView;

import java.io.ByteArrayInputStream;
import java.util.TimeZone;

import nl.matshofman.saxrssreader.RssItem;
import nl.matshofman.saxrssreader.RssReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The content screens, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ConteudosTest {

    @Before
    public void setUp() throws Exception {
        // A server process per test, and an empty user token in the preferences; configurar also
        // clears the static state an earlier test left behind.
        App.configurar(App.iniciarServidor(), "");
        App.iniciar();
        // LauncherActivity finishes after starting MainActivity, and esperar follows it there, so
        // App.atual becomes MainActivity once the station list has arrived.
        assertTrue(App.esperar(() -> App.atual instanceof MainActivity, 10000));
    }

    @After
    public void tearDown() throws Exception {
        // Stops the service, kills the server and waits until the app's pending calls have ended,
        // so that their callbacks do not run during the next test.
        App.parar();
    }

    /** Shows the tab and gives its view; aba waits for its list to be filled. */
    static View pagina(int posicao) throws Exception {
        ViewPager pager = App.atual.findViewById(R.id.pager);
        pager.setCurrentItem(posicao);
        // These 50 ms let the pager's fragment transaction and the tab's first load run;
        // instantiateItem then returns the fragment that is already attached at that position.
        App.rodar(50);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, posicao)).getView();
    }

    /** Detaches the tab's fragment and attaches it again, which makes its view anew. */
    static View recriar(int posicao) {
        ViewPager pager = App.atual.findViewById(R.id.pager);
        Fragment aba = (Fragment) pager.getAdapter().instantiateItem(pager, posicao);
        // commitNow runs each transaction at once: detach tears down the view, and attach builds
        // it again through onCreateView, so the view returned is a new one.
        aba.getParentFragmentManager().beginTransaction().detach(aba).commitNow();
        aba.getParentFragmentManager().beginTransaction().attach(aba).commitNow();
        return aba.getView();
    }

    static ListView aba(int posicao, int id) throws Exception {
        ListView lista = pagina(posicao).findViewById(id);
        // The result of esperar is ignored; a list that is still empty after 5 s is returned as it
        // is, and the caller's asserts fail on it.
        App.esperar(() -> lista.getCount() > 0, 5000);
        return lista;
    }

    static String linha(ListView lista, int posicao) {
        // A null convertView makes the adapter inflate a fresh row, whose visible texts App.textos
        // joins with newlines.
        return App.textos(lista.getAdapter().getView(posicao, null, lista));
    }

    static String texto(int id) {
        return ((TextView) App.atual.findViewById(id)).getText().toString();
    }

    static Intent tocar(ListView lista, int posicao) {
        // The position serves as the id too; the started activity is taken from the shadow
        // application's queue, so each call consumes one intent and returns null when none was
        // started.
        lista.performItemClick(lista.getAdapter().getView(posicao, null, lista), posicao, posicao);
        return shadowOf(App.app()).getNextStartedActivity();
    }

    @Test
    public void conteudosPostagensEDetalhe() throws Exception {
        // Tab 1 holds the contents.
        ListView conteudos = aba(1, R.id.content_list);
        assertEquals(2, conteudos.getCount());
        assertEquals("Entrevistas\nConversas com artistas\n", linha(conteudos, 0));
        Intent intent = tocar(conteudos, 0);
        assertEquals("1", intent.getStringExtra("id"));
        assertEquals("Entrevistas", intent.getStringExtra("title"));
        assertEquals(3, intent.getIntExtra("nativeAdInterval", 0));
        assertTrue(intent.getStringExtra("podcastPreroll").endsWith("/audio/podcast-preroll.mp3"));

        App.iniciar(PostsActivity.class, intent);
        ListView posts = App.atual.findViewById(R.id.post_list);
        // The first page fills six rows; since all of them are visible, the last visible position
        // is the last row.
        assertTrue(App.esperar(() -> posts.getCount() == 6, 5000));
        assertEquals(posts.getCount() - 1, posts.getLastVisiblePosition());
        // A scroll state of 0 is SCROLL_STATE_IDLE; going idle at the end of the list makes the
        // screen load the next page, which brings the count to nine.
        shadowOf(posts).getOnScrollListener().onScrollStateChanged(posts, 0);
        assertTrue(App.esperar(() -> posts.getCount() == 9, 5000));
        for (int i = 0; i < 9; i++) {
            // With the nativeAdInterval of 3, only rows 3 and 7 are empty ad slots: three posts, a
            // slot, three posts, a slot, and then the ninth row.
            assertEquals(i == 3 || i == 7, posts.getAdapter().getItem(i) == null);
        }
        // An ad row is a LinearLayout whose first child is the AdView.
        AdView anuncio = (AdView) ((LinearLayout) posts.getAdapter().getView(7, null, posts)).getChildAt(0);
        assertEquals("Anúncio ca-app-pub-0000000000000000/1111111111", anuncio.getText().toString());
        assertEquals("Retrospectiva 2026\nEquipe\n", linha(posts, 8));

        // Sets the zone so that the post's time is formatted in local time as 15/12/26 - 14h30.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        App.iniciar(PostDetailActivity.class, tocar(posts, 0));
        // Title, author and date are the first texts of the title's parent layout, in that order.
        assertTrue(App.textos((View) App.atual.findViewById(R.id.textview_post_title).getParent())
                .startsWith("Entrevista com a Banda Aurora\npor Ana Lima\n15/12/26 - 14h30\n"));
        assertEquals("A banda fala do novo disco.", texto(R.id.textview_post_content).trim());
        View imagem = App.atual.findViewById(R.id.imageview_post);
        // Picasso loads the image asynchronously; once it arrives, the ImageView holds Picasso's
        // drawable, whose class name shows in toString.
        assertTrue(App.esperar(() -> String.valueOf(((android.widget.ImageView) imagem).getDrawable()).contains("PicassoDrawable"), 5000));
        shadowOf(App.atual).clickMenuItem(R.id.share);
        // Share starts a chooser; the intent that carries the text is nested in its EXTRA_INTENT.
        Intent envio = shadowOf(App.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("\"Entrevista com a Banda Aurora\" em \"Entrevistas\" \nhttps://radioexemplo.example/posts/1", envio.getStringExtra(Intent.EXTRA_TEXT));

        App.iniciar(PostDetailActivity.class, tocar(posts, 1));
        // The second post has no author, so the screen shows the fallback text.
        assertEquals("Autor Desconhecido", texto(R.id.textview_post_author));
    }

    @Test
    public void podcastsEPromocoesAbremSuasPaginas() throws Exception {
        // Tab 2 holds the podcasts; a click opens the podcast's page as the intent's data.
        ListView podcasts = aba(2, R.id.content_list);
        assertEquals("Papo de Música\nToda semana um convidado\n", linha(podcasts, 0));
        assertEquals("https://podcasts.example/papo-de-musica", tocar(podcasts, 0).getDataString());

        // The promotions tab uses R.id.list, not content_list.
        ListView promocoes = aba(3, R.id.list);
        assertEquals(2, promocoes.getCount());
        assertEquals("Camiseta da rádio\nResponda e ganhe\n", linha(promocoes, 0));
        assertEquals("https://promotions.example/camiseta", tocar(promocoes, 0).getDataString());
    }

    @Test
    public void noticias() throws Exception {
        ListView noticias = aba(4, R.id.list);
        // News comes from RSS: recent items get HOJE or ONTEM, and older items a full date that
        // depends on today, so it is matched loosely.
        assertEquals(3, noticias.getCount());
        assertEquals("Rádio Exemplo completa 30 anos\nHOJE\n", linha(noticias, 0));
        assertEquals("Nova programação de fim de ano\nONTEM\n", linha(noticias, 1));
        // Two digits, DE, an uppercase month name (Ç covers MARÇO), a bar and a time in hh:mm.
        assertTrue(linha(noticias, 2).matches("Resultado da promoção de novembro\n\\d\\d DE [A-ZÇ]+ \\| \\d\\d:\\d\\d\n"));
        for (int i = 0; i < 2; i++) {
            View capa = noticias.getAdapter().getView(i, null, noticias).findViewById(R.id.imageViewCover);
            assertTrue(App.esperar(() -> String.valueOf(((android.widget.ImageView) capa).getDrawable()).contains("PicassoDrawable"), 5000));
        }
        assertEquals("https://radioexemplo.example/noticias/30-anos", tocar(noticias, 0).getDataString());
        // An RSS item without a description renders only its title; the adapter is given no parent
        // view here.
        RssItem semDescricao = RssReader.read(new ByteArrayInputStream("<rss><channel><item><title>Sem texto</title></item></channel></rss>".getBytes())).getRssItems().get(0);
        assertEquals("Sem texto\n", App.textos(new ListViewAdapter(App.atual, new RssItem[]{semDescricao}).getView(0, null, null)));

        App.iniciar(DetailActivity.class, new Intent().putExtra("titulo", "T").putExtra("descricao", "D").putExtra("link", "L"));
        // The WebView gets the title in size 5, a line break and then the description, all in
        // black.
        assertEquals("<font color=\"black\"><font size=\"5\">T</font><br>D</font>",
                shadowOf((WebView) App.atual.findViewById(R.id.conteudo)).getLastLoadDataWithBaseURL().data);
        shadowOf(App.atual).clickMenuItem(R.id.share);
        Intent envio = shadowOf(App.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text quotes the title, then gives the link and the app's signature.
        assertEquals("\"T\"\n\nL\n\nCompartilhada via Rádio Exemplo FM Android", envio.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void socialEContato() throws Exception {
        // Tab 5 lists one row per social network.
        ListView social = aba(5, R.id.list);
        StringBuilder textos = new StringBuilder();
        for (int i = 0; i < social.getCount(); i++) textos.append(linha(social, i));
        assertEquals("Facebook\nWhatsApp\nSnapchat\nTwitter\nInstagram\nYouTube\n", textos.toString());
        assertEquals("https://facebook.com/radioexemplo", tocar(social, 0).getDataString());
        assertEquals("https://snapchat.com/add/radioexemplo", tocar(social, 2).getDataString());

        ListView contato = aba(6, R.id.list);
        textos.setLength(0);
        for (int i = 0; i < contato.getCount(); i++) textos.append(linha(contato, i));
        // Rows 2 and 3 have the same label; row 3 opens the requests page.
        assertEquals("Ligue para nós\nAcesse nosso site\nPeça sua música\nPeça sua música\nEnvie um e-mail\n", textos.toString());
        Intent ligar = tocar(contato, 0);
        assertEquals(Intent.ACTION_DIAL, ligar.getAction());
        assertEquals("tel:1133334444", ligar.getDataString());
        assertEquals("http://radioexemplo.example/pedidos", tocar(contato, 3).getDataString());
        // The two clicks started one activity each, and both were consumed, so nothing is left in
        // the queue.
        assertNull(shadowOf(App.app()).getNextStartedActivity());

        // shown again after the live tab, each tab has its rows
        pagina(0);
        // Showing the live tab and coming back must leave each tab with the same rows it had, and
        // no more.
        assertEquals(6, aba(5, R.id.list).getCount());
        assertEquals(5, aba(6, R.id.list).getCount());
        // and so when the same fragment makes its view again
        assertEquals(6, ((ListView) recriar(5).findViewById(R.id.list)).getCount());
        assertEquals(5, ((ListView) recriar(6).findViewById(R.id.list)).getCount());
    }

    /** The tint that the bar's layers carry. */
    static int cor(SeekBar barra) {
        // Reads the tint from layer 0 only; a filter that is not a PorterDuffColorFilter would
        // throw ClassCastException here.
        LayerDrawable camadas = (LayerDrawable) barra.getProgressDrawable();
        return ((PorterDuffColorFilter) camadas.getDrawable(0).getColorFilter()).getColor();
    }

    @Test
    public void podcastDoPostPausaATransmissaoEAVoltaNoFim() throws Exception {
        ListView conteudos = aba(1, R.id.content_list);
        // MainActivity starts the live stream on its own; the post screens need it to be playing.
        assertTrue(App.esperar(() -> MusicService.getState() == MusicService.State.Playing, 5000));
        // the live stream, after the station's preroll, has played two seconds
        assertTrue(App.esperar(() -> App.servico.get().mPlayer.getLength() == 0 && App.servico.get().mPlayer.getPosition() >= 32000, 12000));
        App.iniciar(PostsActivity.class, tocar(conteudos, 0));
        ListView posts = App.atual.findViewById(R.id.post_list);
        assertTrue(App.esperar(() -> posts.getCount() > 0, 5000));
        App.iniciar(PostDetailActivity.class, tocar(posts, 0));
        View botao = App.atual.findViewById(R.id.play_podcast_button);
        SeekBar barra = App.atual.findViewById(R.id.new_progress_bar);

        botao.performClick();
        // Starting the podcast stops the live service.
        assertTrue(App.esperar(() -> PostDetailActivity.podcastPlayer.isPlaying(), 5000));
        assertEquals(MusicService.State.Stopped, MusicService.getState());
        // The first item played is 16000 ms long and gives the bar an amber tint; the 80000 ms
        // item that follows switches the tint to primaryDark.
        assertEquals(16000, PostDetailActivity.podcastPlayer.getLength());
        assertEquals(Color.rgb(255, 160, 0), cor(barra));
        assertTrue(App.esperar(() -> PostDetailActivity.podcastPlayer.getLength() == 80000, 5000));
        assertTrue(App.esperar(() -> cor(barra) == App.app().getColor(R.color.primaryDark), 2000));
        // The timer counts down, so it reads 00:04 and then, a second later, 00:03.
        assertTrue(App.esperar(() -> texto(R.id.podcast_timer).equals("00:04"), 3000));
        assertTrue(App.esperar(() -> texto(R.id.podcast_timer).equals("00:03"), 3000));
        // While the podcast plays, the service notification's subtitle is the post's title.
        assertEquals("Entrevista com a Banda Aurora", ((TextView) AoVivoTest.notificacao().findViewById(R.id.subtitle)).getText().toString());

        // With fromUser set to true, the listener seeks the player to 64000 of 80000 ms, which
        // leaves 16 s to play.
        shadowOf(barra).getOnSeekBarChangeListener().onProgressChanged(barra, 64000, true);
        assertTrue(PostDetailActivity.podcastPlayer.getPosition() >= 64000);
        // A second click pauses; both the button and the notification switch to their play icons.
        botao.performClick();
        assertTrue(App.esperar(() -> !PostDetailActivity.podcastPlayer.isPlaying(), 3000));
        assertEquals(R.drawable.play_branco, AoVivoTest.recurso(botao));
        assertEquals(R.drawable.ic_notification_play, AoVivoTest.recurso(AoVivoTest.notificacao().findViewById(R.id.notification_button_playpause)));
        // The service's toggle action sent here resumes the podcast, not the live stream.
        Utilities.iniciarServico(App.app(), new Intent(MusicService.actionTogglePlayback));
        assertTrue(App.esperar(() -> PostDetailActivity.podcastPlayer.isPlaying(), 3000));

        // When the podcast ends, the live stream resumes and podcastId is reset to an empty
        // string.
        assertTrue(App.esperar(() -> MusicService.getState() == MusicService.State.Playing, 5000));
        assertEquals("", PostDetailActivity.podcastId);
        assertTrue(App.esperar(() -> texto(R.id.podcast_timer).equals("00:00"), 1000));
        // the screen's timer, due again within 500 ms, ticks once more before this mark and keeps "00:00"
        java.lang.reflect.Field campo = PostDetailActivity.class.getDeclaredField("timerUpdateUI");
        campo.setAccessible(true);
        // Reads the screen's own Timer. A Timer runs its tasks one at a time in order of time, so
        // this task at 510 ms comes after the screen's next update.
        java.util.Timer relogio = (java.util.Timer) campo.get(App.atual);
        java.util.concurrent.atomic.AtomicBoolean marca = new java.util.concurrent.atomic.AtomicBoolean();
        android.app.Activity tela = App.atual;
        relogio.schedule(new java.util.TimerTask() {
            public void run() {
                // runOnUiThread queues the mark on the main looper, which esperar keeps running.
                tela.runOnUiThread(() -> marca.set(true));
            }
        }, 510);
        assertTrue(App.esperar(marca::get, 3000));
        assertEquals("00:00", texto(R.id.podcast_timer));

        // the screen's refresh timer ends with it
        App.controller.pause().stop().destroy();
        // Timer.schedule throws IllegalStateException once the timer is cancelled, which shows
        // that destroying the screen cancelled it.
        assertThrows(IllegalStateException.class, () -> relogio.schedule(new java.util.TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void videoDoPostPedeLoginETocaDepoisDoPreroll() throws Exception {
        // A post with a video URL and a video preroll, but no YouTube link.
        Intent video = new Intent().putExtra("id", "2").putExtra("content", "").putExtra("pubDate", "")
                .putExtra("videoUrl", "http://v.example/festival.mp4").putExtra("videoPreroll", "http://v.example/preroll.mp4");
        App.iniciar(PostDetailActivity.class, video);
        View botao = App.atual.findViewById(R.id.video_play_button);
        botao.performClick();
        // The user is not logged in, so the screen shows a dialog and starts no activity.
        assertEquals("Conecte-se para acessar esse recurso", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(App.app()).getNextStartedActivity());

        // Logs in by setting the shared listener's flag directly.
        BaseApplication.listener.logged = true;
        // Waits for the live stream first, so that the stop caused by the click can be seen.
        assertTrue(App.esperar(() -> MusicService.getState() == MusicService.State.Playing, 5000));
        botao.performClick();
        assertTrue(App.esperar(() -> MusicService.getState() == MusicService.State.Stopped, 5000));
        // The video starts VideoPlayer with the preroll, passing the main video along in the same
        // intent.
        Intent preroll = shadowOf(App.app()).getNextStartedActivity();
        assertEquals("http://v.example/preroll.mp4", preroll.getStringExtra("prerollUrl"));
        // Pauses and stops the post screen, as it would be while the player covers it.
        App.controller.pause().stop();
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, preroll).setup().get();
        // When the preroll completes, the player starts the main video with an empty prerollUrl,
        // so the preroll is not played again.
        shadowOf((VideoView) player.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
        Intent principal = shadowOf(App.app()).getNextStartedActivity();
        assertEquals("http://v.example/festival.mp4", principal.getStringExtra("url"));
        assertEquals("", principal.getStringExtra("prerollUrl"));
        // Bringing the post screen back to the front restarts the live stream.
        App.controller.start().resume();
        assertTrue(App.esperar(() -> MusicService.getState() == MusicService.State.Playing, 5000));

        App.iniciar(PostDetailActivity.class, new Intent().putExtra("id", "3").putExtra("content", "").putExtra("pubDate", "")
                .putExtra("youtubeUrl", "https://www.youtube.com/watch?v=exemplo"));
        // A post with a YouTube link opens that URL as the data of an outside activity.
        App.atual.findViewById(R.id.video_play_button).performClick();
        assertEquals("https://www.youtube.com/watch?v=exemplo", shadowOf(App.app()).getNextStartedActivity().getDataString());
    }
}
