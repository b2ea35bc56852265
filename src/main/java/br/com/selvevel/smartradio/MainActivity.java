/*
 * Shows the selected station's tabs and, on creation, starts up to three independent requests: the
 * preroll from the monetization service, plus the listener profile and the open survey when a user
 * token is stored. It needs BaseApplication.emissoraSelecionada and returns to the launcher when
 * that is null. The options menu shares the now-playing text from Metadados, opens profile editing
 * behind the login check, or opens the about screen. Preroll and survey replies that arrive while
 * the activity is finishing are dropped, because both would open dialogs on it.
 */
package br.com.selvevel.smartradio;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.selvevel.smartradio.api.APIServiceBuilder;
import br.com.selvevel.smartradio.contato.ContatoFragment;
import br.com.selvevel.smartradio.contents.ContentsFragment;
import br.com.selvevel.smartradio.listener.EditProfileActivity;
import br.com.selvevel.smartradio.listener.ListenerService;
import br.com.selvevel.smartradio.news.ListViewFragment;
import br.com.selvevel.smartradio.podcasts.PodcastsFragment;
import br.com.selvevel.smartradio.promotions.PromotionsFragment;
import br.com.selvevel.smartradio.social.SocialFragment;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The station's tabs, the live radio first. With a stored token it reads the listener's profile
 * and the open survey.
 */
public class MainActivity extends AppCompatActivity implements SurveyDialog.SurveyListener {

    /**
     * Set to the most recently created instance, even one that finishes at once for lack of a
     * station.
     */
    public static MainActivity instance;

    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        // The title, the tab names and the preroll all read the selected station, so without one
        // the launcher is reloaded and this activity ends before any content view is set.
        if (BaseApplication.emissoraSelecionada == null) {
            Utilities.reloadLauncherActivity(this);
            finish();
            return;
        }

        getSupportActionBar().setTitle(BaseApplication.emissoraSelecionada.name);
        setContentView(R.layout.activity_main);

        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(new Abas());

        // An empty default means no login. The preroll is still requested, with an empty token;
        // the profile and survey requests are skipped.
        String userToken = PreferenceManager.getDefaultSharedPreferences(this).getString("userToken", "");
        carregarPreroll(userToken);
        if (!userToken.isEmpty()) {
            carregarOuvinte(userToken);
            carregarEnquete(userToken);
        }
    }

    /**
     * Seven tabs, whose titles must stay in the same order as the getItem switch. getCount comes
     * from titulos, so an added title without its own case would open ContatoFragment. The second
     * title is the station's contentsTabName, which may be null.
     */
    private class Abas extends FragmentStatePagerAdapter {
        final String[] titulos = {"No Ar", BaseApplication.emissoraSelecionada.contentsTabName,
                "Podcasts", "Promoções", "Notícias", "Social", "Contato"};

        Abas() {
            // With this behavior only the visible tab reaches the resumed state; the other tabs
            // stop at started.
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: return new NoarFragment();
                case 1: return new ContentsFragment();
                case 2: return new PodcastsFragment();
                case 3: return new PromotionsFragment();
                case 4: return new ListViewFragment();
                case 5: return new SocialFragment();
                // Position 6, the "Contato" tab, lands here.
                default: return new ContatoFragment();
            }
        }

        @Override
        public int getCount() {
            return titulos.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titulos[position];
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.share) {
            compartilhar();
        } else if (id == R.id.perfil) {
            // Profile editing opens only when Utilities.checkListenerLogin returns true.
            if (Utilities.checkListenerLogin(this)) {
                startActivity(new Intent(this, EditProfileActivity.class));
            }
        } else if (id == R.id.sobre) {
            startActivity(new Intent(this, SobreActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the message from the current Metadados values, which are empty strings rather than
     * null while nothing is known.
     */
    private void compartilhar() {
        SharingMessageBuilder builder = new SharingMessageBuilder();
        builder.setArtista(Metadados.artista);
        builder.setMusica(Metadados.musica);
        builder.setPrograma(Metadados.programa);
        builder.setLocutor(Metadados.locutor);
        builder.setNomeEmissora(BaseApplication.emissoraSelecionada.name);
        builder.setWebsiteEmissora(BaseApplication.emissoraSelecionada.website);

        Intent intent = Utilities.getIntentCompartilhamento(builder.generalMessage(),
                BaseApplication.emissoraSelecionada.name);
        startActivity(Intent.createChooser(intent, "Compartilhar usando"));
    }

    /**
     * The preroll's id, image and URL come from the monetization service, as NoarFragment reads
     * the banner. The dialog shows itself once the image has loaded.
     */
    private void carregarPreroll(String userToken) {
        // The flag lives on the shared Emissora, so once the preroll has appeared a new
        // MainActivity for the same station sends no request.
        if (BaseApplication.emissoraSelecionada.prerollAppeared) return;

        MonetizationService service = APIServiceBuilder.createService(MonetizationService.class);
        service.getMonetization("preroll", userToken).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Skipping a finishing activity keeps a dialog from being attached to a window
                // that is going away.
                if (!response.isSuccessful() || response.body() == null || isFinishing()) return;
                // Both getJSONObject calls run before any assignment, so a missing "data" or
                // "attributes" leaves the station's preroll fields untouched.
                try {
                    JSONObject preroll = new JSONObject(response.body().toString()).getJSONObject("data");
                    JSONObject attributes = preroll.getJSONObject("attributes");
                    BaseApplication.emissoraSelecionada.prerollId = preroll.optString("id");
                    // optString yields an empty string for a missing image, and the check below
                    // treats that as no preroll.
                    BaseApplication.emissoraSelecionada.prerollImage = attributes.optString("image");
                    BaseApplication.emissoraSelecionada.prerollUrl = attributes.optString("url");
                } catch (Exception e) {
                    return;
                }
                if (!Utilities.isNullOrEmpty(BaseApplication.emissoraSelecionada.prerollImage)) {
                    // The dialog is created and left alone; per carregarPreroll's comment, it
                    // shows itself once the image has loaded.
                    new PrerollDialog(MainActivity.this, null);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });
    }

    private void carregarOuvinte(String userToken) {
        APIServiceBuilder.createProfileService(ListenerService.class, userToken).getProfile()
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // Only a successful reply with a body is passed on, as its JSON text;
                            // errors and failures go no further.
                            Utilities.getListenerInfo(response.body().toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                    }
                });
    }

    private void carregarEnquete(String userToken) {
        APIServiceBuilder.createProfileService(SurveyService.class, userToken).getOpenSurvey()
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Survey.fromJson gives null for {"data": null}, so an empty reply opens
                        // no dialog.
                        if (!response.isSuccessful() || response.body() == null || isFinishing()) return;
                        Survey survey = Survey.fromJson(response.body());
                        if (survey != null) {
                            // This activity is both the dialog's context and its SurveyListener.
                            new SurveyDialog(MainActivity.this, survey, MainActivity.this).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                    }
                });
    }

    @Override
    public void onSurveyDismissed() {
    }
}
