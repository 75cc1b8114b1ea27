/*
 * Describes a screen's title, links, logo placement and language. The title, links, logo position
 * and content description are NotNull, while the close link, close-icon flag, language and logo
 * URL may be null.
 */
package ui.config;

import java.util.List;

import logo.LogoPosition;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ScreenConfig {
   @Nullable
   String getFirstLayerCloseLink();

   @NotNull
   List<LinkConfig> getLinks();

   @NotNull
   String getTitle();

   @Nullable
   LanguageConfig getLanguage();

   @Nullable
   Boolean getFirstLayerCloseIcon();

   @NotNull
   LogoPosition getLogoPosition();

   @NotNull
   String getContentDescription();

   @Nullable
   String getLogoURL();
}
