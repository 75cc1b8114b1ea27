/*
 * Passes popup sends to CalraTro's three-argument send; initializePopupEngine does nothing.
 */
package calratro;

public class PopupBridge {

    public static void sendDataToPopupModule(final String params, boolean isActivity, boolean async) {
        CalraTro.sendDataToFlutterModule(params, isActivity, async);
    }

    public static void initializePopupEngine() {
    }
}
