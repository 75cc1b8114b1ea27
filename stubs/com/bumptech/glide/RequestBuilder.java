// Stand-in for Glide (com.github.bumptech.glide:glide, an AAR): fetches an image over HTTP, decodes it and delivers it on the main thread.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RequestBuilder<T> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Context context;
    private final boolean gif;
    private String url;

    RequestBuilder(Context context, boolean gif) {
        this.context = context;
        this.gif = gif;
    }

    public RequestBuilder<T> load(String url) {
        this.url = url;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <Y extends CustomTarget<T>> Y into(Y target) {
        Handler main = new Handler(Looper.getMainLooper());
        String source = url;
        EXECUTOR.execute(() -> {
            Object resource = null;
            try {
                byte[] bytes = fetch(source);
                boolean isGif = bytes.length >= 4 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == '8';
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null && (!gif || isGif)) {
                    resource = gif ? new GifDrawable(context.getResources(), bitmap)
                            : new BitmapDrawable(context.getResources(), bitmap);
                }
            } catch (Exception ignored) {
            }
            Object loaded = resource;
            main.post(() -> {
                if (loaded != null) {
                    target.onResourceReady((T) loaded, null);
                } else {
                    target.onLoadFailed(null);
                }
            });
        });
        return target;
    }

    private static byte[] fetch(String source) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }
}
