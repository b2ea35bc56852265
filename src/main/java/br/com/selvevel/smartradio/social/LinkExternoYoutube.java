/*
 * Supplies the label, the icon name and a view intent that opens the selected station's YouTube
 * page in whichever app handles the web URL.
 */
package br.com.selvevel.smartradio.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import br.com.selvevel.smartradio.BaseApplication;
import br.com.selvevel.smartradio.LinkExterno;

public class LinkExternoYoutube extends LinkExterno {

    // Inicializador de instancia
    {
        texto = "YouTube";
        imagem = "social_youtube";
    }

    private static final String ANALYTICS_PERFIL_YOUTUBE = "Canal Youtube";

    @Override
    public Intent getIntent(Context context) {

        String url = String.format("https://youtube.com/%s", BaseApplication.emissoraSelecionada.youtubeUsername);

        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
