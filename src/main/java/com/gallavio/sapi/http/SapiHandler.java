/*
 * Sends one blocking JSON call to the SAPI server for each request call, building the URL from the
 * configuration and adding credentials through SapiServer.authenticate. A shared OkHttp client
 * publishes every HTTP error status through publishHttpErrors, and request then also throws it as
 * HttpErrorException, so listeners and the caller both learn of it.
 */
package com.gallavio.sapi.http;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.configuration.Credentials;
import com.gallavio.client.controller.HttpErrorSource;
import com.gallavio.sapi.exceptions.HttpErrorException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Speaks to the SAPI server for the user whose settings it is given. The credentials are read
 * from the settings at each request, so a sign-in after the handler was built is seen.
 */
public class SapiHandler {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves every handler, so all of them share a connection pool; its interceptor
     * sees each response before request does.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(SapiHandler::publishHttpErrors)
            .build();

    /**
     * Read at every call, so a changed server URL applies from the next request on.
     */
    private final Configuration configuration;

    public SapiHandler(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * The user's current credentials; null, or without a user name, before the first sign-in.
     */
    public Credentials getCredentials() {
        return configuration.getCredentials();
    }

    /**
     * Calls the server with the user's credentials: the path under the server's address, the
     * action and the params in the query, the headers, the body as JSON, by the method. Gives the
     * answer's envelope, which holds an "error" when the server refused the call. Throws
     * IOException when the server can't be reached or answers with an HTTP error status.
     */
    public JSONObject request(String path, String action, Map<String, String> params, Map<String, String> headers,
                              JSONObject body, String method) throws IOException, JSONException {
        String serverUrl = configuration.getServerUrl();
        // addPathSegments splits path at slashes and appends each part encoded; action always
        // comes first in the query, then params in the map's order.
        HttpUrl.Builder url = HttpUrl.get(serverUrl.endsWith("/") ? serverUrl : serverUrl + "/").newBuilder()
                .addPathSegments(path)
                .addQueryParameter("action", action);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        Request.Builder request = new Request.Builder()
                .url(url.build())
                .method(method, body == null ? null : RequestBody.create(JSON, body.toString()));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header replaces an earlier value, and authenticate runs after this loop, so its
                // Authorization overrides one passed here whenever a user name is set.
                request.header(header.getKey(), header.getValue());
            }
        }
        try (Response response = CLIENT.newCall(SapiServer.authenticate(request.build(), getCredentials())).execute()) {
            if (!response.isSuccessful()) {
                // The interceptor has already published this status; throwing hands it to the
                // caller as an IOException.
                throw new HttpErrorException(response.code(), response.message());
            }
            // A body that isn't a JSON object fails here with JSONException.
            return new JSONObject(response.body().string());
        }
    }

    /**
     * Publishes each answer with an HTTP error status to the subscribers of the app's HTTP errors.
     */
    static Response publishHttpErrors(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (!response.isSuccessful()) {
            HttpErrorSource.Companion.getInstance().publishHttpError(
                    new HttpErrorException(response.code(), response.message()));
        }
        return response;
    }
}
