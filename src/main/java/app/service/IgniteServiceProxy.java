package app.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy of the Ignite service binder. Each call writes its arguments in the order
 * IgniteServiceStub reads them and waits for the reply; the service answers through the callback.
 */
public final class IgniteServiceProxy implements IgniteServiceApi {
    private static final String DESCRIPTOR = "com.welsavel.ignite.cl.aidl.IIgniteServiceAPI";

    public final IBinder remote;

    public IgniteServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public void log(String message, int level) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeInt(level);
        data.writeString(message);
        transact(1, data);
    }

    @Override
    public String version() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            remote.transact(2, data, reply, 0);
            reply.readException();
            return reply.readString();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void getTaskInfo(String taskId, Bundle metadata, IgniteServiceCallback cb) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(taskId);
        writeBundle(data, metadata);
        writeCallback(data, cb);
        transact(3, data);
    }

    @Override
    public void cancelTask(String taskId, Bundle metadata, IgniteServiceCallback cb) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(taskId);
        writeBundle(data, metadata);
        writeCallback(data, cb);
        transact(4, data);
    }

    @Override
    public void install(String request, Bundle metadata, Bundle action, IgniteServiceCallback cb) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(request);
        writeBundle(data, metadata);
        writeBundle(data, action);
        writeCallback(data, cb);
        transact(5, data);
    }

    @Override
    public void getApplications(Bundle metadata, Bundle action, IgniteServiceCallback cb) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        writeBundle(data, metadata);
        writeBundle(data, action);
        writeCallback(data, cb);
        transact(6, data);
    }

    @Override
    public void getApplicationDetails(String request, Bundle metadata, Bundle action, IgniteServiceCallback cb) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(request);
        writeBundle(data, metadata);
        writeBundle(data, action);
        writeCallback(data, cb);
        transact(7, data);
    }

    @Override
    public void authorize(String clientId, String apiKey, Bundle extras, IgniteServiceCallback cb) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(clientId);
        data.writeString(apiKey);
        writeBundle(data, extras);
        writeCallback(data, cb);
        transact(8, data);
    }

    @Override
    public void getInventory(Bundle metadata, Bundle action, IgniteServiceCallback cb) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        writeBundle(data, metadata);
        writeBundle(data, action);
        writeCallback(data, cb);
        transact(9, data);
    }

    @Override
    public void performAction(String packageName, String actionType, Bundle options, IgniteServiceCallback cb) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(packageName);
        data.writeString(actionType);
        writeBundle(data, options);
        writeCallback(data, cb);
        transact(10, data);
    }

    @Override
    public void getProperty(String name, Bundle metadata, Bundle action, IgniteServiceCallback cb) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(name);
        writeBundle(data, metadata);
        writeBundle(data, action);
        writeCallback(data, cb);
        transact(11, data);
    }

    // A Bundle goes as a presence flag followed by its data, as the stub reads it.
    private static void writeBundle(Parcel data, Bundle bundle) {
        if (bundle != null) {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
    }

    private static void writeCallback(Parcel data, IgniteServiceCallback cb) {
        data.writeStrongBinder(cb != null ? cb.asBinder() : null);
    }

    // Sends the call, waits for the reply and rethrows what the service wrote into it. The binder
    // interface declares no RemoteException, so it leaves as an unchecked exception.
    private void transact(int code, Parcel data) {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
