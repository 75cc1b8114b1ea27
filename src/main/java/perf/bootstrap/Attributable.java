package perf.bootstrap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/** An interface that can be annotated with arbitrary metadata like String key-value pair. */
public interface Attributable {
  /**
   * Returns the value set for the given attribute.
   *
   * @param attribute Name of the attribute to get.
   */
  @Nullable
  String getAttribute(@NonNull String attribute);

  /**
   * Returns all the attributes set.
   */
  @NonNull
  Map<String, String> getAttributes();

  /**
   * Sets a specific attribute to a specific value.
   *
   * @param attribute Name of the attribute, this is a key in key-value pair.
   * @param value Value of the attribute, this is a value in key-value pair.
   */
  void putAttribute(@NonNull String attribute, @NonNull String value);

  /**
   * Removes the given attribute.
   *
   * @param attribute Attribute to be removed.
   */
  void removeAttribute(@NonNull String attribute);
}
