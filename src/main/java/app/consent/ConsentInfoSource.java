/*
 * Declares a lookup returning a non-null-annotated ConsentDisclosureObject for a UUID string.
 */
package app.consent;

import com.usercentrics.sdk.v2.settings.data.ConsentDisclosureObject;

import org.jetbrains.annotations.NotNull;

public interface ConsentInfoSource {
    @NotNull
    ConsentDisclosureObject fetchCookieInfo(@NotNull String uuid);
}
