/*
 * Exposes a non-null list of CardUISection entries for a card UI.
 */
package ui.config;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface CardUiConfig {
   @NotNull
   List<CardUISection> getCardUISections();
}
