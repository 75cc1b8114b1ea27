/*
 * Marker interface extending LifecycleObserver with no members of its own.
 */
package powersave;

import androidx.lifecycle.LifecycleObserver;

public interface LifecycleListener extends LifecycleObserver {
}
