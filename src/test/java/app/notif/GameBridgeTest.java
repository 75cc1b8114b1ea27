package app.notif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.adjust.sdk.AdjustPurchaseVerificationResult;

import in.mellavo.crossword.go.DartSide;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

    @Test
    public void purchaseVerificationAnswerGoesToDart() throws Exception {
        DartSide dart = DartSide.start().ready();

        assertEquals("true", dart.call("gameSpecific", "a", "adjustPurchaseVerification",
                "productId", "coins_100", "purchaseToken", "tok", "orderId", "GPA.1", "price", 0.99));

        JSONObject answer = dart.messages("native", "adjustPurchaseVerification").get(0);
        assertEquals("Not verified", answer.getString("status"));
        assertEquals("GPA.1", answer.getString("orderId"));
    }

    @Test
    public void verificationStatusesMapExactly() throws Exception {
        assertEquals(PurchaseVerifier.VerificationStatus.PASSED, PurchaseVerifier.toVerificationStatus(new AdjustPurchaseVerificationResult("success", 0, "")));
        assertEquals(PurchaseVerifier.VerificationStatus.FAILED, PurchaseVerifier.toVerificationStatus(new AdjustPurchaseVerificationResult("failure", 0, "")));
        assertEquals(PurchaseVerifier.VerificationStatus.NOT_VERIFIED, PurchaseVerifier.toVerificationStatus(new AdjustPurchaseVerificationResult("Success", 0, "")));
    }

    @Test
    public void pushTokenIsSentToDartAndMailOpensAChooser() throws Exception {
        DartSide dart = DartSide.start().ready();

        dart.call("gameSpecific", "a", "refreshFcmToken");
        assertTrue(dart.messages("native", "fcmToken").get(0).getString("token").length() > 0);

        dart.call("gameSpecific", "a", "shareOnMail", "r", "user7", "b", "12", "s", "Help");
        Intent chooser = shadowOf(dart.controller.get()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("UserId: user7,"));
    }
}
