/*
 * Converts consent settings, services and legal-basis translations into a list of ServiceItem
 * entries for display.
 */
package consent.core;

import com.usercentrics.sdk.v2.settings.data.UsercentricsService;
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings;
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization;

import ui.config.ServiceItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ServiceListMapper {
    @NotNull
    List<ServiceItem> map(@NotNull UsercentricsSettings settings, @NotNull List<UsercentricsService> services, @NotNull LegalBasisLocalization legalBasis);
}
