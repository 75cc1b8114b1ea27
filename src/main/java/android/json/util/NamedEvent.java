/*
 * A JsonObjects subclass that passes its possibly null string first, then null, 2, null.
 */
package android.json.util;

import org.jetbrains.annotations.Nullable;

public final class NamedEvent extends JsonObjects {
    public NamedEvent(@Nullable String str) {
        super(str, null, 2, null);
    }
}
