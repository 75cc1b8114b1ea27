/*
 * Chooses the active settings geo rule for a session language; the rule arrives through the
 * continuation, and a SettingsException may be thrown.
 */
package miraren;

import app.settings.errors.SettingsException;

import kotlin.coroutines.Continuation;

import com.usercentrics.sdk.v2.ruleset.data.SessionGeoRule;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// slect cmp settings geo rule
public interface SessionGeoSettingsProvider {

    @Nullable
    Object getActiveSettingsId(@NotNull String sessionLang, @NotNull Continuation<? super SessionGeoRule> cont) throws SettingsException;
}
