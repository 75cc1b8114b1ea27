package consent3;

import android.view.View;

import be.a_2;

import org.jetbrains.annotations.NotNull;

/**
 * A consent screen with enter and exit steps and one root view.
 */
public interface CmpScreen {

    void enter();
    void exit(@NotNull a_2 onExit);
    @NotNull View getRootView();
}
