package app.service;

import android.os.Bundle;
import android.os.IInterface;

/**
 * Binder interface whose calls report results through an IgniteServiceCallback instead of return
 * values. Only version returns data.
 */
public interface IgniteServiceApi extends IInterface {
    void execute(String serviceId, Bundle cfg, Bundle props, IgniteServiceCallback cb);

    void fetchOffers(String serviceId, Bundle props, IgniteServiceCallback cb);

    void initialize(Bundle cfg, Bundle identity, IgniteServiceCallback cb);

    void reportEvent(String serviceId, String eventId, Bundle extras, IgniteServiceCallback cb);

    void requestOffer(String serviceId, Bundle cfg, Bundle extras, IgniteServiceCallback cb);

    void sendEvent(String serviceId, String eventId, Bundle extras, IgniteServiceCallback cb);

    void setLogLevel(String message, int level);

    void start(Bundle cfg, Bundle extras, IgniteServiceCallback cb);

    void subscribe(String serviceId, Bundle props, IgniteServiceCallback cb);

    void updateProperties(String serviceId, Bundle cfg, Bundle extras, IgniteServiceCallback cb);

    String version();
}
