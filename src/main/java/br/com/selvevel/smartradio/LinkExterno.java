package br.com.selvevel.smartradio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A link out of the app: its text, the name of its icon's drawable and the intent it starts.
 */
public abstract class LinkExterno {
    public String texto;
    public String imagem;

    public abstract Intent getIntent(Context contexto);

    public void executar(Activity activity) {
        activity.startActivity(getIntent(activity));
    }
}
