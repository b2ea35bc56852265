/*
 * Contact-list entry that, when run, opens an e-mail draft to the selected station's contact
 * address with a fixed subject.
 */
package br.com.selvevel.smartradio.contato;

import android.content.Context;
import android.content.Intent;

import br.com.selvevel.smartradio.BaseApplication;
import br.com.selvevel.smartradio.LinkExterno;
import br.com.selvevel.smartradio.Utilities;

public class LinkExternoEmail extends LinkExterno {
    private static final String ANALYTICS_CONTATO_EMAIL = "Contato E-mail";

    public LinkExternoEmail()
    {
        texto = "Envie um e-mail";
        imagem = "contato_email";
    }

    @Override
    public Intent getIntent(Context contexto)
    {
        // Reads contactEmail when the intent is built, so it follows the station selected at tap
        // time; the body is empty.
        return Utilities.getEmailIntent(BaseApplication.emissoraSelecionada.contactEmail, "Contato via Aplicativo", "");
    }
}
