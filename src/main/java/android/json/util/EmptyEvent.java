/*
 * A JsonObjects subclass whose constructor passes null, null, 3, null to its parent.
 */
package android.json.util;

public final class EmptyEvent extends JsonObjects {
    public EmptyEvent() {
        super(null, null, 3, null);
    }
}
