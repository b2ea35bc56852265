/*
 * Supplies the label, the icon name and a view intent for the selected station's Google+ page,
 * formed by appending its googlePlusId to the site address.
 */
package br.com.selvevel.smartradio.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import br.com.selvevel.smartradio.BaseApplication;
import br.com.selvevel.smartradio.LinkExterno;

public class LinkExternoGooglePlus extends LinkExterno {

    // Inicializador de instancia
    {
        texto = "Google+";
        imagem = "social_googleplus";
    }

    private static final String ANALYTICS_PERFIL_GOOGLEPLUS = "Perfil Google+";

    @Override
    public Intent getIntent(Context context) {

        String url = String.format("https://plus.google.com/%s", BaseApplication.emissoraSelecionada.googlePlusId);
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
