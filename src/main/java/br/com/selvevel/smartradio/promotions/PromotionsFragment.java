/*
 * Loads the selected station's promotions from the API and lists them. onCreateView builds a
 * request service and picks the beta or normal endpoint from the selected station's promotionsBeta
 * flag, then enqueues the request. The callback parses the "data" array into Promotion objects
 * kept in mPromotionList and then calls showPromotions, which hands a copy of that list to
 * PromotionsAdapter. mTextViewStatus shows the loading, empty or error text. A tap on a row opens
 * the promotion's landing page in a Custom Tab, but only in the beta case.
 */
package br.com.selvevel.smartradio.promotions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.selvevel.smartradio.BaseApplication;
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

public class PromotionsFragment extends Fragment {

    static int selectedPromotionIndex;
    private ListView mList;
    private TextView mTextViewStatus;
    private AlertDialog mFetchingInfoDialog;
    /**
     * Filled by the response callback and read by the row click listener and by showPromotions; it
     * stays null until a response with a body arrives.
     */
    private List<Promotion> mPromotionList;

    /**
     * Only forwards to the superclass; no request codes are handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View root = inflater.inflate(R.layout.fragment_promotions, container, false);

        mList = root.findViewById(R.id.list);

        // set loading status text
        mTextViewStatus = root.findViewById(R.id.textview);
        mTextViewStatus.setText("Carregando promoções...");

        PromotionService service = APIServiceBuilder.createService(PromotionService.class);

        Call<JsonObject> request;
        // check if the radio station is a BETA program
        if (BaseApplication.emissoraSelecionada.promotionsBeta) {
            // call the request for BETA testing group
            request = service.getPromotionsBeta();

            // The row position indexes mPromotionList directly, which holds because showPromotions
            // builds the adapter from that list in the same order.
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    String landingPageUrl = "https://promotions.example";
                    landingPageUrl += mPromotionList.get(position).getLandingPageUrl();
                    Uri uri = Uri.parse(landingPageUrl);

                    // Passing null builds the intent without a Custom Tabs session.
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(null);
                    builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.primary));
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(getActivity(), uri);
                }
            });
        } else {
            // call the request for normal version
            request = service.getPromotions();
        }
        // The request runs asynchronously, so the view is returned below before either callback
        // runs.
        request.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // Retrofit gives a null body for non-success HTTP codes, and that case shows the
                // empty message here.
                if ((response != null) && (response.body() != null)) {
                    String promotionString = response.body().getAsJsonArray("data").toString();

                    // A fresh list is made for each response, so a later load replaces the earlier
                    // promotions rather than adding to them.
                    mPromotionList = new ArrayList<>();

                    // If parsing fails part way, the promotions added before the bad element are
                    // kept and still shown, because showPromotions runs after the catch.
                    try {
                        JSONArray promotionJsonList = new JSONArray(promotionString);
                        for (int idx = 0; idx < promotionJsonList.length(); idx++) {
                            JSONObject itemObj = promotionJsonList.getJSONObject(idx);

                            // create the promotion
                            Promotion promotion = new Promotion();

                            // set promotion data
                            promotion.setId(itemObj.optString("id"));

                            JSONObject attrObj = itemObj.optJSONObject("attributes");

                            // Elements without an "attributes" object are skipped entirely, so the
                            // list can be shorter than the array.
                            if (attrObj != null) {
                                promotion.setName(attrObj.optString("name"));
                                promotion.setDescription(attrObj.optString("description"));
                                promotion.setCoverImageUrl(attrObj.optString("image-url"));
                                promotion.setEndDate(attrObj.optString("end-date"));

                                // Without the URLs object the landing page is empty, as for a
                                // missing "app" key.
                                JSONObject urlsObj = attrObj.optJSONObject("landing-pages-urls");
                                promotion.setLandingPageUrl(urlsObj == null ? "" : urlsObj.optString("app"));

                                mPromotionList.add(promotion);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    showPromotions();
                } else {
                    mTextViewStatus.setText("Nenhuma promoção disponível no momento");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                mTextViewStatus.setText("Erro ao carregar promoções");
            }
        });

        return root;
    }

    /**
     * Show the promotions
     */
    private void showPromotions() {

        // An empty list, for example from a "data" array with no usable elements, shows the same
        // text as a missing body.
        if ((mPromotionList != null) && (mPromotionList.size() > 0)) {

            // The adapter receives an array copy of the list, in the same order that the click
            // listener relies on.
            PromotionsAdapter adapter = new PromotionsAdapter(MainActivity.instance, mPromotionList.toArray(new Promotion[mPromotionList.size()]));
            adapter.setPromotionsFragment(this);
            mList.setAdapter(adapter);

            mTextViewStatus.setText("");
        } else {
            mTextViewStatus.setText("Nenhuma promoção disponível no momento");
        }
    }

}
