package app.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Every method takes one string. Only onReady declares RemoteException.
 */
public interface IgniteServiceCallback extends IInterface {
    void onCancel(String requestId);

    void onComplete(String requestId);

    void onError(String requestId);

    void onProgress(String requestId);

    void onReady(String id) throws RemoteException;
}
