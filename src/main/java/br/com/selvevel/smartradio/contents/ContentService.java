/*
 * Retrofit endpoint that fetches every content as one JSON:API document, returned unparsed as a
 * JsonObject.
 */
package br.com.selvevel.smartradio.contents;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface ContentService {
    @GET("/api/v1/contents")
    @Headers("Content-Type: application/vnd.api+json")
    Call<JsonObject> getContents();
}
