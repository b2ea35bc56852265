package br.com.selvevel.smartradio.listener;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/** Address lookup by postal code (digits only), in ViaCEP's form. */
public interface PostalCodeService {
    @GET("ws/{cep}/json/")
    Call<JsonObject> getAddress(@Path("cep") String postalCode);
}
