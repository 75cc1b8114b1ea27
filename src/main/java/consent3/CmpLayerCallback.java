/*
 * A callback for drawing consent screens: the first layer gets UI config, active settings and
 * optional colours, the second layer gets its settings, and logo downloads can be cancelled.
 */
package consent3;

import consent.secondlayer.SecondLayerSettings;
import ui.config.UiConfig;
import consent.usercentrics.ActiveSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CmpLayerCallback {

    void showFirstLayer(@NotNull UiConfig uiConfig, @NotNull ActiveSettings activeSettings, @Nullable Integer accentColor, @Nullable Integer backgroundColor);
    void showSecondLayer(@NotNull SecondLayerSettings activeSettings);
    void cancelLogoDownload();
}
