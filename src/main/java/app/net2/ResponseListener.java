/*
 * Callback for a request that ends either with a nullable error message or with a non-null
 * response string.
 */
package app.net2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ResponseListener {
    void onFailure(@Nullable String error);

    void onSuccess(@NotNull String response);
}
