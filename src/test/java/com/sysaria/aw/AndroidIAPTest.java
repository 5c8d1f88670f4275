/*
 * Drives AndroidIAP through Robolectric as the game would. Each test clears the static impl and
 * points UnityPlayer at a fresh activity, then buys. It builds the GooglePlayActivity the buy
 * started and hands that activity the store's result. getState reads 0 while a purchase waits, 1
 * once paid and -1 once cancelled or refused. Receipts are read back as two strings and must
 * survive further initialize calls until deleted.
 */
package com.sysaria.aw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.StorePurchaseActivity;
import com.sysaria.aw.iap.AndroidIAP;
import com.sysaria.aw.iap.googleplay.GooglePlayActivity;
import com.sysaria.aw.iap.googleplay.util.BinaryInputStream;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AndroidIAPTest
{
    private static final String PRODUCT = "com.sysaria.armoredwarriors.499cents";
    private Activity game;

    @Before
    public void setUp()
    {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        // Clearing impl starts each test uninitialized; setsUpTheStore depends on this when it
        // expects buy to fail before initialize.
        AndroidIAP.impl = null;
    }

    // The store's answer for a paid purchase; this test code alone sets the store to paid.
    private static Intent paid(int purchaseId, String orderId) throws Exception
    {
        // The purchase id travels as text in developerPayload, and
        // productStillOwnedIsConsumedAtSetUp expects it to be read back from there as purchase id
        // 9.
        String json = new JSONObject().put("productId", PRODUCT).put("orderId", orderId)
            .put("developerPayload", Integer.toString(purchaseId)).toString();
        // IabHelper.handleActivityResult builds a Purchase only for RESULT_OK with RESPONSE_CODE
        // 0; anything else is reported as failure -1005.
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", "signature-" + orderId);
    }

    // Buys as the game does and builds the GooglePlayActivity it started, which launches the store's purchase screen.
    private ShadowActivity buy(int purchaseId)
    {
        assertTrue(AndroidIAP.buy(PRODUCT, purchaseId));
        assertEquals(0, AndroidIAP.getState(purchaseId));
        // Robolectric only records started activities, so the recorded intent is used to build the
        // GooglePlayActivity by hand.
        Activity activity = Robolectric.buildActivity(GooglePlayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        return shadowOf(activity);
    }

    private static void answer(ShadowActivity activity, int resultCode, Intent data)
    {
        // Skips the store screen: the result goes straight back for the request the
        // GooglePlayActivity started.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, resultCode, data);
    }

    @Test
    public void setsUpTheStore()
    {
        // A buy before initialize is expected to be refused, and a fresh setup is expected to hold
        // no receipt (-1).
        assertFalse(AndroidIAP.buy(PRODUCT, 1));
        AndroidIAP.initialize();
        assertEquals("GooglePlay", AndroidIAP.getStoreId());
        assertTrue(shadowOf(game.getApplication()).hasReceiverForIntent(new Intent("com.android.vending.billing.PURCHASES_UPDATED")));
        assertEquals(-1, AndroidIAP.getReceiptPurchaseId());
    }

    @Test
    public void cancelledPurchaseFails()
    {
        AndroidIAP.initialize();
        ShadowActivity activity = buy(3);
        Intent request = activity.getNextStartedActivityForResult().intent;
        // StorePurchaseActivity sets RESULT_CANCELED in onCreate and finishes, so the helper
        // reports failure and state 3 turns to -1.
        Activity store = Robolectric.buildActivity(StorePurchaseActivity.class, request).setup().get();
        activity.receiveResult(request, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        assertEquals(-1, AndroidIAP.getState(3));
        assertEquals(-1, AndroidIAP.getReceiptPurchaseId());
    }

    @Test
    public void secondPurchaseWhileOneIsPendingFails()
    {
        AndroidIAP.initialize();
        buy(4);
        // buy(5) is still accepted and reads 0 inside the helper. Only once its GooglePlayActivity
        // is built does 5 turn to -1, while 4 stays pending.
        buy(5);
        assertEquals(0, AndroidIAP.getState(4));
        assertEquals(-1, AndroidIAP.getState(5));
    }

    @Test
    public void paidPurchaseKeepsItsReceiptAcrossRestartsUntilDeleted() throws Exception
    {
        AndroidIAP.initialize();
        // Repeating "order-" 250 times gives a 1500-character order id, so the receipt must hold
        // long strings intact.
        Intent answer = paid(7, "order-".repeat(250));
        answer(buy(7), Activity.RESULT_OK, answer);
        assertEquals(1, AndroidIAP.getState(7));
        assertEquals(7, AndroidIAP.getReceiptPurchaseId());
        byte[] data = AndroidIAP.getReceiptData(7);
        BinaryInputStream receipt = new BinaryInputStream(data);
        assertEquals(answer.getStringExtra("INAPP_PURCHASE_DATA"), receipt.readString());
        assertEquals(answer.getStringExtra("INAPP_DATA_SIGNATURE"), receipt.readString());

        // A second initialize plays a restart, and the stored receipt must come back byte for
        // byte.
        AndroidIAP.initialize();
        assertEquals(7, AndroidIAP.getReceiptPurchaseId());
        assertArrayEquals(data, AndroidIAP.getReceiptData(7));

        AndroidIAP.deleteReceipt(7);
        assertEquals(-1, AndroidIAP.getReceiptPurchaseId());
        AndroidIAP.initialize();
        assertEquals(-1, AndroidIAP.getReceiptPurchaseId());
    }

    @Test
    public void productStillOwnedIsConsumedAtSetUp() throws Exception
    {
        // A purchase the store was paid for, whose consumption never ran.
        IabHelper store = new IabHelper(game, "key");
        // Request code 1 matches the handleActivityResult call that follows. The empty listener
        // leaves the purchase only in the helper's static owned map, unconsumed.
        store.launchPurchaseFlow(game, PRODUCT, 1, (result, purchase) -> { }, "9");
        store.handleActivityResult(1, Activity.RESULT_OK, paid(9, "order-9"));

        AndroidIAP.initialize();
        // initialize is expected to find purchase 9 still owned, take its payload as the purchase
        // id and count it as paid.
        assertEquals(9, AndroidIAP.getReceiptPurchaseId());
        assertEquals(1, AndroidIAP.getState(9));
    }
}
