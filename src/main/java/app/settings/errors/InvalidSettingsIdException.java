/*
 * Passes a fixed message asking for a valid settingsId or ruleSetId, plus null, to its superclass.
 */
package app.settings.errors;

public final class InvalidSettingsIdException extends JsonObjects {
    public InvalidSettingsIdException() {
        super("Please use a valid settingsId or ruleSetId.", null);
    }
}
