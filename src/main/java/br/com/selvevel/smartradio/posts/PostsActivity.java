/*
 * Lists the posts of one content section, fetched page by page from PostService, and opens
 * PostDetailActivity for a tapped post. Each response's "next" link gives the offset of the
 * following page. Scrolling to the last row while a page is pending requests that page, and its
 * posts are appended to the same postsList the PostAdapter shows. When a native ad id is given,
 * null entries are inserted into postsList at ad positions, and the preroll urls received with
 * this screen are passed to every detail screen.
 */
package br.com.selvevel.smartradio.posts;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import br.com.selvevel.smartradio.BaseApplication;
import br.com.selvevel.smartradio.R;
import br.com.selvevel.smartradio.Utilities;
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

public class PostsActivity extends AppCompatActivity {

    String contentId;
    String contentTitle;
    /**
     * null before the first response, so the first request asks for the first page; "" after a
     * page without a "next" link; otherwise the offset of the next page.
     */
    String nextPageOffset;
    boolean shouldLoad = true;
    /**
     * True only between a response that has a "next" link and the scroll that requests it, so
     * repeated scroll events do not send duplicate requests.
     */
    boolean shouldLoadPage = false;

    int adInterval;
    String nativeAdId;

    List<Post> postsList;
    List<LinearLayout> adsToShow;

    ListView mListView;
    TextView textView;

    String podcastPreroll;
    String videoPreroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (BaseApplication.multiplasEmissoras()) {
            getTheme().applyStyle(Utilities.getResourceIdWithPrefixAndType(this, "style", "style"), true);
        }

        setContentView(R.layout.activity_posts);

        configureViews();

        getExtras();

        configureActionBar();

        // Runs after getExtras because the request needs contentId.
        requestPosts();
    }

    private void configureViews() {
        mListView = findViewById(R.id.post_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows for ads are null entries in postsList, which openPostDetail ignores.
                PostsActivity.this.openPostDetail(postsList.get(position));
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked on every scroll state change; the flag is cleared at once and set again
                // only by a response that has a further page.
                if (shouldLoadNextPage(view)) {
                    requestPosts();
                    shouldLoadPage = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The list stays hidden until the first page arrives, while textView shows the loading,
        // empty or error status.
        mListView.setVisibility(View.INVISIBLE);

        textView = findViewById(R.id.post_status);

        adsToShow = new ArrayList<>();
        postsList = new ArrayList<>();
    }

    private boolean shouldLoadNextPage(AbsListView view) {
        if (postsList != null) {
            // The last index counts the null ad entries, matching the ListView's rows.
            return view.getLastVisiblePosition() == postsList.size() - 1 && shouldLoadPage;
        }
        return false;
    }

    private void openPostDetail(Post post) {
        if (post == null)
            return;

        Intent intent = new Intent(PostsActivity.this, PostDetailActivity.class);

        intent.putExtra("content-title", contentTitle);

        intent.putExtra("id",post.getId());
        intent.putExtra("title", post.getTitle());
        intent.putExtra("content", post.getContent());
        intent.putExtra("image", post.getUrlPicture());
        intent.putExtra("pubDate", post.getPubDate());
        intent.putExtra("author", post.getAuthor());
        intent.putExtra("shareLink", post.getShareLink());

        intent.putExtra("podcastUrl", post.getPodcastUrl());
        // The preroll urls come from this screen's extras and are the same for every post.
        intent.putExtra("podcastPreroll", podcastPreroll);

        intent.putExtra("videoUrl", post.getVideoUrl());
        intent.putExtra("videoPreroll", videoPreroll);

        intent.putExtra("youtubeUrl", post.getYoutubeUrl());

        PostsActivity.this.startActivity(intent);
    }

    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(contentTitle);
        }
    }

    private void getExtras() {

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            contentId = bundle.getString("id");
            contentTitle = bundle.getString("title");

            // Missing from the bundle, getInt gives 0.
            adInterval = bundle.getInt("nativeAdInterval");
            nativeAdId = bundle.getString("nativeAdId");

            podcastPreroll = bundle.getString("podcastPreroll");
            videoPreroll = bundle.getString("videoPreroll");
        }
    }

    private void requestPosts() {

        PostService postService = APIServiceBuilder.createService(PostService.class);

        Call<JsonObject> postRequest;
        // Only the first request shows the loading text; later pages load without it.
        if (nextPageOffset == null) {
            postRequest = postService.getPosts(contentId, null);
            textView.setText("Carregando postagens...");
        } else {
            postRequest = postService.getPosts(contentId, nextPageOffset);
        }


        postRequest.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response != null && response.body() != null) {
                    JsonObject links = response.body().getAsJsonObject("links");

                    if (links.has("next")) {
                        // The page offset is taken from the end of the "next" link, after its last "="
                        String nextPage = links.get("next").getAsString();
                        // For example, a link ending "offset=140" gives "140". A link without "="
                        // is used whole.
                        nextPageOffset = nextPage.substring(nextPage.lastIndexOf('=') + 1);

                        shouldLoadPage = true;
                    } else
                        nextPageOffset = "";

                    String dataJson = response.body().getAsJsonArray("data").toString();

                    createPosts(dataJson);

                    populateListView();

                    shouldLoad = false;

                    mListView.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.INVISIBLE);

                } else {
                    textView.setText("Nenhuma postagem disponível no momento");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                textView.setText("Erro ao carregar postagens");
            }
        });
    }

    private Post getPostWithId(String postId) {
        for (Post post : postsList) {
            if (post.getId().equals(postId)) {
                mListView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.INVISIBLE);
                return post;
            }
        }

        if (!Utilities.isNullOrEmpty(nextPageOffset))
            requestPosts();

        return null;

    }

    private void createPosts(String jsonArray) {

        try {

            JSONArray postsJson = new JSONArray(jsonArray);
            // Entries without an "attributes" object are skipped.
            for(int i = 0; i < postsJson.length(); i++) {

                JSONObject jsonObject = postsJson.optJSONObject(i);

                Post post = new Post();

                post.setId(jsonObject.optString("id"));

                JSONObject jsonAttributes = jsonObject.optJSONObject("attributes");

                if (jsonAttributes != null) {
                    post.setTitle(jsonAttributes.optString("title"));
                    post.setContent(jsonAttributes.optString("content"));
                    post.setUrlPicture(jsonAttributes.optString("cover-image-url"));
                    post.setPubDate(jsonAttributes.optString("pub-date"));
                    post.setAuthor(jsonAttributes.optString("author"));
                    post.setShareLink(jsonAttributes.optString("share-link"));
                    post.setPodcastUrl(jsonAttributes.optString("audio-url"));

                    post.setVideoUrl(jsonAttributes.optString("video-url"));
                    post.setYoutubeUrl(jsonAttributes.optString("youtube-url"));

                    postsList.add(post);

                    // A null entry marks the position of a native ad, after every adInterval
                    // posts; the list's size counts the ads already in it
                    if (!Utilities.isNullOrEmpty(nativeAdId) && postsList.size() % (adInterval + 1) == adInterval) {
                        // With adInterval 3, the third post makes the size 3 and 3 % 4 == 3, so a
                        // null goes at index 3; three more posts bring the size to 7, giving the
                        // next null at index 7. With adInterval 0, a null follows every post.
                        postsList.add(null);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void populateListView() {
        if (postsList == null || postsList.size() <= 0)
            textView.setText("Nenhuma postagem disponível no momento");
        else {
            // The adapter is created once with this same postsList; later pages only call
            // notifyDataSetChanged after createPosts appended to it.
            PostAdapter adapter = (PostAdapter) mListView.getAdapter();

            if (adapter == null) {

                adapter = new PostAdapter(this, postsList, adsToShow, adInterval);
                mListView.setAdapter(adapter);

            } else {
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button closes this screen.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
