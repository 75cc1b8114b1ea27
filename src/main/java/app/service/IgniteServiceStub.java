/*
 * Server side of the service binder. onTransact checks the interface token, reads each code's
 * arguments in the exact order the caller wrote them, and hands the work to the
 * RemoteServiceClient that this stub is cast to. Most codes wrap their arguments in a command
 * object and pass it, with the caller's callback, to invokeOrReport. Code 10 calls performAction
 * directly, and code 2 puts version() in the reply. Each of codes 1 to 11 writes a no-exception
 * status to the reply and returns true.
 */
package app.service;

import app.forceclose.host.ServiceCallBundle;
import app.forceclose.host.ServiceCallBundleExtras;
import app.forceclose.host.ServiceCallIntArg;
import app.forceclose.host.ServiceCallSetExtras;
import app.forceclose.host.RemoteServiceClient;
import app.forceclose.host.HostBundleCallLambda;
import app.forceclose.host.HostEventCallLambda;
import app.forceclose.host.HostPayloadCallLambda;
import app.forceclose.host.HostPayloadOnlyCallLambda;
import app.forceclose.host.SetHostContextAction;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IgniteServiceStub extends Binder implements IgniteServiceApi {
    public IgniteServiceStub() {
        // Registration under the descriptor lets queryLocalInterface return this object to callers
        // in the same process.
        attachInterface(this, "com.welsavel.ignite.cl.aidl.IIgniteServiceAPI");
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes in the user transaction range need the caller's interface token to match the
        // descriptor, or enforceInterface throws SecurityException.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.welsavel.ignite.cl.aidl.IIgniteServiceAPI");
        }
        // INTERFACE_TRANSACTION returns the descriptor and is not token-checked.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString("com.welsavel.ignite.cl.aidl.IIgniteServiceAPI");
            return true;
        }
        switch (code) {
            case 1: {
                // The level int is read before the message string, so the caller must write them
                // in that order, even though the interface method lists message first.
                int level = data.readInt();
                String message = data.readString();
                // Each case relies on the concrete subclass being a RemoteServiceClient; otherwise
                // this cast throws ClassCastException.
                RemoteServiceClient client = (RemoteServiceClient) this;
                // A log call carries no callback binder, so null goes in the callback slot.
                client.invokeOrReport(null, new ServiceCallIntArg(client, level, message));
                reply.writeNoException();
                break;
            }
            case 2: {
                String version = ((RemoteServiceClient) this).version();
                // The status must precede the string, because the caller reads the exception
                // header before the returned value.
                reply.writeNoException();
                reply.writeString(version);
                break;
            }
            case 3: {
                String taskId = data.readString();
                // An optional Bundle arrives as an int flag followed by its contents. Zero means
                // null and no Bundle data follows, so the next read goes straight to the callback
                // binder.
                Bundle metadata = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                // asInterface gives null for a null binder, the local callback for a caller in the
                // same process, or otherwise a CallbackProxy that forwards only onError.
                IgniteServiceCallback callback = IgniteServiceCallbackStub.asInterface(data.readStrongBinder());
                RemoteServiceClient client = (RemoteServiceClient) this;
                // The same callback is handed both to invokeOrReport and into the command object.
                client.invokeOrReport(callback, new ServiceCallBundle(metadata, client, taskId, callback));
                reply.writeNoException();
                break;
            }
            case 4: {
                String taskId = data.readString();
                Bundle metadata = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                IgniteServiceCallback callback = IgniteServiceCallbackStub.asInterface(data.readStrongBinder());
                RemoteServiceClient client = (RemoteServiceClient) this;
                // Same wire layout as code 3 (a task id, one optional Bundle, then the callback);
                // only the command class differs.
                client.invokeOrReport(callback, new HostEventCallLambda(metadata, client, taskId, callback));
                reply.writeNoException();
                break;
            }
            case 5: {
                // Codes 5, 7 and 11 share this layout: one string, then two optional Bundles in
                // the order metadata, action, then the callback binder.
                String request = data.readString();
                Bundle metadata = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                Bundle action = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                IgniteServiceCallback callback = IgniteServiceCallbackStub.asInterface(data.readStrongBinder());
                RemoteServiceClient client = (RemoteServiceClient) this;
                client.invokeOrReport(callback, new ServiceCallBundleExtras(metadata, client, request, action, callback));
                reply.writeNoException();
                break;
            }
            case 6: {
                // Cases 6 and 9 carry no leading string, only two optional Bundles and a callback.
                Bundle metadata = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                Bundle action = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                IgniteServiceCallback callback = IgniteServiceCallbackStub.asInterface(data.readStrongBinder());
                RemoteServiceClient client = (RemoteServiceClient) this;
                // Unlike codes 5, 7 and 11, only the two Bundles and the callback reach the
                // command, with no string argument.
                client.invokeOrReport(callback, new HostPayloadOnlyCallLambda(metadata, client, action, callback));
                reply.writeNoException();
                break;
            }
            case 7: {
                String request = data.readString();
                Bundle metadata = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                Bundle action = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                IgniteServiceCallback callback = IgniteServiceCallbackStub.asInterface(data.readStrongBinder());
                RemoteServiceClient client = (RemoteServiceClient) this;
                // Reads exactly like code 5 and differs only in the command class it builds.
                client.invokeOrReport(callback, new HostPayloadCallLambda(metadata, client, request, action, callback));
                reply.writeNoException();
                break;
            }
            case 8: {
                // Two strings come before a single optional Bundle here, unlike the string,
                // Bundle, Bundle layout of codes 5, 7 and 11.
                String clientId = data.readString();
                String apiKey = data.readString();
                Bundle extras = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                IgniteServiceCallback callback = IgniteServiceCallbackStub.asInterface(data.readStrongBinder());
                RemoteServiceClient client = (RemoteServiceClient) this;
                // HostBundleCallLambda takes its arguments in its own order, with the callback
                // before the client and the two strings last.
                client.invokeOrReport(callback, new HostBundleCallLambda(extras, callback, client, clientId, apiKey));
                reply.writeNoException();
                break;
            }
            case 9: {
                Bundle metadata = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                Bundle action = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                IgniteServiceCallback callback = IgniteServiceCallbackStub.asInterface(data.readStrongBinder());
                RemoteServiceClient client = (RemoteServiceClient) this;
                // Same layout as code 6; only the command class differs.
                client.invokeOrReport(callback, new SetHostContextAction(metadata, client, action, callback));
                reply.writeNoException();
                break;
            }
            case 10: {
                String packageName = data.readString();
                String actionType = data.readString();
                Bundle options = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                IgniteServiceCallback callback = IgniteServiceCallbackStub.asInterface(data.readStrongBinder());
                ((RemoteServiceClient) this).performAction(packageName, actionType, options, callback);
                reply.writeNoException();
                break;
            }
            case 11: {
                String name = data.readString();
                Bundle metadata = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                Bundle action = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                IgniteServiceCallback callback = IgniteServiceCallbackStub.asInterface(data.readStrongBinder());
                RemoteServiceClient client = (RemoteServiceClient) this;
                // The leading string is read as a name and goes to ServiceCallSetExtras together
                // with both Bundles.
                client.invokeOrReport(callback, new ServiceCallSetExtras(metadata, client, name, action, callback));
                reply.writeNoException();
                break;
            }
            default:
                // Codes outside 1 to 11 go to Binder's handling, which covers the system-defined
                // codes and returns false for any others.
                return super.onTransact(code, data, reply, flags);
        }
        // Reached only through the break at the end of cases 1 to 11.
        return true;
    }
}
