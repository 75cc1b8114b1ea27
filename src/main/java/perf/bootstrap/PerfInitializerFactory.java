/*
 * Builds FirebasePerformance objects for a Dagger factory. create or the constructor stores seven
 * raw javax.inject providers without calling them. Each get() then pulls one value from each
 * provider, casts it to the type that newInstance expects, and passes the values in fixed
 * positional order. newInstance forwards them unchanged to the FirebasePerformance constructor, so
 * it can also be called directly when the dependencies are already resolved.
 */
package perf.bootstrap;

import com.google.firebase.FirebaseApp;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.config.ConfigResolver;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

/**
 * Holds one provider per dependency and builds a new FirebasePerformance on each get() call.
 */
public final class PerfInitializerFactory implements dagger.internal.Factory<FirebasePerformance> {
  /**
   * The seven fields are public and final. They are set once in the constructor and read only by
   * get(). Because they are raw Provider types, the compiler cannot check what each one yields.
   */
  public final javax.inject.Provider appProvider;
  /**
   * Yields the Firebase Provider that newInstance receives as settingsChannelProvider.
   */
  public final javax.inject.Provider settingsProvider;
  /**
   * Yields the FirebaseInstallationsApi that newInstance receives as transportFactory.
   */
  public final javax.inject.Provider transportProvider;
  /**
   * Yields the second Firebase Provider, which newInstance receives as logger.
   */
  public final javax.inject.Provider logProvider;
  public final javax.inject.Provider remoteConfigProvider;
  public final javax.inject.Provider configResolverProvider;
  public final javax.inject.Provider sessionManagerProvider;

  /**
   * Only stores the providers, so no dependency is resolved until get() runs; a null provider is
   * accepted here and fails with NullPointerException on the first get().
   */
  public PerfInitializerFactory(
      javax.inject.Provider appProvider,
      javax.inject.Provider settingsProvider,
      javax.inject.Provider transportProvider,
      javax.inject.Provider logProvider,
      javax.inject.Provider remoteConfigProvider,
      javax.inject.Provider configResolverProvider,
      javax.inject.Provider sessionManagerProvider) {
    this.appProvider = appProvider;
    this.settingsProvider = settingsProvider;
    this.transportProvider = transportProvider;
    this.logProvider = logProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.configResolverProvider = configResolverProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public FirebasePerformance get() {
    // The provider order must match the parameter order of newInstance. The settings and log
    // providers are both cast to Provider, so swapping them still compiles but passes each value in
    // the other's place. A provider returning the wrong type fails here with ClassCastException.
    return newInstance(
        (FirebaseApp) appProvider.get(),
        (Provider) settingsProvider.get(),
        (FirebaseInstallationsApi) transportProvider.get(),
        (Provider) logProvider.get(),
        (RemoteConfigManager) remoteConfigProvider.get(),
        (ConfigResolver) configResolverProvider.get(),
        (SessionManager) sessionManagerProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the providers in the same order.
   */
  public static PerfInitializerFactory create(
          javax.inject.Provider appProvider,
          javax.inject.Provider settingsProvider,
          javax.inject.Provider transportProvider,
          javax.inject.Provider logProvider,
          javax.inject.Provider remoteConfigProvider,
          javax.inject.Provider configResolverProvider,
          javax.inject.Provider sessionManagerProvider) {
    return new PerfInitializerFactory(
            appProvider,
            settingsProvider,
            transportProvider,
            logProvider,
            remoteConfigProvider,
            configResolverProvider,
            sessionManagerProvider);
  }

  /**
   * Passes its arguments straight to the FirebasePerformance constructor in the same order and
   * adds no caching, so each call yields a distinct object.
   */
  public static FirebasePerformance newInstance(
      FirebaseApp firebaseApp,
      Provider settingsChannelProvider,
      FirebaseInstallationsApi transportFactory,
      Provider logger,
      RemoteConfigManager remoteConfigManager,
      ConfigResolver configResolver,
      SessionManager sessionManager) {
    return new FirebasePerformance(
        firebaseApp,
        settingsChannelProvider,
        transportFactory,
        logger,
        remoteConfigManager,
        configResolver,
        sessionManager);
  }
}
