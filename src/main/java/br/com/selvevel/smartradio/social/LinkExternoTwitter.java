/*
 * Supplies the label, the icon name and a view intent that opens the selected station's Twitter
 * profile in whichever app handles the web URL.
 */
package br.com.selvevel.smartradio.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import br.com.selvevel.smartradio.BaseApplication;
import br.com.selvevel.smartradio.LinkExterno;

public class LinkExternoTwitter extends LinkExterno {

    // Inicializador de instancia
    {
        texto = "Twitter";
        imagem = "social_twitter";
    }

    private static final String ANALYTICS_PERFIL_TWITTER = "Perfil Twitter";

    @Override
    public Intent getIntent(Context context) {

        String url = String.format("https://twitter.com/%s", BaseApplication.emissoraSelecionada.twitterUsername);

        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
