/*
 * Loads consents and boots as a suspending call that takes a Continuation. It reports a possibly
 * null ConsentVariant and an InitialView that is never null.
 */
package consent2;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import consent.usercentrics.ConsentVariant;
import consent.usercentrics.InitialView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConsentBootstrapper {
    void loadConsents(boolean isRestart, @NotNull String change);

    @Nullable
    Object boot(boolean forceRefresh, @NotNull String source, @NotNull Continuation<? super Unit> cont);

    @Nullable
    ConsentVariant getVariant();

    @NotNull
    InitialView resolveInitialView();
}
