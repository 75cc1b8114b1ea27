package consent;

import be.l_2;

import ui.config.ConsentState;

import org.jetbrains.annotations.NotNull;

// --- Manages consent state (saving, fetching, flushing buffer) ---
public interface ConsentManager {

    // Fetches the user's remote consents
    void getRemoteUserConsents (
            @NotNull String consentLayout,
            @NotNull l_2 onSuccess,
            @NotNull l_2 onFailure
    );
    // Processes the buffered consents
    void processConsentsBuffer();
    // Saves the current consents state
    void saveConsentsState(@NotNull ConsentState consentParams);
}
