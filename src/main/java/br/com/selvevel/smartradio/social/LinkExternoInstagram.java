/*
 * Supplies the label, the icon name and a view intent that opens the selected station's Instagram
 * profile in whichever app handles the web URL.
 */
package br.com.selvevel.smartradio.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import br.com.selvevel.smartradio.BaseApplication;
import br.com.selvevel.smartradio.LinkExterno;

public class LinkExternoInstagram extends LinkExterno {

    // Inicializador de instancia
    {
        texto = "Instagram";
        imagem = "social_instagram";
    }

    private static final String ANALYTICS_PERFIL_INSTAGRAM = "Perfil Instagram";

    @Override
    public Intent getIntent(Context context) {

        String url = String.format("https://instagram.com/%s", BaseApplication.emissoraSelecionada.instagramUsername);

        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
