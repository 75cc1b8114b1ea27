/*
 * Checked exception that adds no members of its own.
 */
package app.settings.errors;

public final class RuleSetException extends Exception {
}
