/*
 * Checks a Play Store purchase through the Adjust SDK and reports the outcome to the Flutter side
 * as a JSON message. adjustPurchaseVerification validates its inputs and starts an asynchronous
 * verification. Its listener calls notifyVerificationResult, which logs the result, maps Adjust's
 * status string to a VerificationStatus and calls sendToFlutter. sendToFlutter builds the message
 * with buildResponseJson and hands it to CalraTro.sendDataToFlutterModule. The error paths in the
 * first two methods also end in sendToFlutter with NOT_VERIFIED, so failures are reported rather
 * than left silent.
 */
package app.notif;

import android.util.Log;

import app.bridge.AnalyticsTracker;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustPlayStorePurchase;
import com.adjust.sdk.AdjustPurchaseVerificationResult;
import com.adjust.sdk.OnPurchaseVerificationFinishedListener;
import calratro.CalraTro;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for Adjust purchase verification
 */
public class PurchaseVerifier {
    /**
     * Verification status for purchase verification results
     */
    public enum VerificationStatus {
        /**
         * Each label is the text sent in the status field; NOT_VERIFIED covers missing input,
         * thrown errors and any Adjust status other than the three known ones.
         */
        PASSED("Passed"),
        FAILED("Failed"),
        UNKNOWN("Unknown"),
        NOT_VERIFIED("Not verified");

        public final String label;

        VerificationStatus(String label) {
            this.label = label;
        }
    }

    /**
     * Verifies Play Store purchase with Adjust SDK
     * @param productId Product ID from Play Store
     * @param purchaseToken Purchase token from Play Store
     * @param signature Purchase signature (unused)
     * @param orderId Order ID to use for correlation
     * @param price Price of the product
     */
    public static void adjustPurchaseVerification(
            @Nullable String productId,
            @Nullable String purchaseToken,
            @Nullable String signature,
            @Nullable String orderId,
            @Nullable Double price) {

        // signature is neither checked nor used, and a null price is allowed; it just leaves the
        // price key out of the JSON.
        if (productId == null || purchaseToken == null || orderId == null) {
            Log.e("AdjustPurchaseVerification", "Invalid parameters: productId, purchaseToken, and orderId cannot be null");
            // orderId may itself be null here, and then the message carries no orderId key.
            sendToFlutter(VerificationStatus.NOT_VERIFIED, orderId, productId, price);
            return;
        }

        Log.d("AdjustPurchaseVerification", 
              String.format("Starting verification - productId: %s, orderId: %s, price: %s", 
                           productId, orderId, price));

        // Only failures while building the purchase or starting the call are caught here; the
        // actual outcome arrives later through the listener.
        try {
            AdjustPlayStorePurchase purchase = new AdjustPlayStorePurchase(productId, purchaseToken);
            
            Adjust.verifyPlayStorePurchase(purchase, new OnPurchaseVerificationFinishedListener() {
                @Override
                public void onVerificationFinished(@Nullable AdjustPurchaseVerificationResult result) {
                    // The listener captures the caller's orderId, productId and price, because
                    // this class reads only status, code and message from the result.
                    notifyVerificationResult(result, orderId, productId, price);
                }
            });
        } catch (Exception e) {
            Log.e("AdjustPurchaseVerification", "Error initiating purchase verification", e);
            AnalyticsTracker.logException(e);
            sendToFlutter(VerificationStatus.NOT_VERIFIED, orderId, productId, price);
        }
    }

    /**
     * Handles verification result and sends to Flutter
     */
    public static void notifyVerificationResult(
            @Nullable AdjustPurchaseVerificationResult result,
            @Nullable String orderId,
            @Nullable String productId,
            @Nullable Double price) {

        // A null result makes logVerificationResult throw, and so does a null status string in the
        // switch; either way the catch below reports NOT_VERIFIED.
        try {
            logVerificationResult(result);
            sendToFlutter(toVerificationStatus(result), orderId, productId, price);
        } catch (Exception e) {
            Log.e("AdjustPurchaseVerification", "Error handling verification result", e);
            AnalyticsTracker.logException(e);
            sendToFlutter(VerificationStatus.NOT_VERIFIED, orderId, productId, price);
        }
    }

    /**
     * Converts Adjust verification result to VerificationStatus
     */
    public static VerificationStatus toVerificationStatus(@NotNull AdjustPurchaseVerificationResult result) {
        // Matching is exact and case-sensitive, so for example "Success" maps to NOT_VERIFIED.
        String verificationStatus = result.getVerificationStatus();

        switch (verificationStatus) {
            case "success": return VerificationStatus.PASSED;
            case "failure": return VerificationStatus.FAILED;
            case "unknown": return VerificationStatus.UNKNOWN;
            default: return VerificationStatus.NOT_VERIFIED;
        }
    }

    /**
     * Logs verification result for debugging
     */
    public static void logVerificationResult(@NotNull AdjustPurchaseVerificationResult result) {
        Log.d("AdjustPurchaseVerification", 
              String.format("Verification completed - Status: %s, Code: %d, Message: %s", 
                           result.getVerificationStatus(), result.getCode(), result.getMessage()));
    }

    /**
     * Sends verification result to Flutter
     */
    public static void sendToFlutter(
            @NotNull VerificationStatus status,
            @Nullable String orderId,
            @Nullable String productId,
            @Nullable Double price) {

        try {
            // Only JSONException is caught here; anything else thrown while sending goes to the
            // caller.
            JSONObject response = buildResponseJson(status.label, orderId, productId, price);
            CalraTro.sendDataToFlutterModule(response.toString(), false, true);
            Log.d("AdjustPurchaseVerification", 
                  String.format("Sent verification result to Flutter - Status: %s, OrderId: %s", 
                               status.label, orderId));
        } catch (JSONException e) {
            // When the JSON cannot be built, nothing reaches Flutter; the error is only logged and
            // tracked.
            Log.e("AdjustPurchaseVerification", "Error creating JSON response", e);
            AnalyticsTracker.logException(e);
        }
    }

    /**
     * Builds JSON response for Flutter
     */
    public static JSONObject buildResponseJson(
            @NotNull String status,
            @Nullable String orderId,
            @Nullable String productId,
            @Nullable Double price) throws JSONException {

        // route and action are the same for every message from this class. Putting a null value
        // into an org.json JSONObject removes the key, so a null orderId, productId or price is
        // simply absent. A NaN or infinite price makes put throw JSONException.
        JSONObject json = new JSONObject();
        json.put("route", "native");
        json.put("action", "adjustPurchaseVerification");
        json.put("status", status);
        json.put("orderId", orderId);
        json.put("productId", productId);
        json.put("price", price);
        return json;
    }
}
