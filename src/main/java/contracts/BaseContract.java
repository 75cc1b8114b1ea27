package contracts;

/**
 * The base contract that ExtendedContract exposes.
 */
public interface BaseContract {
}
