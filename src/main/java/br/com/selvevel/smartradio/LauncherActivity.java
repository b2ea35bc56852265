/*
 * Loads the stations before anything else: it checks the network, requests the list
 * asynchronously, and rebuilds BaseApplication.emissoras from the "data" array. With one station
 * it selects it at once; with several it shows a picker that cannot be dismissed.
 * selecionarEmissora sets BaseApplication.emissoraSelecionada, which MainActivity needs, and
 * replaces this activity with MainActivity. Communication failures and bad server replies end in
 * Utilities' error dialogs.
 */
package br.com.selvevel.smartradio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.selvevel.smartradio.api.APIServiceBuilder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the stations from the server. With one it is selected; with several the user picks one.
 * Then MainActivity starts.
 */
public class LauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no network no request is sent; the activity stays open behind the dialog and never
        // sets a content view.
        if (!Utilities.isNetworkAvailable(this)) {
            Utilities.mostrarAlertDialogErroComunicacao(this);
            return;
        }

        Call<JsonObject> call = APIServiceBuilder.createService(EmissoraService.class).getEmissoras();
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // An error status or an empty body counts as a server error; onFailure covers
                // requests that got no response at all.
                if (!response.isSuccessful() || response.body() == null) {
                    Utilities.mostrarAlertDialogErroNoServidor(LauncherActivity.this);
                    return;
                }
                try {
                    carregarEmissoras(response.body().getAsJsonArray("data"));
                } catch (JSONException | RuntimeException e) {
                    Utilities.mostrarAlertDialogErroNoServidor(LauncherActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Utilities.mostrarAlertDialogErroComunicacao(LauncherActivity.this);
            }
        });
    }

    private void carregarEmissoras(JsonArray data) throws JSONException {
        // The Gson array is turned back into text because Emissora reads org.json objects.
        JSONArray array = new JSONArray(data.toString());
        // Cleared first so that loading again does not append duplicates.
        BaseApplication.emissoras.clear();
        for (int i = 0; i < array.length(); i++) {
            BaseApplication.emissoras.add(new Emissora(array.getJSONObject(i)));
        }

        // An empty list leaves nothing to select, so it is reported as a server error.
        if (BaseApplication.emissoras.isEmpty()) {
            Utilities.mostrarAlertDialogErroNoServidor(this);
        } else if (!BaseApplication.multiplasEmissoras()) {
            selecionarEmissora(0);
        } else {
            // The names keep the list's order, so the picker's which index maps straight to
            // BaseApplication.emissoras.
            String[] nomes = new String[BaseApplication.emissoras.size()];
            for (int i = 0; i < nomes.length; i++) {
                nomes[i] = BaseApplication.emissoras.get(i).name;
            }
            new AlertDialog.Builder(this)
                    .setTitle("Escolha a emissora")
                    .setCancelable(false)
                    .setItems(nomes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selecionarEmissora(which);
                        }
                    })
                    .show();
        }
    }

    /**
     * finish removes the launcher, so Back from MainActivity does not return to the loading
     * screen.
     */
    private void selecionarEmissora(int posicao) {
        BaseApplication.emissoraSelecionada = BaseApplication.emissoras.get(posicao);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
