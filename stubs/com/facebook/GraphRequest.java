// Stand-in for the Facebook SDK (com.facebook.android:facebook-android-sdk, AARs): a Graph API call, made over HTTP on a background thread and answered on the main thread.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.json.JSONTokener;

public class GraphRequest {
    private static final String TAG = "GraphRequest";
    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        Handler main = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(() -> {
            GraphResponse response = execute();
            if (callback != null) {
                main.post(() -> callback.onCompleted(response));
            }
        }, "GraphRequest");
        thread.setDaemon(true);
        thread.start();
    }

    private GraphResponse execute() {
        Uri.Builder query = new Uri.Builder();
        for (String key : parameters.keySet()) {
            query.appendQueryParameter(key, String.valueOf(parameters.get(key)));
        }
        if (accessToken != null) {
            query.appendQueryParameter("access_token", accessToken.getToken());
        }
        String params = query.build().getEncodedQuery();
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        try {
            boolean post = httpMethod == HttpMethod.POST;
            URL url = new URL(FacebookSdk.getGraphApiUrl() + path + (post || params == null ? "" : "?" + params));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestMethod(httpMethod.name());
                if (post && params != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(params.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = stream.read(buffer)) != -1; ) {
                            body.write(buffer, 0, n);
                        }
                    }
                }
                Object json = new JSONTokener(body.toString("UTF-8")).nextValue();
                return new GraphResponse(json instanceof JSONObject ? (JSONObject) json : null);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.w(TAG, "Graph request " + graphPath + " failed", e);
            return new GraphResponse(null);
        }
    }
}
