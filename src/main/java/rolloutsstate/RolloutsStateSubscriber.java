package rolloutsstate;

/**
 * A component told of rollouts state changes; RolloutsStateRegistry keeps them by id.
 */
public interface RolloutsStateSubscriber {
}
