package consent;

import kotlin.jvm.functions.Function1;

import ui.config.ConsentState;

import org.jetbrains.annotations.NotNull;

// --- Manages consent state (saving, fetching, flushing buffer) ---
public interface ConsentManager {

    // Fetches the user's remote consents
    void getRemoteUserConsents (
            @NotNull String consentLayout,
            @NotNull Function1 onSuccess,
            @NotNull Function1 onFailure
    );
    // Processes the buffered consents
    void processConsentsBuffer();
    // Saves the current consents state
    void saveConsentsState(@NotNull ConsentState consentParams);
}
