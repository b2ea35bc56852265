package br.com.selvevel.smartradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.squareup.picasso.Picasso;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.selvevel.smartradio.listener.Listener;
import br.com.selvevel.smartradio.posts.PostDetailActivity;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Test helper: runs the app under Robolectric as Android would. It starts the stand-in server,
 * points the settings at it, starts LauncherActivity, follows the activities it starts, hands the
 * intents sent to MusicService to that service and runs the main looper while answers come in.
 */
public class App {
    public static Process servidor;
    /** The stand-in server's base URL, once started. */
    public static String base;
    public static ServiceController<MusicService> servico;
    public static Activity atual;
    public static ActivityController<? extends Activity> controller;
    private static int startId;
    /** The app's AsyncTasks that have not yet handed on their result. */
    private static final AtomicInteger tarefas = new AtomicInteger();

    /** Starts stubs/server/server.js on a free port and returns its base URL. */
    public static String iniciarServidor() throws Exception {
        int porta;
        try (ServerSocket socket = new ServerSocket(0)) {
            porta = socket.getLocalPort();
        }
        servidor = new ProcessBuilder("node", "stubs/server/server.js", String.valueOf(porta))
                .redirectErrorStream(true).redirectOutput(new File("target/servidor.log")).start();
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", porta)) {
                base = "http://127.0.0.1:" + porta + "/";
                return base;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("stand-in server did not start");
    }

    /** Clears what a previous run left in the app's static state, and points it at the server. */
    public static void configurar(String baseUrl, String userToken) throws Exception {
        // Retrofit picks its platform once, by the VM's name: on Android it calls back on the main
        // thread, as the app expects.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new retrofit2.Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
        BaseApplication.emissoraSelecionada = null;
        BaseApplication.emissoras.clear();
        BaseApplication.listener = new Listener();
        Metadados.emptyFields();
        if (PostDetailActivity.podcastPlayer != null) PostDetailActivity.podcastPlayer.stop();
        PostDetailActivity.podcastId = null;
        java.lang.reflect.Field campo = MusicService.class.getDeclaredField("state");
        campo.setAccessible(true);
        campo.set(null, MusicService.State.Stopped);
        campo = MusicService.class.getDeclaredField("mNotification");
        campo.setAccessible(true);
        campo.set(null, null);
        // Robolectric ends the loopers of a finished test, Picasso's dispatcher's among them; and
        // the screens of a finished test must no longer receive the service's broadcasts
        for (Class<?> classe : new Class<?>[]{com.squareup.picasso.Picasso.class, LocalBroadcastManager.class}) {
            campo = classe.getDeclaredField(classe == LocalBroadcastManager.class ? "mInstance" : "singleton");
            campo.setAccessible(true);
            campo.set(null, null);
        }
        servico = null;
        // AsyncTasks run one after another, as AsyncTask.execute runs them, and are counted until done
        ShadowPausedAsyncTask.overrideExecutor(tarefa -> {
            tarefas.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    tarefa.run();
                } finally {
                    tarefas.decrementAndGet();
                }
            });
        });
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("apiBaseUrl", baseUrl)
                .putString("postalCodeBaseUrl", baseUrl)
                .putString("userToken", userToken)
                .commit();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Activity iniciar() {
        return iniciar(LauncherActivity.class, null);
    }

    public static Activity iniciar(Class<? extends Activity> classe, Intent intent) {
        controller = Robolectric.buildActivity(classe, intent).setup();
        atual = controller.get();
        return atual;
    }

    /** Opens MainActivity on a station with these JSON attributes, as if the launcher chose it. */
    public static MainActivity abrirMain(String atributos) throws Exception {
        BaseApplication.emissoraSelecionada = new Emissora(new org.json.JSONObject("{\"id\":\"1\",\"attributes\":" + atributos + "}"));
        BaseApplication.emissoras.add(BaseApplication.emissoraSelecionada);
        return (MainActivity) iniciar(MainActivity.class, null);
    }

    /**
     * Runs the main looper as time passes and hands on the started services and activities until the condition
     * holds or the time runs out; returns whether it held.
     */
    public static boolean esperar(BooleanSupplier condicao, long millis) throws InterruptedException {
        long fim = System.currentTimeMillis() + millis;
        long antes = System.currentTimeMillis();
        while (true) {
            // Android's clock follows the real one, so delayed messages come when they are due
            long agora = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(agora - antes));
            antes = agora;
            entregarServicos();
            seguirActivity();
            if (condicao.getAsBoolean()) return true;
            if (System.currentTimeMillis() > fim) return false;
            Thread.sleep(20);
        }
    }

    public static void rodar(long millis) throws InterruptedException {
        esperar(() -> false, millis);
    }

    /** As Android does, a service that stopped itself is destroyed, and created for a new start. */
    private static void entregarServicos() {
        Intent intent;
        do {
            if (servico != null && shadowOf(servico.get()).isStoppedBySelf()) {
                servico.destroy();
                servico = null;
            }
            intent = shadowOf(app()).getNextStartedService();
            if (intent == null) return;
            if (servico == null) {
                servico = Robolectric.buildService(MusicService.class, intent).create();
            }
            servico.get().onStartCommand(intent, 0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        } while (true);
    }

    /** A launcher that finished after starting MainActivity is followed to it. */
    private static void seguirActivity() {
        if (atual == null || !atual.isFinishing()) return;
        Intent intent = shadowOf(atual).getNextStartedActivity();
        if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
            iniciar(MainActivity.class, intent);
        }
    }

    public static void parar() throws Exception {
        if (servico != null) {
            Utilities.iniciarServico(app(), new Intent(MusicService.actionStop));
            entregarServicos();
        }
        if (servidor != null) servidor.destroy();
        servidor = null;
        terminarChamadas();
    }

    /**
     * The app's calls that are still going when a test ends would hand their callbacks to the main
     * looper during a later test. With the server gone they end here, and their callbacks run in this
     * test; then this test's Picasso stops, so that no image it loads reaches a later test.
     */
    private static void terminarChamadas() throws Exception {
        // OkHttp gives up on a step of a call after 10 s
        long fim = System.currentTimeMillis() + 30000;
        do {
            if (System.currentTimeMillis() > fim) throw new IllegalStateException("the app's calls did not end");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (tarefas.get() > 0 || chamadaOkHttp() || !shadowOf(Looper.getMainLooper()).isIdle());
        java.lang.reflect.Field campo = Picasso.class.getDeclaredField("singleton");
        campo.setAccessible(true);
        Picasso picasso = (Picasso) campo.get(null);
        if (picasso == null) return;
        campo.set(null, null);
        picasso.shutdown();
        // its dispatcher thread may be handing on a last batch: it ends once that is done
        for (Thread fio : Thread.getAllStackTraces().keySet()) {
            if (!fio.getName().equals("Picasso-Dispatcher")) continue;
            fio.join(10000);
            if (fio.isAlive()) throw new IllegalStateException("Picasso did not stop");
        }
    }

    /**
     * Each of the app's calls has an OkHttp client of its own, whose new thread runs the call and
     * hands on its callback before it first waits for work in getTask.
     */
    private static boolean chamadaOkHttp() {
        for (Map.Entry<Thread, StackTraceElement[]> fio : Thread.getAllStackTraces().entrySet()) {
            String nome = fio.getKey().getName();
            if (nome.startsWith("OkHttp ") && !nome.equals("OkHttp ConnectionPool")
                    && Arrays.stream(fio.getValue()).noneMatch(linha -> linha.getMethodName().equals("getTask"))) {
                return true;
            }
        }
        return false;
    }

    /** The texts shown on the screen, one per line. */
    public static String textos(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder texto = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texto.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texto.append(textos(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texto.toString();
    }
}
