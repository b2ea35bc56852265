/*
 * Checks three Utilities behaviours under Robolectric without any server. The first is the input
 * masks that createMask attaches to an EditText. The second is how getListenerInfo fills the
 * shared BaseApplication.listener from a profile body shaped as data/id/attributes. The third is
 * the login alert that checkListenerLogin raises when no listener is signed in. Tests that read
 * BaseApplication.listener first put a new Listener in it, because the field is static.
 */
package br.com.selvevel.smartradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import br.com.selvevel.smartradio.listener.Listener;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OuvinteRegrasTest {

    /**
     * The mask is added as a TextWatcher before setText, so the whole typed string passes through
     * it at once. The returned text is what the mask left, with unfilled positions as spaces.
     */
    static String mascara(String tipo, String digitado) {
        EditText campo = new EditText(App.app());
        campo.addTextChangedListener(Utilities.createMask(campo, tipo));
        campo.setText(digitado);
        return campo.getText().toString();
    }

    @Test
    public void mascarasDeCpfDataECep() {
        // Digits beyond the eleven of a CPF are dropped: 12345678909123 keeps 12345678909.
        assertEquals("123.456.789-09", mascara("cpf", "12345678909123"));
        assertEquals("123.4  .   -  ", mascara("cpf", "1234"));
        // The year is read at run time because the date mask brings years into a range that
        // depends on the current year, as the next three assertions show.
        int ano = Calendar.getInstance().get(Calendar.YEAR);
        // April has 30 days, so the typed day 31 is lowered to 30.
        assertEquals("30/04/2000", mascara("date", "31042000"));
        // Month 13 becomes 12, and the future year 9999 is capped at the current year.
        assertEquals("31/12/" + ano, mascara("date", "31139999"));
        // Year 1000 is raised to the current year minus 100.
        assertEquals("01/01/" + (ano - 100), mascara("date", "01011000"));
        assertEquals("12/3 /    ", mascara("date", "123"));
        // Typed punctuation is ignored and the ninth digit is dropped, leaving 12345-678.
        assertEquals("12345-678", mascara("postalCode", "12.345-6789"));
        assertEquals("123  -   ", mascara("postalCode", "123"));
    }

    /**
     * When atributos is null the attributes key is left out entirely, giving {"data":{"id":"1"}}.
     */
    static void perfil(String atributos) {
        Utilities.getListenerInfo("{\"data\":{\"id\":\"1\"" + (atributos == null ? "" : ",\"attributes\":" + atributos) + "}}");
    }

    @Test
    public void getListenerInfoPreencheOOuvinte() {
        BaseApplication.listener = new Listener();
        // Without an attributes object the listener is not marked as logged.
        perfil(null);
        assertFalse(BaseApplication.listener.logged);

        // JSON nulls become empty strings, the gender code is turned into a label, and the nested
        // address object is read.
        perfil("{\"name\":\"Ana\",\"cpf\":null,\"gender\":\"male\",\"address\":{\"city\":\"Rio\",\"street\":null}}");
        assertTrue(BaseApplication.listener.logged);
        assertEquals("Ana", BaseApplication.listener.name);
        assertEquals("", BaseApplication.listener.cpf);
        assertEquals("Masculino", BaseApplication.listener.gender);
        assertEquals("Rio", BaseApplication.listener.address.city);
        assertEquals("", BaseApplication.listener.address.street);

        // A later body overwrites only the keys it carries: city stays "Rio" here, and a body
        // without gender leaves "Outro".
        perfil("{\"gender\":\"female\"}");
        assertEquals("Feminino", BaseApplication.listener.gender);
        assertEquals("Rio", BaseApplication.listener.address.city);
        perfil("{\"gender\":\"other\"}");
        assertEquals("Outro", BaseApplication.listener.gender);
        perfil("{\"name\":\"Bia\"}");
        assertEquals("Outro", BaseApplication.listener.gender);

        // A body that doesn't parse leaves the listener unchanged and throws nothing out to the
        // caller.
        Utilities.getListenerInfo("não é JSON");
        assertEquals("Bia", BaseApplication.listener.name);
    }

    @Test
    public void semOuvinteConectadoMostraOAlertaDeLogin() {
        BaseApplication.listener = new Listener();
        // Returns false and shows an alert; getLatestAlertDialog gives the last one shown.
        assertFalse(Utilities.checkListenerLogin(App.app()));
        assertEquals("Conecte-se para acessar esse recurso", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
