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
    public void setLogLevel(String message, int level) {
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
    public void subscribe(String serviceId, Bundle props, IgniteServiceCallback cb) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(serviceId);
        writeBundle(data, props);
        writeCallback(data, cb);
        transact(3, data);
    }

    @Override
    public void fetchOffers(String serviceId, Bundle props, IgniteServiceCallback cb) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(serviceId);
        writeBundle(data, props);
        writeCallback(data, cb);
        transact(4, data);
    }

    @Override
    public void execute(String serviceId, Bundle cfg, Bundle props, IgniteServiceCallback cb) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(serviceId);
        writeBundle(data, cfg);
        writeBundle(data, props);
        writeCallback(data, cb);
        transact(5, data);
    }

    @Override
    public void start(Bundle cfg, Bundle extras, IgniteServiceCallback cb) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        writeBundle(data, cfg);
        writeBundle(data, extras);
        writeCallback(data, cb);
        transact(6, data);
    }

    @Override
    public void updateProperties(String serviceId, Bundle cfg, Bundle extras, IgniteServiceCallback cb) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(serviceId);
        writeBundle(data, cfg);
        writeBundle(data, extras);
        writeCallback(data, cb);
        transact(7, data);
    }

    @Override
    public void reportEvent(String serviceId, String eventId, Bundle extras, IgniteServiceCallback cb) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(serviceId);
        data.writeString(eventId);
        writeBundle(data, extras);
        writeCallback(data, cb);
        transact(8, data);
    }

    @Override
    public void initialize(Bundle cfg, Bundle identity, IgniteServiceCallback cb) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        writeBundle(data, cfg);
        writeBundle(data, identity);
        writeCallback(data, cb);
        transact(9, data);
    }

    @Override
    public void sendEvent(String serviceId, String eventId, Bundle extras, IgniteServiceCallback cb) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(serviceId);
        data.writeString(eventId);
        writeBundle(data, extras);
        writeCallback(data, cb);
        transact(10, data);
    }

    @Override
    public void requestOffer(String serviceId, Bundle cfg, Bundle extras, IgniteServiceCallback cb) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeString(serviceId);
        writeBundle(data, cfg);
        writeBundle(data, extras);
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
