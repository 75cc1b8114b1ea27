/*
 * Declares a Kotlin suspend-style source that fetches a SettingsResponse for a package name and
 * string payload through a continuation.
 */
package ruleset;

import network.client.SettingsResponse;

import kotlin.coroutines.Continuation;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RuleSetSource {
    @Nullable
    Object getRuleSet(@NotNull String packageName, @NotNull Map<String, String> payload, @NotNull Continuation<? super SettingsResponse> continuation);
}
