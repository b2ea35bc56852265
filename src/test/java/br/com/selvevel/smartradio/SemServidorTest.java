/*
 * Opens screens directly, each test with its own server setup. By default the base address is port
 * 9 on the local host, which the tests treat as unreachable, and the token is empty, so no
 * listener is signed in. servidor replaces that address with a MockWebServer that answers every
 * request with what the test's function builds from it. App.abrirMain opens MainActivity with the
 * station settings given as JSON. tearDown stops the app and shuts down the server only when a
 * test made one.
 */
package br.com.selvevel.smartradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.selvevel.smartradio.posts.Post;
import br.com.selvevel.smartradio.posts.PostsActivity;

import com.google.android.gms.ads.AdView;

import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A station opened directly, as if the launcher chose it, against a server the test sets. */
@RunWith(RobolectricTestRunner.class)
public class SemServidorTest {
    /**
     * Stays null unless the test called servidor, which is why tearDown checks it.
     */
    MockWebServer servidor;

    @Before
    public void setUp() throws Exception {
        App.configurar("http://127.0.0.1:9/", "");
    }

    @After
    public void tearDown() throws Exception {
        App.parar();
        if (servidor != null) servidor.shutdown();
    }

    /** Points the app at a MockWebServer that answers each request as the function says. */
    void servidor(Function<RecordedRequest, MockResponse> resposta) throws Exception {
        servidor = new MockWebServer();
        servidor.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest pedido) {
                return resposta.apply(pedido);
            }
        });
        App.configurar(servidor.url("/").toString(), "");
    }

    @Test
    public void semRedeAvisaENaoIniciaNada() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) App.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // A station with has-metadata shows the connection warning in its song and artist labels,
        // and no service is started.
        MainActivity main = App.abrirMain("{\"has-metadata\":true}");

        assertEquals(App.app().getString(R.string.verifique_conexao_internet), ((TextView) main.findViewById(R.id.label_musica)).getText().toString());
        assertEquals(App.app().getString(R.string.erro_rede), ((TextView) main.findViewById(R.id.label_artista)).getText().toString());
        assertNull(shadowOf(App.app()).getNextStartedService());

        // a station without metadata has no labels for the warning
        App.abrirMain("{}");
        assertNull(shadowOf(App.app()).getNextStartedService());
    }

    @Test
    public void semBannerDaMonetizacaoMostraOAdMobDaEmissora() throws Exception {
        // The server gives no banner, so the station's own ad unit is shown, and the ad view's
        // text names it.
        MainActivity main = App.abrirMain("{\"admob-banner\":\"ca-app-pub-1\"}");
        LinearLayout banner = main.findViewById(R.id.banner);
        assertTrue(App.esperar(() -> banner.getVisibility() == View.VISIBLE, 5000));
        assertEquals("Anúncio ca-app-pub-1", ((AdView) banner.getChildAt(0)).getText().toString());

        // an answer that comes when the screen is gone changes nothing
        servidor(pedido -> new MockResponse().setBody("{\"data\":[]}").setHeadersDelay(500, TimeUnit.MILLISECONDS));
        App.abrirMain("{\"admob-banner\":\"ca-app-pub-1\"}");
        App.controller.pause().stop().destroy();
        assertTrue(App.esperar(() -> servidor.getRequestCount() > 0, 5000));
        App.rodar(1000);
    }

    @Test
    public void semNenhumBannerOEspacoFicaOculto() throws Exception {
        MainActivity main = App.abrirMain("{}");
        // The wait lets the banner request fail before visibility is checked; with no banner from
        // the server or the station, the space stays GONE.
        App.rodar(1000);
        assertEquals(View.GONE, main.findViewById(R.id.banner).getVisibility());
    }

    @Test
    public void transmissaoQueNaoAbreParaOServico() throws Exception {
        // The audio URL can't be opened, so the service ends in Stopped and the button shows the
        // play icon.
        App.abrirMain("{\"audio-url\":\"http://127.0.0.1:9/audio/live.mp3\"}");
        assertTrue(App.esperar(() -> App.servico != null, 5000));
        assertTrue(App.esperar(() -> MusicService.getState() == MusicService.State.Stopped, 5000));
        assertEquals(R.drawable.play_branco, AoVivoTest.recurso(App.atual.findViewById(R.id.playstopbutton)));
    }

    @Test
    public void semPromocoesAvisa() throws Exception {
        servidor(pedido -> new MockResponse().setBody("{\"data\":[]}"));
        App.abrirMain("{}");
        // Page 3 of the main screen is the promotions list; an empty data array shows the message.
        TextView status = ConteudosTest.pagina(3).findViewById(R.id.textview);
        assertTrue(App.esperar(() -> status.getText().toString().equals("Nenhuma promoção disponível no momento"), 5000));
    }

    @Test
    public void promocaoSemLinksEntraNaLista() throws Exception {
        // Only the promotions path gets an item, and that item has no links object, yet it still
        // enters the list.
        servidor(pedido -> new MockResponse().setBody(pedido.getPath().equals("/api/v1/promotions")
                ? "{\"data\":[{\"id\":\"1\",\"attributes\":{\"name\":\"Sorteio\"}}]}" : "{\"data\":[]}"));
        App.abrirMain("{}");
        ListView lista = ConteudosTest.pagina(3).findViewById(R.id.list);
        assertTrue(App.esperar(() -> lista.getCount() == 1, 5000));
    }

    @Test
    public void postagensSeguemOOffsetDoLinkAlemDeDoisDigitos() throws Exception {
        // The first request has no page[offset] and gets a next link with offset 100. Later
        // requests echo the offset as the item id, so an id of "100" proves the three-digit offset
        // was passed on whole.
        servidor(pedido -> {
            String offset = pedido.getRequestUrl().queryParameter("page[offset]");
            return new MockResponse().setBody(offset == null
                    ? "{\"data\":[{\"id\":\"1\",\"attributes\":{}}],\"links\":{\"next\":\"/api/v1/posts?page[offset]=100\"}}"
                    : "{\"data\":[{\"id\":\"" + offset + "\",\"attributes\":{}}],\"links\":{}}");
        });
        App.iniciar(PostsActivity.class, new Intent().putExtra("id", "1"));
        ListView posts = App.atual.findViewById(R.id.post_list);
        assertTrue(App.esperar(() -> posts.getCount() == 1, 5000));
        // Scroll state 0 is SCROLL_STATE_IDLE, which makes the list fetch the next page.
        shadowOf(posts).getOnScrollListener().onScrollStateChanged(posts, 0);
        assertTrue(App.esperar(() -> posts.getCount() == 2, 5000));
        assertEquals("100", ((Post) posts.getAdapter().getItem(1)).getId());
    }

    @Test
    public void semFeedDeNoticiasAvisa() throws Exception {
        // The feed URL can't be reached, so page 4 shows that there is no news.
        App.abrirMain("{\"news-url\":\"http://127.0.0.1:9/rss\"}");
        TextView status = ConteudosTest.pagina(4).findViewById(R.id.text);
        assertTrue(App.esperar(() -> status.getText().toString().equals("Nenhuma notícia"), 5000));
    }
}
