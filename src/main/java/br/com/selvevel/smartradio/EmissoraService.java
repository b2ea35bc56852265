/*
 * Retrofit declaration of the single request that lists the stations, answered as a Gson object.
 */
package br.com.selvevel.smartradio;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface EmissoraService {
    @GET("/api/v1/stations")
    @Headers("Content-Type: application/vnd.api+json")
    Call<JsonObject> getEmissoras();
}
