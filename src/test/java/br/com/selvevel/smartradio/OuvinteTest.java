/*
 * Runs the whole app under Robolectric against the local server that App.iniciarServidor starts,
 * signed in with a token, to exercise profile editing and the survey. setUp waits until
 * MainActivity is current and the profile has reached BaseApplication.listener. tearDown stops the
 * app. Views are read from whichever activity App.atual holds, through texto and digitar. Each
 * check that depends on background work goes through App.esperar with a limit in milliseconds.
 * Effects on the server are confirmed by starting the app again, reading target/servidor.log, or
 * calling the server's API directly.
 */
package br.com.selvevel.smartradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.selvevel.smartradio.listener.EditProfileActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The signed-in listener, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OuvinteTest {

    @Before
    public void setUp() throws Exception {
        // The token is sent with the server's address, so the app starts with a signed-in
        // listener; the ten-second wait covers both the main screen and the profile fetch.
        App.configurar(App.iniciarServidor(), "token-ouvinte-1");
        App.iniciar();
        assertTrue(App.esperar(() -> App.atual instanceof MainActivity && BaseApplication.listener.logged, 10000));
    }

    @After
    public void tearDown() throws Exception {
        App.parar();
    }

    /**
     * Looks the id up in App.atual, so it only works for views of the activity that is current at
     * the time of the call.
     */
    static String texto(int id) {
        return ((TextView) App.atual.findViewById(id)).getText().toString();
    }

    /**
     * setText runs any mask watching the field, so a read afterwards returns the masked text.
     */
    static void digitar(int id, String texto) {
        ((EditText) App.atual.findViewById(id)).setText(texto);
    }

    @Test
    public void perfilEditadoComBuscaDeCep() throws Exception {
        // These values come from the profile the server keeps for this token; rg comes back empty.
        assertEquals("Maria Souza", BaseApplication.listener.name);
        assertEquals("Feminino", BaseApplication.listener.gender);
        assertEquals("", BaseApplication.listener.rg);

        // The menu click only records the intent; App.iniciar is what starts EditProfileActivity
        // with it.
        shadowOf(App.atual).clickMenuItem(R.id.perfil);
        App.iniciar(EditProfileActivity.class, shadowOf(App.app()).getNextStartedActivity());
        assertEquals("maria@ouvinte.example", texto(R.id.editprofile_email));
        assertEquals("123.456.789-09", texto(R.id.editprofile_cpf));
        // The CPF is shown masked and cannot be edited.
        assertFalse(App.atual.findViewById(R.id.editprofile_cpf).isEnabled());
        // Position 1 of the gender spinner is the one matching "Feminino".
        assertEquals(1, ((Spinner) App.atual.findViewById(R.id.editprofile_gender)).getSelectedItemPosition());
        assertEquals("01310-100", texto(R.id.editprofile_postalcode));
        assertEquals("Avenida Paulista", texto(R.id.editprofile_street));

        // The server knows no city for these eight digits, so the lookup ends in a toast.
        digitar(R.id.editprofile_postalcode, "99999999");
        App.atual.findViewById(R.id.verify_postalcode_button).performClick();
        assertTrue(App.esperar(() -> "CEP inválido".equals(ShadowToast.getTextOfLatestToast()), 5000));

        digitar(R.id.editprofile_postalcode, "38180000");
        // The postal code mask turns 38180000 into 38180-000.
        assertEquals("38180-000", texto(R.id.editprofile_postalcode));
        App.atual.findViewById(R.id.verify_postalcode_button).performClick();
        // The lookup is asynchronous, so the test waits for the city. A code covering a whole city
        // hides neighborhood and street and shows uniquePostalCode.
        assertTrue(App.esperar(() -> texto(R.id.editprofile_city).equals("Araxá"), 5000));
        assertEquals("MG", texto(R.id.editprofile_state));
        assertEquals(View.GONE, App.atual.findViewById(R.id.editprofile_neighborhood).getVisibility());
        assertEquals(View.GONE, App.atual.findViewById(R.id.editprofile_street).getVisibility());
        assertEquals(View.VISIBLE, App.atual.findViewById(R.id.uniquePostalCode).getVisibility());

        digitar(R.id.editprofile_birthday, "31021990");
        // 1990 is not a leap year, so February 31 is lowered to 28.
        assertEquals("28/02/1990", texto(R.id.editprofile_birthday));
        App.atual.findViewById(R.id.button_confirm_update).performClick();
        // A successful update finishes the activity, shows the toast and copies the values into
        // the shared listener.
        assertTrue(App.esperar(() -> App.atual.isFinishing(), 5000));
        assertEquals("Alteração realizada com sucesso!", ShadowToast.getTextOfLatestToast());
        assertEquals("Araxá", BaseApplication.listener.address.city);
        assertEquals("28/02/1990", BaseApplication.listener.birthday);

        // the server keeps the edit: a new start reads it back
        BaseApplication.listener = new br.com.selvevel.smartradio.listener.Listener();
        // The listener is emptied before the restart, so these values can only come from the
        // server. The postal code is stored as digits only.
        App.iniciar(MainActivity.class, null);
        assertTrue(App.esperar(() -> BaseApplication.listener.logged, 5000));
        assertEquals("38180000", BaseApplication.listener.address.postalCode);

        App.iniciar(EditProfileActivity.class, null);
        // An empty name is refused: the error dialog shows the reason and the activity stays open.
        digitar(R.id.editprofile_name, "");
        App.atual.findViewById(R.id.button_confirm_update).performClick();
        // the loading dialog comes first: wait for the error dialog itself
        assertTrue(App.esperar(() -> ShadowDialog.getLatestDialog() != null
                && App.textos(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Erro na atualização"), 5000));
        assertEquals("Informe o nome", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(App.atual.isFinishing());
    }

    /**
     * The survey dialog opens on its own after MainActivity starts; this waits until the latest
     * dialog is a showing SurveyDialog and returns it.
     */
    static Dialog enquete() throws Exception {
        assertTrue(App.esperar(() -> ShadowDialog.getLatestDialog() instanceof SurveyDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void enqueteRespondidaOuDeixadaParaDepois() throws Exception {
        Dialog dialog = enquete();
        // App.textos gives the texts of the dialog's view tree in order, one per line.
        assertEquals("A Rádio Exemplo FM quer saber...\nQual ritmo você quer ouvir mais?\nSertanejo\nRock\nMPB\nResponder\nAgora não\n",
                App.textos(dialog.findViewById(R.id.text_view_survey_top).getRootView()));
        // Not now closes the dialog without sending an answer.
        dialog.findViewById(R.id.button_not_now).performClick();
        assertFalse(dialog.isShowing());

        // with one option, a button left visible past it sends none
        Survey uma = new Survey();
        // The survey has a single option, so the third radio button has no option behind it and
        // getSelectedOptionId gives 0.
        uma.surveyOptionsArray.add(new Survey.Option());
        SurveyDialog dialogo = new SurveyDialog(App.atual, uma, () -> { });
        ((RadioButton) dialogo.findViewById(R.id.radio_button_answer_3)).setChecked(true);
        assertEquals(0, dialogo.getSelectedOptionId());

        // The survey was not answered, so it opens again after a restart.
        App.iniciar(MainActivity.class, null);
        dialog = enquete();
        ((RadioButton) dialog.findViewById(R.id.radio_button_answer_2)).setChecked(true);
        // The second radio button carries option id 12, as the server's log line shows.
        dialog.findViewById(R.id.button_answer_survey).performClick();
        // dialog is reassigned, so the lambda needs this unchanging local.
        Dialog respondida = dialog;
        assertTrue(App.esperar(() -> !respondida.isShowing(), 5000));
        assertTrue(new String(Files.readAllBytes(Paths.get("target/servidor.log")), "UTF-8")
                .contains("survey answer: listener 1, survey 1, option 12"));

        // the stand-in kept the answer: no survey is open for this listener now
        HttpURLConnection conexao = (HttpURLConnection) new URL(App.base + "api/v1/surveys/open").openConnection();
        conexao.setRequestProperty("Authorization", "token-ouvinte-1");
        assertEquals("{\"data\":null}", new String(conexao.getInputStream().readAllBytes(), "UTF-8"));
    }
}
