/*
 * Downloads the station's content catalogue and shows it as a list whose items open PostsActivity.
 * onCreateView binds the views, then starts an asynchronous request; its callback turns the
 * response's data array into Content objects and hands them to the list adapter, or writes a
 * status message instead. The parsed list is static, so it is shared by every instance and is what
 * getContentWithId searches, and each successful load replaces it.
 */
package br.com.selvevel.smartradio.contents;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.selvevel.smartradio.BaseApplication;
import br.com.selvevel.smartradio.MainActivity;
import br.com.selvevel.smartradio.R;
import br.com.selvevel.smartradio.api.APIServiceBuilder;
import br.com.selvevel.smartradio.posts.PostsActivity;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContentsFragment extends Fragment {

    TextView textView;
    ListView  mListView;
    boolean shouldLoad = true;
    /**
     * Null until the first successful response; replaced, never appended to, on each load.
     */
    static List<Content> contentsList;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View rootView = inflater.inflate(R.layout.fragment_contents, container, false);
        configureViews(rootView);
        // Runs after configureViews because the request writes to textView at once.
        downloadContents();
        return rootView;
    }

    private void configureViews(View view){
        mListView = view.findViewById(R.id.content_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter array is built from contentsList in the same order, so the clicked
                // position indexes it directly.
                Content content = contentsList.get(position);
                openContent(content);
            }
        });
        textView = view.findViewById(R.id.content_status);
    }

    /**
     * Uses MainActivity.instance as context and copies the item's id, title, ad settings and
     * preroll values into the extras PostsActivity is started with.
     */
    private static void openContent(Content content){
        if(content == null) return;

        Intent intent = new Intent(MainActivity.instance, PostsActivity.class);
        intent.putExtra("id", content.getId());
        intent.putExtra("title", content.getName());
        intent.putExtra("nativeAdId", content.getNativeAdId());
        intent.putExtra("nativeAdInterval", content.getNativeAdInterval());
        intent.putExtra("podcastPreroll", content.getPodcastPreroll());
        intent.putExtra("videoPreroll", content.getVideoPreroll());
        MainActivity.instance.startActivity(intent);
    }

    private void downloadContents(){
        ContentService service = APIServiceBuilder.createService(ContentService.class);
        Call<JsonObject> request = service.getContents();
        textView.setText(String.format("Carregando %s...", BaseApplication.emissoraSelecionada.contentsTabName));
        request.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Retrofit leaves the body null for unsuccessful HTTP responses, which land here
                // as no content.
                if(response != null && response.body() != null){
                    // The data array is turned back into text so it can be parsed with org.json
                    // below.
                    String postsString = response.body().getAsJsonArray("data").toString();
                    createContents(postsString);
                    populateListView();
                    shouldLoad = false;
                }else{
                    textView.setText("Nenhum conteúdo disponível no momento");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                textView.setText(String.format("Erro ao carregar %s", BaseApplication.emissoraSelecionada.contentsTabName));
            }
        });
    }

    private void createContents(String data){
        // If the text is not a JSON array, the exception leaves this list empty and
        // populateListView shows the no-content message.
        contentsList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(data);

            for(int i = 0; i < array.length(); i++){

                JSONObject object = array.optJSONObject(i);

                Content content = new Content();
                content.setId(object.optString("id"));
                JSONObject attributes = object.optJSONObject("attributes");
                // Without an attributes object the entry keeps only its id.
                if(attributes != null){
                    content.setName(attributes.optString("name"));
                    content.setDescription(attributes.optString("description"));
                    content.setUrlPicture(attributes.optString("picture-url"));
                    content.setPodcastPreroll(attributes.optString("audio-preroll"));
                    content.setVideoPreroll(attributes.optString("video-preroll"));
                    content.setNativeAdId(attributes.optString("nativead-android"));
                    // A missing or non-numeric interval becomes 0.
                    content.setNativeAdInterval(attributes.optInt("nativead-interval", 0));
                }

                contentsList.add(content);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void populateListView(){
        // For example, a data array of length zero ends up here rather than showing an empty list.
        if(contentsList == null || contentsList.size() <= 0) {
            textView.setText("Nenhum conteúdo disponível no momento");
        }else{
            ContentsAdapter adapter = new ContentsAdapter(MainActivity.instance, contentsList.toArray(new Content[contentsList.size()]));
            mListView.setAdapter(adapter);
            // Clears the loading text once items are shown.
            textView.setText("");
        }
    }

    public static Content getContentWithId(String id){
        if(contentsList == null) return null;

        for(Content content : contentsList){
            // Linear scan; the first item whose id equals the argument wins, and null is returned
            // when nothing matches.
            if(content.getId().equals(id)){
                return content;
            }
        }
        return null;
    }

}
