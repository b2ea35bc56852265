package br.com.selvevel.smartradio.posts;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface PostService {
    /** A page of the content's posts; a null offset asks for the first page. */
    @GET("/api/v1/posts")
    @Headers("Content-Type: application/vnd.api+json")
    Call<JsonObject> getPosts(@Query("filter[content]") String contentId, @Query("page[offset]") String offset);
}
