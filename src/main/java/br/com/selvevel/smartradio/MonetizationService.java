package br.com.selvevel.smartradio;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MonetizationService {
    /** The item of that type ("banner" or "preroll") to show now. */
    @GET("/api/v1/monetization-items")
    @Headers("Content-Type: application/vnd.api+json")
    Call<JsonObject> getMonetization(@Query("filter[type]") String type, @Header("Authorization") String userToken);

    /** Counts a click on the item. */
    @GET("/api/v1/monetization-items/{id}/click")
    Call<ResponseBody> getMonetizationUrl(@Path("id") String id, @Header("Authorization") String userToken);
}
