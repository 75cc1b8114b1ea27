/*
 * Callback-based and blocking HTTP operations used by the network layer. get and post report
 * through onSuccess and onError. postSync and getSync return their result directly, while getSync2
 * is the suspending form of getSync.
 */
package network.client;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AsyncHttpClient {

    void get(@NotNull String url,
            @Nullable Map<String, String> headers,
            @NotNull Function1 onSuccess,
            @NotNull Function1 onError);

    void post(@NotNull String url,
            @NotNull String body,
            @Nullable Map<String, String> headers,
            @NotNull Function1 onSuccess,
            @NotNull Function1 onError);

    @NotNull String postSync(@NotNull String url,
            @NotNull String body,
            @Nullable Map<String, String> headers);

    @NotNull SettingsResponse getSync(@NotNull String url, @Nullable Map<String, String> headers);

    /**
     * Follows the compiled Kotlin suspend convention: the Object result is either a
     * SettingsResponse or the coroutine-suspended marker, and the continuation receives the value
     * later.
     */
    @Nullable Object getSync2(@NotNull String url,
            @Nullable Map<String, String> headers,
            @NotNull Continuation<? super SettingsResponse> continuation);
}
