/*
 * Builds the view intent for the selected station's Facebook page. It prefers the Facebook app
 * when that package is installed and otherwise opens the web profile, while the label and icon
 * name come from the instance initializer.
 */
package br.com.selvevel.smartradio.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import br.com.selvevel.smartradio.BaseApplication;
import br.com.selvevel.smartradio.LinkExterno;

import java.util.HashMap;
import java.util.Map;

public class LinkExternoFacebook extends LinkExterno {

    // Inicializador de instancia
    {
        texto = "Facebook";
        imagem = "social_facebook";
    }

    private static final String ANALYTICS_PERFIL_FACEBOOK = "Perfil Facebook";

    @Override
    public Intent getIntent(Context context) {

        Map<String, String> valores = new HashMap<>();

        Intent result;
        String urlApp = String.format("fb://page/%s", BaseApplication.emissoraSelecionada.facebookId);
        String urlWeb = String.format("https://facebook.com/%s", BaseApplication.emissoraSelecionada.facebookUsername);

        try {
            // getPackageInfo throws when the package is absent, so any exception selects the web
            // URL built from the username instead of the app URL built from the page id.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            result = new Intent(Intent.ACTION_VIEW, Uri.parse(urlApp));
            valores.put("Meio", "app");
        } catch (Exception e) {
            result = new Intent(Intent.ACTION_VIEW, Uri.parse(urlWeb));
            valores.put("Meio", "web");
        }

        return result;
    }
}
