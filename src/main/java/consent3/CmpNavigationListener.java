/*
 * Navigation for the consent flow: to the second layer with a config, to a possibly null URL, or
 * finishing with a possibly null response.
 */
package consent3;

import consent.usercentrics.UsercentricsConsentUserResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CmpNavigationListener {

    void navigateToSecondLayer(@NotNull Config config);
    void navigateToUrl(@Nullable String url);
    void finishCMP(@Nullable UsercentricsConsentUserResponse consent);
}
