/*
 * Folds an int into a running hash as (value + hash) * multiplier; for example, (3 + 1) * 31 =
 * 124.
 */
package data.info.serializers;

public abstract class IntHashing {
    public static int combineIntHash(int value, int hash, int multiplier) {
        return (Integer.hashCode(value) + hash) * multiplier;
    }
}
