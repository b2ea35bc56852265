/*
 * A social link whose label and image name are set in an instance initializer, and whose intent
 * opens snapchat.com/add/ followed by the selected station's Snapchat username, in whatever app
 * handles ACTION_VIEW.
 */
package br.com.selvevel.smartradio.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import br.com.selvevel.smartradio.BaseApplication;
import br.com.selvevel.smartradio.LinkExterno;

public class ExternalLinkSnapchat extends LinkExterno {

    // Inicializador de instancia
    {
        texto = "Snapchat";
        imagem = "social_snapchat";
    }

    @Override
    public Intent getIntent(Context context) {

        // Read when getIntent runs, so the station selected at that moment decides the page.
        String url = String.format("https://snapchat.com/add/%s", BaseApplication.emissoraSelecionada.snapchatUsername);

        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
