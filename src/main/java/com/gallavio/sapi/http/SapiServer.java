/*
 * Builds two Retrofit instances over one base URL. They are alike except that the authenticated
 * one's client adds a Basic Authorization header from SapiHandler's credentials; createService and
 * createAuthenticatedService choose between them.
 */
package com.gallavio.sapi.http;

import com.gallavio.client.configuration.Credentials;
import com.gallavio.sapi.rest.RestProvider;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The SAPI server at one address, seen through Retrofit: bodies are JSON (Gson) and calls return
 * RxJava 2 types, run on the subscribing thread. Service paths are relative to the server URL.
 * Authenticated services send the handler's credentials by HTTP Basic authentication
 * ({@code Authorization: Basic base64(username:password)}) on every request; while no user name
 * is set, requests go without the header. Plain services never send it. Answers with an HTTP
 * error status are published to the subscribers of the app's HTTP errors.
 */
public class SapiServer implements RestProvider {

    private final Retrofit retrofit;
    private final Retrofit authenticatedRetrofit;

    public SapiServer(String serverUrl, SapiHandler sapiHandler) {
        // Retrofit resolves relative paths against the base URL only when it ends with a slash.
        String baseUrl = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(SapiHandler::publishHttpErrors)
                .build();
        // newBuilder keeps the error-publishing interceptor and adds authentication after it, so
        // publishHttpErrors sees the answer to the authenticated request; both clients share one
        // connection pool.
        OkHttpClient authenticatedClient = client.newBuilder()
                .addInterceptor(chain -> chain.proceed(
                        authenticate(chain.request(), sapiHandler.getCredentials())))
                .build();
        retrofit = createRetrofit(baseUrl, client);
        authenticatedRetrofit = createRetrofit(baseUrl, authenticatedClient);
    }

    @Override
    public <T> T createService(Class<T> service) {
        // Each call returns a new service proxy over the same Retrofit instance.
        return retrofit.create(service);
    }

    @Override
    public <T> T createAuthenticatedService(Class<T> service) {
        return authenticatedRetrofit.create(service);
    }

    private static Retrofit createRetrofit(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    static Request authenticate(Request request, Credentials credentials) {
        // A missing or empty user name sends the request untouched, so calls before sign-in carry
        // no Authorization header.
        if (credentials == null || credentials.getUsername() == null || credentials.getUsername().isEmpty()) {
            return request;
        }
        // A null password becomes empty: user name u with no password is sent as base64 of "u:".
        String password = credentials.getPassword() == null ? "" : credentials.getPassword();
        return request.newBuilder()
                .header("Authorization", okhttp3.Credentials.basic(credentials.getUsername(), password))
                .build();
    }
}
