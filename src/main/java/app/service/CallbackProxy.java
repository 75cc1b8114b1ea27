package app.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that writes calls into the remote binder. asBinder returns that remote binder,
 * not this object.
 */
public final class CallbackProxy implements IgniteServiceCallback {
    public final IBinder remote;

    public CallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void onError(String json) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token must match the descriptor the stub enforces, or the remote side rejects
            // the call.
            data.writeInterfaceToken("com.welsavel.ignite.cl.aidl.IIgniteServiceCallback");
            data.writeString(json);
            // Code 5 is onError in the stub's onTransact. Flags 0 make the call wait for the
            // reply.
            this.remote.transact(5, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply.
            reply.readException();
        } finally {
            // Both parcels are recycled even when transact throws.
            reply.recycle();
            data.recycle();
        }
    }

    // Only onError is forwarded to the remote callback.
    @Override
    public void onScheduled(String json) {
    }

    @Override
    public void onSuccess(String json) {
    }

    @Override
    public void onProgress(String json) {
    }

    @Override
    public void onStart(String json) {
    }
}
