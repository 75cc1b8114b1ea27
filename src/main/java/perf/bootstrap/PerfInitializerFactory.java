package perf.bootstrap;

import T4.i_2;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import perf.bootstrap.e_2;

import h4.g;

/**
 * Holds one provider per dependency and builds a new e_2 on each get() call.
 */
public final class PerfInitializerFactory implements R9.b_2 {
  public final Jd.a_2 appProvider;
  public final Jd.a_2 settingsProvider;
  public final Jd.a_2 transportProvider;
  public final Jd.a_2 logProvider;
  public final Jd.a_2 remoteConfigProvider;
  public final Jd.a_2 configResolverProvider;
  public final Jd.a_2 sessionManagerProvider;

  public PerfInitializerFactory(
      Jd.a_2 appProvider,
      Jd.a_2 settingsProvider,
      Jd.a_2 transportProvider,
      Jd.a_2 logProvider,
      Jd.a_2 remoteConfigProvider,
      Jd.a_2 configResolverProvider,
      Jd.a_2 sessionManagerProvider) {
    this.appProvider = appProvider;
    this.settingsProvider = settingsProvider;
    this.transportProvider = transportProvider;
    this.logProvider = logProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.configResolverProvider = configResolverProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public e_2 get() {
    // The provider order must match the parameter order of newInstance. The settings and log
    // providers are both cast to S4.b_2, so swapping them still compiles but passes each value in
    // the other's place. A provider returning the wrong type fails here with ClassCastException.
    return newInstance(
        (g) appProvider.get(),
        (S4.b_2) settingsProvider.get(),
        (i_2) transportProvider.get(),
        (S4.b_2) logProvider.get(),
        (RemoteConfigManager) remoteConfigProvider.get(),
        (f5.a_2) configResolverProvider.get(),
        (SessionManager) sessionManagerProvider.get());
  }

  /**
   * Static counterpart of the constructor. It takes the same providers in the same order.
   */
  public static PerfInitializerFactory create(
          Jd.a_2 appProvider,
          Jd.a_2 settingsProvider,
          Jd.a_2 transportProvider,
          Jd.a_2 logProvider,
          Jd.a_2 remoteConfigProvider,
          Jd.a_2 configResolverProvider,
          Jd.a_2 sessionManagerProvider) {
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
   * Builds a new instance each call and passes every argument through in order. Nothing is cached.
   */
  public static e_2 newInstance(
      g firebaseApp,
      S4.b_2 settingsChannelProvider,
      i_2 transportFactory,
      S4.b_2 logger,
      RemoteConfigManager remoteConfigManager,
      f5.a_2 configResolver,
      SessionManager sessionManager) {
    return new e_2(
        firebaseApp,
        settingsChannelProvider,
        transportFactory,
        logger,
        remoteConfigManager,
        configResolver,
        sessionManager);
  }
}
