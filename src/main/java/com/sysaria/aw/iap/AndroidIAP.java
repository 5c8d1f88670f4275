/*
 * Static front for in-app purchases that forwards each call to an AndroidIAPInterface
 * implementation loaded by class name in initialize. Until that load succeeds, calls return
 * neutral values instead of failing: false, null or -1, and deleteReceipt does nothing.
 */
package com.sysaria.aw.iap;

import android.util.Log;

public class AndroidIAP
{
    public static AndroidIAPInterface impl = null;

    public static boolean buy(String productId, int purchaseId)
    {
        return impl == null ? false : impl.buy(productId, purchaseId);
    }

    public static void deleteReceipt(int purchaseId)
    {
        if (impl != null)
        {
            impl.deleteReceipt(purchaseId);
        }
    }

    public static byte[] getReceiptData(int purchaseId)
    {
        return impl == null ? null : impl.getReceiptData(purchaseId);
    }

    public static int getReceiptPurchaseId()
    {
        return impl == null ? -1 : impl.getReceiptPurchaseId();
    }

    public static int getState(int purchaseId)
    {
        return impl == null ? -1 : impl.getState(purchaseId);
    }

    public static String getStoreId()
    {
        return impl == null ? null : impl.getStoreId();
    }

    public static void initialize()
    {
        try
        {
            // The implementation is looked up by name, so this class has no compile-time reference
            // to it. If loading fails, impl stays null; if impl.initialize() throws, impl stays
            // set anyway.
            impl = (AndroidIAPInterface)Class.forName("com.sysaria.aw.iap.AndroidIAPImpl").newInstance();
            impl.initialize();
        }
        catch (Exception e)
        {
            Log.w("Unity", "AndroidIAP.initialize", e);
        }
    }
}
