/*
 * Blocking and callback HTTP operations whose header maps are required, unlike AsyncHttpClient,
 * and whose get variants return Config or SettingsResponse.
 */
package network.client;

import kotlin.jvm.functions.Function1;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface HttpClient {

    @NotNull Config get(@NotNull String url,
            @NotNull Map<String, String> headers,
            @NotNull Function1 onSuccess,
            @NotNull Function1 onError);

    @NotNull String post(@NotNull String url,
            @NotNull Map<String, String> headers,
            @NotNull String body);

    @NotNull SettingsResponse get(@NotNull String url,
            @NotNull Map<String, String> headers);
}
