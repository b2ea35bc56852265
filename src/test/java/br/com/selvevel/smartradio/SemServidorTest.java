package br.com.selvevel.smartradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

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

    @Before
    public void setUp() throws Exception {
        App.configurar("http://127.0.0.1:9/", "");
    }

    @After
    public void tearDown() throws Exception {
        App.parar();
    }

    @Test
    public void semRedeAvisaENaoIniciaNada() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) App.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = App.abrirMain("{\"has-metadata\":true}");

        assertEquals(App.app().getString(R.string.verifique_conexao_internet), ((TextView) main.findViewById(R.id.label_musica)).getText().toString());
        assertEquals(App.app().getString(R.string.erro_rede), ((TextView) main.findViewById(R.id.label_artista)).getText().toString());
        assertNull(shadowOf(App.app()).getNextStartedService());
    }

    @Test
    public void semBannerDaMonetizacaoMostraOAdMobDaEmissora() throws Exception {
        MainActivity main = App.abrirMain("{\"admob-banner\":\"ca-app-pub-1\"}");
        LinearLayout banner = main.findViewById(R.id.banner);
        assertTrue(App.esperar(() -> banner.getVisibility() == View.VISIBLE, 5000));
        assertEquals("Anúncio ca-app-pub-1", ((AdView) banner.getChildAt(0)).getText().toString());
    }

    @Test
    public void semNenhumBannerOEspacoFicaOculto() throws Exception {
        MainActivity main = App.abrirMain("{}");
        App.rodar(1000);
        assertEquals(View.GONE, main.findViewById(R.id.banner).getVisibility());
    }

    @Test
    public void transmissaoQueNaoAbreParaOServico() throws Exception {
        App.abrirMain("{\"audio-url\":\"http://127.0.0.1:9/audio/live.mp3\"}");
        assertTrue(App.esperar(() -> App.servico != null, 5000));
        assertTrue(App.esperar(() -> MusicService.getState() == MusicService.State.Stopped, 5000));
        assertEquals(R.drawable.play_branco, AoVivoTest.recurso(App.atual.findViewById(R.id.playstopbutton)));
    }

    @Test
    public void semPromocoesAvisa() throws Exception {
        MockWebServer servidor = new MockWebServer();
        servidor.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest pedido) {
                return new MockResponse().setBody("{\"data\":[]}");
            }
        });
        App.configurar(servidor.url("/").toString(), "");
        App.abrirMain("{}");
        TextView status = ConteudosTest.pagina(3).findViewById(R.id.textview);
        assertTrue(App.esperar(() -> status.getText().toString().equals("Nenhuma promoção disponível no momento"), 5000));
        servidor.shutdown();
    }

    @Test
    public void semFeedDeNoticiasAvisa() throws Exception {
        App.abrirMain("{\"news-url\":\"http://127.0.0.1:9/rss\"}");
        TextView status = ConteudosTest.pagina(4).findViewById(R.id.text);
        assertTrue(App.esperar(() -> status.getText().toString().equals("Nenhuma notícia"), 5000));
    }
}
