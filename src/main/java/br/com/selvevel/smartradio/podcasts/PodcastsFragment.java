/*
 * Lists podcasts fetched from the API and opens one in a Custom Tab when tapped. onCreateView
 * wires the views, then starts an asynchronous Retrofit call. On a response, the "data" array is
 * turned back into a string and parsed with org.json into Podcast objects held in the static
 * podcastList. That list then fills a PodcastsAdapter. The status text reports loading, empty and
 * error states.
 */
package br.com.selvevel.smartradio.podcasts;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.selvevel.smartradio.MainActivity;
import br.com.selvevel.smartradio.R;
import br.com.selvevel.smartradio.api.APIServiceBuilder;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PodcastsFragment extends Fragment {

    ListView mListView;
    TextView textView;
    /**
     * Static, so it is shared by every instance. It is replaced on each response that has a body,
     * and the click handler reads it by row position.
     */
    static List<Podcast> podcastList;
    boolean shouldLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contents, container, false);

        // The views must exist before downloadPodcasts, which writes to textView at once.
        configureViews(rootView);

        downloadPodcasts();

        return rootView;
    }

    private void configureViews(View rootView) {
        mListView = rootView.findViewById(R.id.content_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match podcastList because populateListView builds the adapter array
                // from it in order.
                openPodcast(podcastList.get(position));
            }
        });

        textView = rootView.findViewById(R.id.content_status);
    }

    private void openPodcast(Podcast podcast) {
        if (podcast == null){
            return;
        }

        String url = "https://podcasts.example" + podcast.getUrlOpenPodcast();

        Uri uri = Uri.parse(url);

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(null);
        int color = ContextCompat.getColor(getActivity(), R.color.primary);
        builder.setToolbarColor(color);
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(getActivity(), uri);
    }

    private void downloadPodcasts() {
        PodcastService apiService = APIServiceBuilder.createService(PodcastService.class);
        Call<JsonObject> call = apiService.getPodcasts();
        textView.setText("Carregando podcasts...");

        // Retrofit on Android delivers these callbacks on the main thread, so they can touch the
        // views directly.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Retrofit gives a null body for non-2xx responses, and those show the empty
                // message.
                if(response == null || response.body() == null) {
                    textView.setText("Nenhum podcast disponível no momento");
                    return;
                }

                String dataString = response.body().getAsJsonArray("data").toString();
                createPodcasts(dataString);
                populateListView();
                shouldLoad = false;
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                textView.setText("Erro ao carregar podcasts");
            }
        });
    }

    /**
     * The list is replaced before parsing. If a JSONException is thrown, the list keeps the
     * podcasts added before it, or stays empty if the array itself is invalid. An element without
     * "attributes" is still added as an empty Podcast, so list indexes match array indexes.
     * optString returns an empty string for any missing key.
     */
    private void createPodcasts(String dataString) {
        podcastList = new ArrayList<Podcast>();

        try {
            JSONArray array = new JSONArray(dataString);

            for (int i = 0; i < array.length(); i++) {
                JSONObject podcastJson = array.optJSONObject(i);
                Podcast podcast = new Podcast();

                JSONObject attributes = podcastJson.optJSONObject("attributes");

                if(attributes != null) {
                    podcast.setName(attributes.optString("name"));
                    podcast.setDescription(attributes.optString("description"));
                    podcast.setUrlPicture(attributes.optString("horizontal-image-url"));
                    podcast.setUrlOpenPodcast(attributes.optString("podcast-url"));
                }

                podcastList.add(podcast);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void populateListView() {
        // A null or empty list shows the empty message and leaves the current adapter untouched.
        if (podcastList == null || podcastList.size() <= 0) {
            textView.setText("Nenhum podcast disponível no momento");
            return;
        }

        PodcastsAdapter adapter = new PodcastsAdapter(MainActivity.instance, podcastList.toArray( new Podcast[podcastList.size()] ));
        mListView.setAdapter(adapter);

        // The status text is cleared only after the list has been filled.
        textView.setText("");
    }

}
