/*
 * Checks how the app starts: a single station opens MainActivity on the live tab, two stations
 * bring up a chooser, and server errors show alerts. Each test points the app either at the Node
 * server or at a MockWebServer, whose base URL goes into the preferences, and waits on the main
 * looper through App.esperar.
 */
package br.com.selvevel.smartradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import androidx.viewpager.widget.ViewPager;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {
    /**
     * JUnit creates a new instance for each test, so each test gets a MockWebServer of its own.
     */
    MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // a request that it has no answer for waits until it shuts down
        server.shutdown();
        // The MockWebServer is shut down before parar waits for the app's calls to end.
        App.parar();
    }

    @Test
    public void abreNaAbaAoVivoComUmaEmissora() throws Exception {
        App.configurar(App.iniciarServidor(), "");
        App.iniciar();
        assertTrue(App.esperar(() -> App.atual instanceof MainActivity, 10000));

        MainActivity main = (MainActivity) App.atual;
        // The action bar carries the name of the only station.
        assertEquals("Rádio Exemplo FM", main.getSupportActionBar().getTitle().toString());
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof NoarFragment);
    }

    @Test
    public void comDuasEmissorasSelecionaAEscolhida() throws Exception {
        // A single response listing two stations, which makes the launcher ask which one to use.
        server.enqueue(new MockResponse().setBody("{\"data\":[{\"id\":\"1\",\"attributes\":{\"name\":\"Rádio Um\"}},"
                + "{\"id\":\"2\",\"attributes\":{\"name\":\"Rádio Dois\"}}]}"));
        App.configurar(server.url("/").toString(), "");
        App.iniciar();
        assertTrue(App.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));

        // Clicking item 1 picks the second station, whose id is 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(App.esperar(() -> App.atual instanceof MainActivity, 5000));
        assertEquals("2", BaseApplication.emissoraSelecionada.id);
        assertEquals("Rádio Dois", BaseApplication.emissoraSelecionada.name);
    }

    @Test
    public void erroNoServidorEServidorInacessivelMostramSeusAlertas() throws Exception {
        // An HTTP 500 leads to the server-error alert.
        server.enqueue(new MockResponse().setResponseCode(500));
        App.configurar(server.url("/").toString(), "");
        App.iniciar();
        assertTrue(App.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertEquals("Erro no servidor", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // With the server down, the connection fails and the communication-error alert appears
        // instead. Resetting the shadow dialogs makes sure the dialog read next is the new one.
        // The base URL stays in the preferences.
        server.shutdown();
        ShadowAlertDialog.reset();
        App.iniciar();
        assertTrue(App.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Erro de comunicação", shadowOf(dialog).getTitle().toString());
    }
}
