// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks, an AAR): a result that arrives later, with listeners.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Completed through {@link TaskCompletionSource}. Listeners run on the main thread, once the task
 * is complete (at once, posted, if it already is).
 */
public class Task<TResult> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private boolean canceled;
    private TResult result;
    private Exception exception;

    Task() {
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    public synchronized boolean isSuccessful() {
        return complete && !canceled && exception == null;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (canceled) {
            throw new IllegalStateException("Task is already canceled.");
        }
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return whenComplete(() -> {
            if (isSuccessful()) {
                listener.onSuccess(result);
            }
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return whenComplete(() -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
    }

    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        return whenComplete(() -> {
            if (canceled) {
                listener.onCanceled();
            }
        });
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return whenComplete(() -> listener.onComplete(this));
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return whenComplete(() -> {
            if (!activity.isDestroyed()) {
                listener.onComplete(this);
            }
        });
    }

    private synchronized Task<TResult> whenComplete(Runnable listener) {
        if (complete) {
            mainHandler.post(listener);
        } else {
            pending.add(listener);
        }
        return this;
    }

    synchronized boolean finish(TResult result, Exception exception, boolean canceled) {
        if (complete) {
            return false;
        }
        this.complete = true;
        this.result = result;
        this.exception = exception;
        this.canceled = canceled;
        for (Runnable listener : pending) {
            mainHandler.post(listener);
        }
        pending.clear();
        return true;
    }
}
