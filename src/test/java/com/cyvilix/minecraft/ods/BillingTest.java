/*
 * Checks that billing with no store present answers every request as unpaid, and that a failure to
 * bind the store is reported as an analytics event in the Tracker log.
 */
package com.cyvilix.minecraft.ods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.cyvilix.minecraft.ods.action.ResultListener;
import com.cyvilix.minecraft.ods.ads.AdsPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class BillingTest extends AppTestBase {

    @Test
    public void withoutStoreBillingAnswersUnpaid() throws Exception {
        // Array cell, because the anonymous listener can only capture effectively final locals.
        int[] cancels = {0};
        ResultListener listener = new ResultListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
                cancels[0]++;
            }
        };
        app.subscribe(null, listener);
        app.purchase(null, listener);
        // One cancel for subscribe and one for purchase.
        assertEquals(2, cancels[0]);
        assertFalse(app.hasActiveSubscription());
        assertFalse(app.hasPurchasedProduct());
        // Turning on the iap and is_product flags and saving them must not make the app report a
        // subscription or a purchase.
        server.config().put("iap", true).put("is_product", true);
        AdsPrefs.saveData(server.config(), app);
        assertFalse(app.hasActiveSubscription());
        assertFalse(app.hasPurchasedProduct());
    }

    @Test
    public void billingErrorBecomesEvent() {
        // Makes bindService throw; ensureBillingReady then returns false at once, while the event
        // is logged later, hence the wait.
        shadowOf(app).setThrowInBindService(new SecurityException("no store"));
        assertFalse(app.ensureBillingReady());
        waitFor(() -> ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.equals(
                "{&t=event, &ec=Billing, &ea=BILLING_ERROR_BIND_PLAY_STORE_FAILED, &el=error in bindPlayServices no store}")));
    }
}
