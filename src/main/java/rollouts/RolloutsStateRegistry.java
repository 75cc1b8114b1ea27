package rollouts;

import androidx.annotation.NonNull;

import rolloutsstate.RolloutsStateSubscriber;

/**
 * Lets a component subscribe to rollouts state changes under a string id.
 */
public interface RolloutsStateRegistry {
  /**
   * Registers a listener for rollouts state changes.
   */
  void registerRolloutsStateSubscriber(
      @NonNull String subscriberId, @NonNull RolloutsStateSubscriber rolloutsStateSubscriber);
}
