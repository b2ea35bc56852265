package br.com.selvevel.smartradio.api;

import android.preference.PreferenceManager;

import br.com.selvevel.smartradio.BaseApplication;
import br.com.selvevel.smartradio.R;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the platform's API. The base URL is the "apiBaseUrl"
 * preference, by default R.string.api_base_url.
 */
public class APIServiceBuilder {

    public static String getBaseUrl() {
        BaseApplication app = BaseApplication.instancia;
        return PreferenceManager.getDefaultSharedPreferences(app)
                .getString("apiBaseUrl", app.getString(R.string.api_base_url));
    }

    public static <S> S createService(Class<S> serviceClass) {
        return build(new OkHttpClient.Builder()).create(serviceClass);
    }

    /** The listener's token goes in the Authorization header of each request. */
    public static <S> S createProfileService(Class<S> serviceClass, final String userToken) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .header("Authorization", userToken).build()));
        return build(client).create(serviceClass);
    }

    private static Retrofit build(OkHttpClient.Builder client) {
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.build())
                .build();
    }
}
