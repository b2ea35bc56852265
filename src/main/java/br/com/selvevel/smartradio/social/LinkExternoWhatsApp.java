/*
 * Supplies the label, the icon name and a view intent for a WhatsApp chat link built from the
 * selected station's whatsApp value.
 */
package br.com.selvevel.smartradio.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import br.com.selvevel.smartradio.BaseApplication;
import br.com.selvevel.smartradio.LinkExterno;

public class LinkExternoWhatsApp extends LinkExterno {

    // Inicializador de instancia
    {
        texto = "WhatsApp";
        imagem = "social_whatsapp";
    }

    private static final String ANALYTICS_SOCIAL_WHATSAPP = "Social - WhatsApp";

    @Override
    public Intent getIntent(Context context) {

        // The value is appended unchanged after "wa.me/", so it must already be in the form that
        // the link expects.
        String url = String.format("https://wa.me/%s", BaseApplication.emissoraSelecionada.whatsApp);

        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
