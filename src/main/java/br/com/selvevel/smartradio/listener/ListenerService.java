/*
 * Retrofit calls that read and update the signed-in listener's profile at one path, exchanging raw
 * JSON:API bodies as JsonObject.
 */
package br.com.selvevel.smartradio.listener;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;

/** The signed-in listener's profile; the token goes with APIServiceBuilder.createProfileService. */
public interface ListenerService {
    @GET("/api/v1/listeners/me")
    @Headers("Content-Type: application/vnd.api+json")
    Call<JsonObject> getProfile();

    /**
     * Sends the given JSON as a partial update through PATCH; the reply body comes back unparsed.
     */
    @PATCH("/api/v1/listeners/me")
    @Headers("Content-Type: application/vnd.api+json")
    Call<JsonObject> edit(@Body JsonObject listener);
}
