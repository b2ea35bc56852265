package br.com.selvevel.smartradio;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface SurveyService {
    /** The survey open to the listener now; "data" is null when there is none. */
    @GET("/api/v1/surveys/open")
    @Headers("Content-Type: application/vnd.api+json")
    Call<JsonObject> getOpenSurvey();

    @POST("/api/v1/survey-answers")
    @Headers("Content-Type: application/vnd.api+json")
    Call<JsonObject> postSurveyAnswer(@Body JsonObject answer);
}
