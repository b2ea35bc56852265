/*
 * Starts the Node server and the app, lets them run for a while, prints the visible texts of the
 * screen and of any dialog shown, and saves the screen as a PNG. The user token and the running
 * time come from the system properties userToken and segundos.
 */
package br.com.selvevel.smartradio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README), not a test: starts the stand-in server and the app, lets it run
 * while the answers come in, prints the texts on the screen and writes target/tela.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        // Unlike the tests, it logs in by default with the token given in the userToken property.
        App.configurar(App.iniciarServidor(), System.getProperty("userToken", "token-ouvinte-1"));
        try {
            App.iniciar();
            App.esperar(() -> App.atual instanceof MainActivity, 10000);
            // Runs for the number of seconds in the segundos property, 8 when it is not set.
            App.rodar(Long.getLong("segundos", 8) * 1000);

            View tela = App.atual.getWindow().getDecorView();
            // Lays the window out at 480×800, the bitmap's size, so that drawing has bounds to
            // fill.
            tela.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            tela.layout(0, 0, 480, 800);
            System.out.println("=== " + App.atual.getClass().getSimpleName() + " (MusicService: " + MusicService.getState() + ")");
            System.out.print(App.textos(tela));
            android.app.Dialog dialogo = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // A dialog, such as the station chooser, is printed only while it is showing.
            if (dialogo != null && dialogo.isShowing()) {
                System.out.println("=== " + dialogo.getClass().getSimpleName());
                System.out.print(App.textos(dialogo.getWindow().getDecorView()));
            }

            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            // The NATIVE graphics mode makes this draw real pixels into the bitmap.
            tela.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/tela.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== target/tela.png");
        } finally {
            // The server process is killed even when a step fails.
            App.parar();
        }
    }
}
