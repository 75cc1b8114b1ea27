/*
 * Same fold for strings: adds the string's hashCode to hash, then multiplies. A null string throws
 * NullPointerException.
 */
package data.info.serializers;

public abstract class StringHashing {
    public static int combineStringHash(String str, int hash, int multiplier) {
        return (str.hashCode() + hash) * multiplier;
    }
}
