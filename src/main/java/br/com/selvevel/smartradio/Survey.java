/*
 * Builds a Survey from the Gson document of the open-survey request: id and title come from "data"
 * and its "attributes", and each element of "survey-options" adds one Option, in array order.
 */
package br.com.selvevel.smartradio;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A survey with its options, read from the server's survey resource.
 */
public class Survey {
    public int id;
    public String title;
    public List<Option> surveyOptionsArray = new ArrayList<>();

    public static class Option {
        public int id;
        public String title;
    }

    /** Null when the document holds no survey. */
    public static Survey fromJson(JsonObject document) {
        JsonElement data = document.get("data");
        // A missing "data" or a JSON null fails this check, so no Survey is built.
        if (data == null || !data.isJsonObject()) return null;

        JsonObject attributes = data.getAsJsonObject().getAsJsonObject("attributes");
        Survey survey = new Survey();
        // getAsInt also accepts a numeric string, so an id of "7" reads as 7.
        survey.id = data.getAsJsonObject().get("id").getAsInt();
        survey.title = attributes.get("title").getAsString();
        JsonArray options = attributes.getAsJsonArray("survey-options");
        for (JsonElement element : options) {
            Option option = new Option();
            option.id = element.getAsJsonObject().get("id").getAsInt();
            option.title = element.getAsJsonObject().get("title").getAsString();
            survey.surveyOptionsArray.add(option);
        }
        return survey;
    }
}
