/*
 * In this stub, setup, inventory queries and consumption call their listeners at once on the
 * caller's thread, unlike the billing helper, which waits on the billing service. Owned purchases
 * sit in one static map shared by every instance.
 */
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the billing helper, in front of the store's billing service, which is not rebuilt.
 * Written from the library's calls. Listeners are called at once, on the caller's thread. What
 * the store holds as owned (bought, not yet consumed) is kept in memory. The store's purchase
 * screen, StorePurchaseActivity, answers unpaid.
 */
public class IabHelper
{
    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception
    {
        public IabAsyncInProgressException(String message)
        {
            super(message);
        }
    }

    private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

    private boolean debugLog = false;
    private boolean setupDone = false;
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener = null;

    /**
     * The context and key are ignored, so no purchase signature is ever checked here; the helper
     * keeps the key to verify each purchase.
     */
    public IabHelper(Context context, String publicKey)
    {
    }

    private void log(String message)
    {
        if (debugLog)
        {
            Log.d("IabHelper", message);
        }
    }

    public void enableDebugLogging(boolean enable)
    {
        debugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener)
    {
        setupDone = true;
        log("setup done");
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public boolean isSetupDone()
    {
        return setupDone;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException
    {
        log("owned: " + owned.keySet());
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory(owned));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException
    {
        if (purchaseListener != null)
        {
            throw new IabAsyncInProgressException("Can't start purchase of " + sku + ": another purchase flow is in progress.");
        }
        log("launching purchase flow for " + sku);
        this.requestCode = requestCode;
        purchaseListener = listener;
        act.startActivityForResult(new Intent(act, StorePurchaseActivity.class), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (purchaseListener == null || requestCode != this.requestCode)
        {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;

        Purchase purchase = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", -1) == 0)
        {
            try
            {
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
            }
            catch (Exception e)
            {
                log("bad purchase data: " + e);
            }
        }
        if (purchase == null)
        {
            listener.onIabPurchaseFinished(new IabResult(-1005, "Purchase failed or cancelled."), null);
        }
        else
        {
            owned.put(purchase.productId, purchase);
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException
    {
        if (owned.remove(purchase.productId) != null)
        {
            listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of " + purchase.productId));
        }
        else
        {
            listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned: " + purchase.productId));
        }
    }
}
