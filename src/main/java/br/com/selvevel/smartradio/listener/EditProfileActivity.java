/*
 * Lets the signed-in listener edit their profile and address, then saves it to the server.
 * onCreate binds the views and input masks and picks up an optional close callback from the
 * intent. It then fills the form from the shared BaseApplication.listener record. A postal-code
 * button looks up the address and fills state, city, neighborhood and street, hiding the
 * neighborhood and street groups when the lookup leaves them empty. The confirm button sends the
 * form as JSON through ListenerService.edit with the stored user token. Only a successful reply
 * copies the form back into BaseApplication.listener, fires the callback and closes the screen;
 * otherwise the server's error titles are shown in a dialog.
 */
package br.com.selvevel.smartradio.listener;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import br.com.selvevel.smartradio.BaseApplication;
import br.com.selvevel.smartradio.R;
import br.com.selvevel.smartradio.Utilities;
import br.com.selvevel.smartradio.api.APIServiceBuilder;

import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EditProfileActivity extends AppCompatActivity {

    private EditText name;
    private EditText email;
    private EditText cpf;
    private EditText rg;
    private EditText phone;
    private EditText birthday;
    private Spinner gender;

    /**
     * The address group below is filled either from the stored profile in setViewTexts or from a
     * postal-code lookup in searchPostalCode.
     */
    private EditText postalCode;
    private EditText state;
    private EditText city;
    private EditText neighborhood;
    private EditText street;
    private EditText number;
    private EditText complement;
    /**
     * Shown in place of the neighborhood field when the postal code carries no neighborhood, both
     * after a lookup and when restoring a stored address.
     */
    private TextView uniquePostalCode;
    private LinearLayout address;
    /**
     * Lookup spinner. It is shown by the postal-code button and set INVISIBLE when the lookup
     * answers or fails. It is not the progress bar of the save dialog, which is a local in
     * updateListener.
     */
    private ProgressBar progressBar;

    /**
     * Static, so it is shared by every instance of this screen; it is called and then cleared on a
     * successful save, and cleared without being called when leaving via the home or back button.
     */
    private static EditDialogCloseListener listener;

    /**
     * Callback fired at most once, from onSuccessUpdate, just before the screen finishes after a
     * successful save.
     */
    interface EditDialogCloseListener {
        void onDialogClosed();
    }

    /**
     * configureView must run before setViewTexts, which writes into the views it binds.
     * BaseApplication.listener, its address and BaseApplication.emissoraSelecionada are
     * dereferenced without null checks, so they must be set before this screen opens.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        configureView();
        getExtras();
        setViewTexts();
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Writes the same static field as the "listener" extra. getExtras runs in onCreate, so an
     * intent carrying that key replaces a callback set here, and one without it keeps it.
     */
    public static void setListener(final EditDialogCloseListener listener) {
        EditProfileActivity.listener = listener;
    }

    /**
     * A missing bundle or a missing "listener" key leaves the current callback untouched. The
     * value under that key is read as a Serializable and cast to the callback interface.
     */
    private void getExtras() {
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("listener")) {
                EditProfileActivity.listener = (EditProfileActivity.EditDialogCloseListener) extras.getSerializable("listener");
            }
        }
    }

    /**
     * Shows a non-cancelable loading dialog, builds the request body and sends it asynchronously.
     * Both callbacks dismiss the dialog, so the form stays blocked until the server answers. The
     * body has the shape {"data":{"type":"listeners","attributes":{...,"address":{...}}}}.
     */
    private void updateListener() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EditProfileActivity.this);
        alertDialogBuilder.setView(R.layout.dialog_loading);
        alertDialogBuilder.setCancelable(false);
        final AlertDialog alertDialog = alertDialogBuilder.show();
        // The views are looked up after show(), because the dialog only creates its layout when it
        // is shown.
        final ProgressBar progressBar = alertDialog.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.primaryDark), PorterDuff.Mode.SRC_IN);
        final TextView textView = alertDialog.findViewById(R.id.textview);
        textView.setText("Atualizando...");
        // The token is read from default preferences under "userToken", with an empty string when
        // it was never stored.
        final ListenerService listenerService = APIServiceBuilder.createProfileService(ListenerService.class, PreferenceManager.getDefaultSharedPreferences(this).getString("userToken", ""));
        final JsonObject data = new JsonObject();
        data.addProperty("type", "listeners");
        final JsonObject attributes = new JsonObject();
        attributes.addProperty("name", name.getText().toString());
        attributes.addProperty("email", email.getText().toString());
        // Keeps digits only, so a masked value such as 111.222.333-44 is sent as 11122233344.
        attributes.addProperty("cpf", cpf.getText().toString().replaceAll("[^\\d]", ""));
        // Without the station's RG flag the "rg" key is left out of the body entirely, not sent
        // empty.
        if (BaseApplication.emissoraSelecionada.forcesListenerRG) {
            attributes.addProperty("rg", rg.getText().toString());
        }
        // Digits only here too, so (11) 98765-4321 is sent as 11987654321; the birthdate below
        // goes out as typed, in its masked form.
        attributes.addProperty("mobile-number", phone.getText().toString().replaceAll("[^\\d]", ""));
        attributes.addProperty("birthdate", birthday.getText().toString());
        // Spinner positions 0 to 2 map to the English values the API receives. Any other position,
        // such as -1 when nothing is selected, sends an empty string.
        switch (gender.getSelectedItemPosition()) {
            case 0:
                attributes.addProperty("gender", "male");
                break;
            case 1:
                attributes.addProperty("gender", "female");
                break;
            case 2:
                attributes.addProperty("gender", "other");
                break;
            default:
                attributes.addProperty("gender", "");
        }
        data.add("attributes", attributes);
        final JsonObject address = new JsonObject();
        address.addProperty("postal-code", postalCode.getText().toString().replaceAll("[^\\d]", ""));
        address.addProperty("state", state.getText().toString());
        address.addProperty("city", city.getText().toString());
        address.addProperty("neighborhood", neighborhood.getText().toString());
        address.addProperty("street", street.getText().toString());
        address.addProperty("number", number.getText().toString());
        address.addProperty("complement", complement.getText().toString());
        // The address is nested inside attributes, not beside it in data.
        attributes.add("address", address);
        final JsonObject updateListener = new JsonObject();
        updateListener.add("data", data);
        final Call<JsonObject> call = listenerService.edit(updateListener);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull final Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    updateProfile();
                    onSuccessUpdate();
                } else {
                    String message;
                    try {
                        // Expects an error body like {"errors":[{"title":"A"},{"title":"B"}]},
                        // which gives the message "A\nB". An unreadable body, or a missing
                        // "errors" or "title", falls to the generic message; an empty array gives
                        // an empty message.
                        final JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        final JSONArray errors = jsonObject.getJSONArray("errors");
                        message = "";
                        for (int i = 0; i < errors.length(); i++) {
                            final String error = errors.getJSONObject(i).getString("title");
                            if (i != 0) {
                                message += "\n";
                            }
                            message += error;
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        message = "Tente novamente mais tarde.";
                    }
                    showErrorDialog(message);
                }
                alertDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull final Call<JsonObject> call, @NonNull final Throwable t) {
                // Reached on network or conversion failures, where there is no server response to
                // read titles from.
                t.printStackTrace();
                showErrorDialog("Tente novamente mais tarde.");
                alertDialog.dismiss();
            }
        });
    }

    /**
     * The static callback is cleared after being called, so it fires once and is not carried over
     * to a later instance of this screen.
     */
    private void onSuccessUpdate() {
        Toast.makeText(EditProfileActivity.this, "Alteração realizada com sucesso!", Toast.LENGTH_SHORT).show();
        if (EditProfileActivity.listener != null) {
            EditProfileActivity.listener.onDialogClosed();
        }
        EditProfileActivity.listener = null;
        finish();
    }

    /**
     * The button colour is set after show(), because getButton only returns the button once the
     * dialog has been created.
     */
    private void showErrorDialog(final String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
        builder.setTitle("Erro na atualização");
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        final AlertDialog dialog = builder.show();
        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(ContextCompat.getColor(this, R.color.primaryDark));
    }

    /**
     * Stores the field text as displayed, with masks intact, unlike the request, which strips cpf,
     * phone and postal code to digits. Gender is kept as the Portuguese labels that setViewTexts
     * maps back to spinner positions.
     */
    private void updateProfile() {
        BaseApplication.listener.name = name.getText().toString();
        BaseApplication.listener.email = email.getText().toString();
        BaseApplication.listener.cpf = cpf.getText().toString();
        if (BaseApplication.emissoraSelecionada.forcesListenerRG) {
            BaseApplication.listener.rg = rg.getText().toString();
        }
        BaseApplication.listener.phone = phone.getText().toString();
        BaseApplication.listener.birthday = birthday.getText().toString();
        switch (gender.getSelectedItemPosition()) {
            case 0:
                BaseApplication.listener.gender = "Masculino";
                break;
            case 1:
                BaseApplication.listener.gender = "Feminino";
                break;
            case 2:
                BaseApplication.listener.gender = "Outro";
                break;
            default:
                BaseApplication.listener.gender = "";
        }
        BaseApplication.listener.address.postalCode = postalCode.getText().toString();
        BaseApplication.listener.address.state = state.getText().toString();
        BaseApplication.listener.address.city = city.getText().toString();
        BaseApplication.listener.address.neighborhood = neighborhood.getText().toString();
        BaseApplication.listener.address.street = street.getText().toString();
        BaseApplication.listener.address.number = number.getText().toString();
        BaseApplication.listener.address.complement = complement.getText().toString();
    }

    /**
     * The click listeners are attached before progressBar and the address fields are bound. This
     * works because they only read those fields when clicked, after onCreate has finished.
     */
    private void configureView() {
        name = findViewById(R.id.editprofile_name);
        email = findViewById(R.id.editprofile_email);
        cpf = findViewById(R.id.editprofile_cpf);
        // One variable is reused for the three TextWatcher masks: cpf, date and postal code.
        TextWatcher mask = Utilities.createMask(cpf, "cpf");
        cpf.addTextChangedListener(mask);
        rg = findViewById(R.id.editprofile_rg);
        // The RG row is only made visible here. Without the flag it keeps its layout visibility,
        // and its value is neither sent nor stored.
        if (BaseApplication.emissoraSelecionada.forcesListenerRG) {
            findViewById(R.id.linearlayout_rg).setVisibility(View.VISIBLE);
        }
        phone = findViewById(R.id.editprofile_phone);
        birthday = findViewById(R.id.editprofile_birthday);
        mask = Utilities.createMask(birthday, "date");
        birthday.addTextChangedListener(mask);
        gender = findViewById(R.id.editprofile_gender);

        postalCode = findViewById(R.id.editprofile_postalcode);
        mask = Utilities.createMask(postalCode, "postalCode");
        postalCode.addTextChangedListener(mask);
        findViewById(R.id.verify_postalcode_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Hides the keyboard so the filled-in address is visible when the lookup answers.
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(postalCode.getWindowToken(), 0);
                progressBar.setVisibility(View.VISIBLE);
                searchPostalCode();
            }
        });
        findViewById(R.id.button_confirm_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                updateListener();
            }
        });

        progressBar = findViewById(R.id.searching_postalcode);
        uniquePostalCode = findViewById(R.id.uniquePostalCode);
        address = findViewById(R.id.address);
        state = findViewById(R.id.editprofile_state);
        city = findViewById(R.id.editprofile_city);
        neighborhood = findViewById(R.id.editprofile_neighborhood);
        street = findViewById(R.id.editprofile_street);
        number = findViewById(R.id.editprofile_number);
        complement = findViewById(R.id.editprofile_complement);
    }

    /**
     * Builds a fresh Retrofit client on every lookup. The base URL comes from the
     * "postalCodeBaseUrl" preference, falling back to the postal_code_base_url string resource.
     */
    private void searchPostalCode() {
        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        final Retrofit.Builder builder = new Retrofit.Builder().baseUrl(PreferenceManager.getDefaultSharedPreferences(this).getString("postalCodeBaseUrl", getString(R.string.postal_code_base_url))).addConverterFactory(GsonConverterFactory.create());
        final PostalCodeService postalCodeService;

        httpClient.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(final Chain chain) throws IOException {
                final Request original = chain.request();

                // Rebuilds the request with the same method and body
                final Request.Builder requestBuilder = original.newBuilder()
                        .method(original.method(), original.body());

                final Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });
        // The OkHttp client with its interceptor must be attached before build(), or Retrofit
        // would use a default client.
        final Retrofit retrofit = builder.client(httpClient.build()).build();
        postalCodeService = retrofit.create(PostalCodeService.class);

        // The masked postal code is reduced to digits before being passed to the service.
        final Call<JsonObject> call = postalCodeService.getAddress(postalCode.getText().toString().replaceAll("[^\\d]", ""));
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull final Call<JsonObject> call, @NonNull final Response<JsonObject> response) {
                try {
                    // A non-successful response has a null body, so toString throws and the catch
                    // below reports it as an invalid postal code.
                    final JSONObject jsonObject = new JSONObject(response.body().toString());
                    // A response carrying an "erro" key is treated as an unknown postal code, and
                    // the form is left untouched.
                    if (!jsonObject.has("erro")) {
                        state.setText(jsonObject.optString("uf"));
                        city.setText(jsonObject.optString("localidade"));
                        // optString returns "" for a missing key, so an absent neighborhood and an
                        // empty one take the same branch.
                        if (!Utilities.isNullOrEmpty(jsonObject.optString("bairro"))) {
                            neighborhood.setText(jsonObject.optString("bairro"));
                            findViewById(R.id.textview_neighborhood).setVisibility(View.VISIBLE);
                            neighborhood.setVisibility(View.VISIBLE);
                            uniquePostalCode.setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.textview_neighborhood).setVisibility(View.GONE);
                            neighborhood.setVisibility(View.GONE);
                            // Clears the hidden field because updateListener and updateProfile
                            // read the text whatever its visibility. Without this, a neighborhood
                            // from an earlier lookup would be saved.
                            neighborhood.setText("");
                            uniquePostalCode.setVisibility(View.VISIBLE);
                        }
                        // A street in the response shows street, number and complement together.
                        // Without one, all three are hidden and cleared for the same reason as the
                        // neighborhood.
                        if (!Utilities.isNullOrEmpty(jsonObject.optString("logradouro"))) {
                            street.setText(jsonObject.optString("logradouro"));
                            findViewById(R.id.textview_street).setVisibility(View.VISIBLE);
                            street.setVisibility(View.VISIBLE);
                            findViewById(R.id.textview_number).setVisibility(View.VISIBLE);
                            number.setVisibility(View.VISIBLE);
                            findViewById(R.id.textview_complement).setVisibility(View.VISIBLE);
                            complement.setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.textview_street).setVisibility(View.GONE);
                            street.setVisibility(View.GONE);
                            street.setText("");
                            findViewById(R.id.textview_number).setVisibility(View.GONE);
                            number.setVisibility(View.GONE);
                            number.setText("");
                            findViewById(R.id.textview_complement).setVisibility(View.GONE);
                            complement.setVisibility(View.GONE);
                            complement.setText("");
                        }
                        // The address group is revealed only after a valid lookup; an invalid code
                        // leaves it as it was.
                        address.setVisibility(View.VISIBLE);
                    } else {
                        invalidPostalCode();
                    }
                } catch (final Exception e) {
                    invalidPostalCode();
                }
                // Reached after every parsed outcome, valid or not, so the spinner never stays
                // visible after a response.
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(@NonNull final Call<JsonObject> call, @NonNull final Throwable t) {
                Toast.makeText(getBaseContext(), "Ocorreu um erro, por favor tente novamente", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Used both for an "erro" response and for any parsing failure, which includes a response with
     * no body.
     */
    private void invalidPostalCode() {
        Toast.makeText(this, "CEP inválido", Toast.LENGTH_SHORT).show();
    }

    /**
     * A CPF or phone that is already stored is filled in and disabled. An empty one stays editable
     * and has its label turned black. The email field's next-focus target is redirected so the
     * focus chain skips the disabled fields.
     */
    private void setViewTexts() {
        name.setText(BaseApplication.listener.name);
        email.setText(BaseApplication.listener.email);
        if (Utilities.isNullOrEmpty(BaseApplication.listener.cpf)) {
            final TextView cpfTextView = findViewById(R.id.textview_cpf);
            if (cpfTextView != null) {
                cpfTextView.setTextColor(Color.BLACK);
            }
        } else {
            cpf.setText(BaseApplication.listener.cpf);
            cpf.setEnabled(false);
            // With cpf locked, email moves to rg when RG is required. Otherwise it moves to phone
            // if phone is still empty and editable, and to birthday if phone is locked too.
            if (BaseApplication.emissoraSelecionada.forcesListenerRG) {
                email.setNextFocusDownId(rg.getId());
            } else if (Utilities.isNullOrEmpty(BaseApplication.listener.phone)) {
                email.setNextFocusDownId(phone.getId());
            } else {
                email.setNextFocusDownId(birthday.getId());
            }
        }
        if (BaseApplication.emissoraSelecionada.forcesListenerRG) {
            rg.setText(BaseApplication.listener.rg);
        }
        if (Utilities.isNullOrEmpty(BaseApplication.listener.phone)) {
            final TextView phoneTextView = findViewById(R.id.textview_phone);
            if (phoneTextView != null) {
                phoneTextView.setTextColor(Color.BLACK);
            }
        } else {
            phone.setText(BaseApplication.listener.phone);
            phone.setEnabled(false);
            // With phone locked, rg jumps straight to birthday.
            if (BaseApplication.emissoraSelecionada.forcesListenerRG) {
                rg.setNextFocusDownId(birthday.getId());
            }
        }
        birthday.setText(BaseApplication.listener.birthday);
        // The gender must be non-null, since a switch on a null String throws
        // NullPointerException. An unrecognised label leaves the spinner on its default selection.
        switch (BaseApplication.listener.gender) {
            case "Masculino":
                gender.setSelection(0);
                break;
            case "Feminino":
                gender.setSelection(1);
                break;
            case "Outro":
                gender.setSelection(2);
                break;
        }
        // Without a stored postal code, no address field is filled and the address group keeps its
        // layout visibility until a lookup reveals it.
        if (!Utilities.isNullOrEmpty(BaseApplication.listener.address.postalCode)) {
            postalCode.setText(BaseApplication.listener.address.postalCode);
            address.setVisibility(View.VISIBLE);
            state.setText(BaseApplication.listener.address.state);
            city.setText(BaseApplication.listener.address.city);
            // Mirrors the lookup: with no neighborhood, its field is hidden and uniquePostalCode
            // is shown.
            if (!Utilities.isNullOrEmpty(BaseApplication.listener.address.neighborhood)) {
                neighborhood.setText(BaseApplication.listener.address.neighborhood);
            } else {
                findViewById(R.id.textview_neighborhood).setVisibility(View.GONE);
                neighborhood.setVisibility(View.GONE);
                uniquePostalCode.setVisibility(View.VISIBLE);
            }
            if (!Utilities.isNullOrEmpty(BaseApplication.listener.address.street)) {
                street.setText(BaseApplication.listener.address.street);
                number.setText(BaseApplication.listener.address.number);
                complement.setText(BaseApplication.listener.address.complement);
            } else {
                findViewById(R.id.textview_street).setVisibility(View.GONE);
                street.setVisibility(View.GONE);
                findViewById(R.id.textview_number).setVisibility(View.GONE);
                number.setVisibility(View.GONE);
                findViewById(R.id.textview_complement).setVisibility(View.GONE);
                complement.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Leaving through the home button clears the callback without calling it. The event is still
     * passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                EditProfileActivity.listener = null;
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving with back also discards the callback without calling it, so only a successful save
     * ever fires it.
     */
    @Override
    public void onBackPressed() {
        EditProfileActivity.listener = null;
        super.onBackPressed();
    }
}
