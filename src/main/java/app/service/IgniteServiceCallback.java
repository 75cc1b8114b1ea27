package app.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Every method takes one string. Only onError declares RemoteException.
 */
public interface IgniteServiceCallback extends IInterface {
    void onScheduled(String json);

    void onSuccess(String json);

    void onProgress(String json);

    void onStart(String json);

    void onError(String json) throws RemoteException;
}
