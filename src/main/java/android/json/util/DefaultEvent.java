/*
 * A JsonObjects subclass whose constructor passes null, null, 3, null to its parent.
 */
package android.json.util;

public final class DefaultEvent extends JsonObjects {
    public DefaultEvent() {
        super(null, null, 3, null);
    }
}
