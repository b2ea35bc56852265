/*
 * Contact-list entry that opens the selected station's website through an ACTION_VIEW intent built
 * from the URI Utilities.getUriFromString returns for that address.
 */
package br.com.selvevel.smartradio.contato;

import android.content.Context;
import android.content.Intent;

import br.com.selvevel.smartradio.BaseApplication;
import br.com.selvevel.smartradio.LinkExterno;
import br.com.selvevel.smartradio.Utilities;

public class LinkExternoWebsite extends LinkExterno {
    private static final String ANALYTICS_CONTATO_WEBSITE = "Website Emissora";

    public LinkExternoWebsite()
    {
        texto = "Acesse nosso site";
        imagem = "contato_website";
    }

    @Override
    public Intent getIntent(Context contexto)
    {
        // The address is read at tap time, not when the entry is created.
        return new Intent(Intent.ACTION_VIEW, Utilities.getUriFromString(BaseApplication.emissoraSelecionada.website));
    }
}
