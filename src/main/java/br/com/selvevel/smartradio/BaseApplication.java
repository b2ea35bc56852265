package br.com.selvevel.smartradio;

import android.app.Application;

import br.com.selvevel.smartradio.listener.Listener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the stations loaded at start, the selected one and the listener's profile.
 */
public class BaseApplication extends Application {

    public static BaseApplication instancia;
    public static Emissora emissoraSelecionada;
    public static Listener listener = new Listener();
    public static List<Emissora> emissoras = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instancia = this;
        // NoarFragment builds intents from these names before MusicService exists.
        MusicService.definirNomesActions(this);
    }

    public static boolean multiplasEmissoras() {
        return emissoras.size() > 1;
    }
}
