/*
 * A consent screen with enter and exit transitions and a root view; exit takes a callback.
 */
package consent3;

import android.view.View;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public interface CmpScreen {

    void enter();
    void exit(@NotNull Function0 onExit);
    @NotNull View getRootView();
}
