/*
 * Retrofit endpoints that list promotions as unparsed JSON:API documents: one for the general list
 * and one for the beta list.
 */
package br.com.selvevel.smartradio.promotions;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface PromotionService {
    @GET("/api/v1/promotions")
    @Headers("Content-Type: application/vnd.api+json")
    Call<JsonObject> getPromotions();

    /** The promotions of the beta programme's stations. */
    @GET("/api/v1/promotions/beta")
    @Headers("Content-Type: application/vnd.api+json")
    Call<JsonObject> getPromotionsBeta();
}
