/*
 * Turns consent settings, a service list and legal-basis translations into one ConsentContent. An
 * optional controller id is passed along.
 */
package consent.core;

import com.usercentrics.sdk.v2.settings.data.UsercentricsService;
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings;
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ui.config.ConsentContent;

public interface ConsentServiceMapper {
    @NotNull
    ConsentContent map(@NotNull UsercentricsSettings settings, @NotNull List<UsercentricsService> services, @NotNull LegalBasisLocalization legalBasis, @Nullable String controllerId);
}
