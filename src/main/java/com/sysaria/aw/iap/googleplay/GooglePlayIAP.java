/*
 * Runs in-app purchases through IabHelper, keeping all state in static fields. initialize captures
 * the Unity activity, loads stored receipts and starts asynchronous setup. When setup succeeds, a
 * purchase-update receiver is registered and owned listed products are queried and consumed. buy
 * sets a purchase id's state to 0 and starts GooglePlayActivity, which calls buyStart. The result
 * returns through onActivityResult and onIabPurchaseFinished, and a successful purchase is
 * consumed. onConsumeFinished then stores the receipt and sets state 1, while failures set -1. The
 * purchase id travels as the developer payload so consumption can find it.
 */
package com.sysaria.aw.iap.googleplay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabBroadcastReceiver;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class GooglePlayIAP
{
    private static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Maps a purchase id to 0 (in progress), 1 (consumed with receipt stored) or -1 (failed);
     * getState reads it.
     */
    private static Map<Integer, Integer> stateMap = null;
    private static Activity activityUnity = null;
    /**
     * This is the id of the latest buy. onIabPurchaseFinished uses it on failure because it does
     * not read the purchase's payload there.
     */
    private static int currentPurchaseId;
    private static GooglePlayReceipt receipt = null;
    private static IabHelper mHelper = null;
    private static IabBroadcastReceiver mBroadcastReceiver = null;
    private static String currentProductId;

    public static boolean buy(String productId, int purchaseId)
    {
        boolean ret = false;

        Log.w("Unity", "GooglePlayIAP.buy productId:" + productId + " purchaseId:" + purchaseId);
        // Calls made before initialize, or before asynchronous setup ends, return false without
        // touching stateMap.
        if (mHelper == null)
        {
            Log.w("Unity", "GooglePlayIAP.buy error, mHelper is null");
        }
        else if (!mHelper.isSetupDone())
        {
            Log.w("Unity", "GooglePlayIAP.buy error, mHelper not setup");
        }
        else
        {
            currentProductId = productId;
            currentPurchaseId = purchaseId;
            // The state is recorded before the activity starts, so getState on this id works as
            // soon as buy returns true.
            stateMap.put(purchaseId, 0);
            // ready to start
            Intent i = new Intent(activityUnity, GooglePlayActivity.class);
            i.putExtra("ProductId", productId);
            i.putExtra("PurchaseId", purchaseId);
            activityUnity.startActivity(i);
            ret = true;
        }

        return ret;
    }

    public static void buyStart(Activity activity, String productId, int purchaseId)
    {
        Log.w("Unity", "GooglePlayIAP.buyStart productId:" + productId + " purchaseId:" + purchaseId);
        try
        {
            // Request code 1 goes to IabHelper. The payload is the purchase id as a decimal
            // string, which onConsumeFinished parses back: purchase id 42 travels as "42".
            mHelper.launchPurchaseFlow(activity, productId, 1, new MyOnIabPurchaseFinishedListener(), Integer.toString(purchaseId));
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            // Since this runs inside GooglePlayActivity, an immediate failure is reported only
            // through stateMap.
            stateMap.put(purchaseId, -1);
            Log.w("Unity", "GooglePlayIAP.buyStart error", e);
        }
    }

    public static void deleteReceipt(int purchaseId)
    {
        // receipt is created in initialize, so this and the two methods below throw
        // NullPointerException if called first.
        receipt.deleteReceipt(purchaseId);
    }

    public static byte[] getReceiptData(int purchaseId)
    {
        return receipt.getReceiptData(purchaseId);
    }

    public static int getReceiptPurchaseId()
    {
        return receipt.getReceiptPurchaseId();
    }

    public static int getState(int purchaseId)
    {
        // For an id that was never recorded, get returns null and intValue throws
        // NullPointerException.
        return stateMap.get(purchaseId).intValue();
    }

    public static boolean initialize()
    {
        boolean ret = false;
        try
        {
            Log.w("Unity", "GooglePlayIAP.initialize");
            // stateMap is created before the reflection below, so if that fails, buy still finds
            // mHelper null and returns false.
            currentProductId = null;
            currentPurchaseId = -1;
            stateMap = new HashMap<Integer, Integer>();

            // get UnityPlayer.currentActivity
            Class c = Class.forName("com.unity3d.player.UnityPlayer");
            Field f = c.getField("currentActivity");
            activityUnity = (Activity)f.get(null);
            // The registered callbacks all have empty bodies.
            activityUnity.getApplication().registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
            receipt = new GooglePlayReceipt(activityUnity);
            receipt.initialize();

            // buy refuses to run until this helper's setup is done.
            mHelper = new IabHelper(activityUnity, base64EncodedPublicKey);
            // enable debug logging (for a production application, you should set this to false).
            mHelper.enableDebugLogging(true);
            // start setup. This is asynchronous and the specified listener will be called once setup completes.
            mHelper.startSetup(new MyOnIabSetupFinishedListener());

            Log.w("Unity", "GooglePlayIAP.initialize done!");
            ret = true;
        }
        catch (Exception e)
        {
            Log.w("Unity", "GooglePlayIAP.initialize error", e);
        }

        return ret;
    }

    /**
     * GooglePlayActivity forwards its result here. IabHelper delivers it to the purchase listener
     * that buyStart passed in.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // handle the activity result
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public static void onConsumeFinished(Purchase purchase, IabResult result)
    {
        Log.w("Unity", "GooglePlayIAP.onConsumeFinished purchase:" + purchase + " result:" + result);
        // A payload that is not a decimal integer makes parseInt throw NumberFormatException out
        // of this callback, and no state is set.
        int purchaseId = Integer.parseInt(purchase.getDeveloperPayload());
        Log.w("Unity", "GooglePlayIAP.onConsumeFinished purchaseId:" + purchaseId);
        if (result.isSuccess())
        {
            // OK!
            Log.w("Unity", "GooglePlayIAP.onConsumeFinished OK");
            // The receipt is stored and saved before the state becomes 1, so a caller that sees 1
            // can fetch it at once with getReceiptData.
            receipt.addReceipt(purchaseId, purchase.getOriginalJson(), purchase.getSignature());
            stateMap.put(purchaseId, 1);
        }
        else
        {
            // failed
            Log.w("Unity", "GooglePlayIAP.onConsumeFinished failed");
            stateMap.put(purchaseId, -1);
        }
    }

    public static void onIabPurchaseFinished(IabResult result, Purchase purchase)
    {
        Log.w("Unity", "GooglePlayIAP.onIabPurchaseFinished result:" + result + " purchase:" + purchase);
        Log.w("Unity", "GooglePlayIAP.onIabPurchaseFinished productId:" + currentProductId + " purchaseId:" + currentPurchaseId);
        // On success the state stays 0 until consumption reports back in onConsumeFinished.
        if (result.isFailure())
        {
            // failed
            Log.w("Unity", "GooglePlayIAP.onIabPurchaseFinished failed");
            stateMap.put(currentPurchaseId, -1);
        }
        else
        {
            // consume this purchase
            try
            {
                // Consuming the purchase lets the same product be bought again; its result comes
                // to onConsumeFinished.
                mHelper.consumeAsync(purchase, new MyOnConsumeFinishedListener());
            }
            catch (IabHelper.IabAsyncInProgressException e)
            {
                Log.w("Unity", "GooglePlayIAP.onIabPurchaseFinished error", e);
                // Consumption could not start, so the purchase id is marked failed even though the
                // purchase itself succeeded.
                stateMap.put(currentPurchaseId, -1);
            }
        }
    }

    public static void onIabSetupFinished(IabResult result)
    {
        Log.w("Unity", "GooglePlayIAP.onIabSetupFinished result:" + result);
        if (!result.isSuccess())
        {
            // failed
            Log.w("Unity", "GooglePlayIAP.onIabSetupFinished error");
        }
        else
        {
            // Register for broadcast messages about updated purchases,
            // after IabHelper is set up and before the inventory is queried.
            mBroadcastReceiver = new IabBroadcastReceiver(new MyIabBroadcastListener());
            // This listens for the Play Store's purchases-updated broadcast; its handler only
            // logs.
            IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            activityUnity.registerReceiver(mBroadcastReceiver, broadcastFilter);

            // IAB is fully set up. Now, let's get an inventory of stuff we own.
            try
            {
                // get purchases
                mHelper.queryInventoryAsync(new MyQueryInventoryFinishedListener());
            }
            catch (IabHelper.IabAsyncInProgressException e)
            {
                Log.w("Unity", "GooglePlayIAP.onIabSetupFinished error", e);
            }
        }
    }

    public static void onQueryInventoryFinished(IabResult result, Inventory inv)
    {
        Log.w("Unity", "GooglePlayIAP.onQueryInventoryFinished result:" + result + " inventory:" + inv);

        if (result.isFailure())
        {
            // failed
            Log.w("Unity", "GooglePlayIAP.onQueryInventoryFinished failed");
        }
        else
        {
            // Only these product ids are checked, so an owned product not listed here is not
            // consumed.
            String[] productIds = new String[] {
                "com.sysaria.armoredwarriors.499cents",
                "com.sysaria.armoredwarriors.999cents",
                "com.sysaria.armoredwarriors.1999cents",
                "com.sysaria.armoredwarriors.4999cents",
                "com.sysaria.armoredwarriors.9999cents"
            };
            for (String productId : productIds)
            {
                // Each owned listed product is consumed, and its receipt is stored under the
                // purchase id in its payload. This covers purchases left unconsumed by an earlier
                // run.
                if (inv.hasPurchase(productId))
                {
                    // consume this purchase
                    Purchase purchase = inv.getPurchase(productId);
                    if (purchase != null)
                    {
                        // consume this purchase
                        try
                        {
                            Log.w("Unity", "GooglePlayIAP.onQueryInventoryFinished purchase:" + purchase);
                            mHelper.consumeAsync(purchase, new MyOnConsumeFinishedListener());
                        }
                        catch (IabHelper.IabAsyncInProgressException e)
                        {
                            Log.w("Unity", "GooglePlayIAP.onQueryInventoryFinished error", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * This only logs; the inventory is not queried again.
     */
    public static void receivedBroadcast()
    {
        Log.w("Unity", "GooglePlayIAP.receivedBroadcast");
    }

    /**
     * All callbacks are empty, so registering this has no effect on lifecycle handling.
     */
    private static class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks
    {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
        }

        public void onActivityDestroyed(Activity activity)
        {
        }

        public void onActivityPaused(Activity activity)
        {
        }

        public void onActivityResumed(Activity activity)
        {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {
        }

        public void onActivityStarted(Activity activity)
        {
        }

        public void onActivityStopped(Activity activity)
        {
        }
    }

    /**
     * This and the listener classes below each forward a single IabHelper callback to the matching
     * static method of GooglePlayIAP.
     */
    private static class MyIabBroadcastListener implements IabBroadcastReceiver.IabBroadcastListener
    {
        public void receivedBroadcast()
        {
            GooglePlayIAP.receivedBroadcast();
        }
    }

    private static class MyOnConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener
    {
        // Called when consumption is complete
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            GooglePlayIAP.onConsumeFinished(purchase, result);
        }
    }

    private static class MyOnIabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener
    {
        // Callback for when a purchase is finished async in google play
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            GooglePlayIAP.onIabPurchaseFinished(result, purchase);
        }
    }

    private static class MyQueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener
    {
        // Callback for when the inventory query is finished
        public void onQueryInventoryFinished(IabResult result, Inventory inv)
        {
            GooglePlayIAP.onQueryInventoryFinished(result, inv);
        }
    }

    private static class MyOnIabSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener
    {
        // Callback for setup process. This code will be executed once setup is finished.
        public void onIabSetupFinished(IabResult result)
        {
            GooglePlayIAP.onIabSetupFinished(result);
        }
    }
}
