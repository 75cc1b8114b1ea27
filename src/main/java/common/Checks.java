package common;

/**
 * Argument checks shared by the utility classes.
 */
public final class Checks {
    private Checks() {
    }

    /** Returns the reference, or throws NullPointerException naming it when it is null. */
    public static <T> T checkNotNull(T reference, Object name) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(name));
        }
        return reference;
    }
}
