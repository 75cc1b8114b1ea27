/*
 * Read-only view of a template's metadata, where only the id, version and hidden flag are never
 * null.
 */
package app.promo.template;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TemplateInfo {

  @Nullable String getCategorySlug();

  @Nullable Boolean getDefaultConsentStatus();

  @Nullable String getDescription();

  @Nullable Boolean isDeactivated();

  boolean isHidden();

  @NotNull String getTemplateId();

  @NotNull String getVersion();
}
