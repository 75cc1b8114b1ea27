/*
 * A JsonObjects subclass whose constructor passes null, null, 3, null to its parent.
 */
package android.json.util;

public final class FallbackEvent extends JsonObjects {
    public FallbackEvent() {
        super(null, null, 3, null);
    }
}
