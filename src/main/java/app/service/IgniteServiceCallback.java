package app.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Every method takes one string. Only onReady declares RemoteException.
 */
public interface IgniteServiceCallback extends IInterface {
    void onCancel(String json);

    void onComplete(String json);

    void onError(String json);

    void onProgress(String json);

    void onReady(String json) throws RemoteException;
}
