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

    public CallbackProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void onReady(String str) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            // The token must match the descriptor the stub enforces, or the remote side rejects
            // the call.
            obtain.writeInterfaceToken("com.welsavel.ignite.cl.aidl.IIgniteServiceCallback");
            obtain.writeString(str);
            // Code 5 is onReady in the stub's onTransact. Flags 0 make the call wait for the
            // reply.
            this.remote.transact(5, obtain, obtain2, 0);
            // Rethrows any exception the remote side wrote into the reply.
            obtain2.readException();
        } finally {
            // Both parcels are recycled even when transact throws.
            obtain2.recycle();
            obtain.recycle();
        }
    }

    // Only onReady is forwarded to the remote callback.
    @Override
    public void onCancel(String requestId) {
    }

    @Override
    public void onComplete(String requestId) {
    }

    @Override
    public void onError(String requestId) {
    }

    @Override
    public void onProgress(String requestId) {
    }
}
