package br.com.selvevel.smartradio.podcasts;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

/**
 * Retrofit interface whose single call fetches the podcast list from /api/v1/podcasts as a raw
 * Gson JsonObject.
 */
public interface PodcastService {
    @GET("/api/v1/podcasts")
    @Headers("Content-Type: application/vnd.api+json")
    Call<JsonObject> getPodcasts();
}
