/*
 * Receives callback transactions from the service and sends each code to the matching abstract
 * method: 1 onScheduled, 2 onStart, 3 onProgress, 4 onSuccess, 5 onError. asInterface gives a
 * caller either this local object or a CallbackProxy around a remote binder.
 */
package app.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IgniteServiceCallbackStub extends Binder implements IgniteServiceCallback {
    private static final String DESCRIPTOR = "com.welsavel.ignite.cl.aidl.IIgniteServiceCallback";

    /**
     * Returns null for a null binder. A binder that registered the descriptor in this process
     * comes back as the object itself, so calls skip parceling. Any other binder is wrapped in a
     * CallbackProxy.
     */
    public static IgniteServiceCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (localInterface != null && (localInterface instanceof IgniteServiceCallback)) {
            return (IgniteServiceCallback) localInterface;
        }
        return new CallbackProxy(binder);
    }

    public IgniteServiceCallbackStub() {
        // Registering under the descriptor is what lets queryLocalInterface in asInterface find
        // this object for callers in the same process.
        attachInterface(this, DESCRIPTOR);
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only codes in the user range are token-checked. A caller whose interface token differs
        // makes enforceInterface throw SecurityException.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
        }
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        } else if (code == 1) {
            onScheduled(data.readString());
            reply.writeNoException();
            return true;
        } else if (code == 2) {
            onStart(data.readString());
            reply.writeNoException();
            return true;
        } else if (code == 3) {
            onProgress(data.readString());
            reply.writeNoException();
            return true;
        } else if (code == 4) {
            onSuccess(data.readString());
            reply.writeNoException();
            return true;
        } else if (code != 5) {
            return super.onTransact(code, data, reply, flags);
        } else {
            onError(data.readString());
            reply.writeNoException();
            return true;
        }
    }
}
