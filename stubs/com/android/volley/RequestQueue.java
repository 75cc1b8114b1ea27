// Stand-in for Volley (com.android.volley:volley, an AAR): runs each request on a background thread and delivers its answer on the main thread.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.HurlStack;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestQueue {
    private final HurlStack stack;
    private final Handler delivery = new Handler(Looper.getMainLooper());
    private final ExecutorService network = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "Volley-network");
                thread.setDaemon(true);
                return thread;
            });

    public RequestQueue(HurlStack stack) {
        this.stack = stack;
    }

    public <T> Request<T> add(final Request<T> request) {
        network.execute(() -> {
            Response<T> response;
            try {
                NetworkResponse networkResponse = stack.performRequest(request);
                if (networkResponse.statusCode < 200 || networkResponse.statusCode > 299) {
                    response = Response.error(new VolleyError(networkResponse));
                } else {
                    response = request.parseNetworkResponse(networkResponse);
                }
            } catch (VolleyError e) {
                response = Response.error(e);
            } catch (Exception e) {
                response = Response.error(new VolleyError(e));
            }
            final Response<T> answer = response;
            delivery.post(() -> {
                if (answer.isSuccess()) {
                    request.deliverResponse(answer.result);
                } else {
                    request.deliverError(answer.error);
                }
            });
        });
        return request;
    }
}
