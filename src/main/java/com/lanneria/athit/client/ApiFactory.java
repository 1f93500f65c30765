/*
 * Builds Retrofit service implementations that all share one OkHttp client, whose interceptor adds
 * a Cookie header to every outgoing request. The cookie comes from UserSession when it holds a
 * non-blank value and otherwise from AppPreferences. Callers pass a Retrofit interface to
 * createService and get back an implementation that converts JSON bodies with Gson.
 */
package com.lanneria.athit.client;

import com.lanneria.athit.app.CrashApplication;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFactory {
    private static OkHttpClient httpClient = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    String cookie = null;

                    // Prefer the session cookie, fall back to the stored one
                    if (UserSession.getSessionCookie() != null && UserSession.getSessionCookie().trim().length() != 0) {
                        cookie = UserSession.getSessionCookie();
                    } else {
                        // A fresh AppPreferences is read on each request, so the stored cookie is
                        // current at send time.
                        final AppPreferences appPreferences = new AppPreferences(CrashApplication.getContext());
                        cookie = appPreferences.getCookie();
                    }

                    Request orignal = chain.request();

                    // addHeader appends, so a Cookie header already on the request stays next to
                    // this one.
                    Request request = orignal.newBuilder()
                            .addHeader("Cookie", cookie)
                            .build();

                    return chain.proceed(request);
                }
            })
            .build();

    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .baseUrl("http://app.campus-portal.example/v3/api/")
            .addConverterFactory(GsonConverterFactory.create());

    /**
     * Builds a new Retrofit from the shared builder on each call, but every service still uses
     * httpClient and its interceptor.
     */
    public static <T> T createService(Class<T> service) {
        Retrofit retrofit = retrofitBuilder
                .client(httpClient)
                .build();
        return retrofit.create(service);
    }
}
