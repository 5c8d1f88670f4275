/*
 * Binds AndroidIAPInterface to the static GooglePlayIAP methods, passing each call through
 * unchanged.
 */
package com.sysaria.aw.iap;

import com.sysaria.aw.iap.googleplay.GooglePlayIAP;

public class AndroidIAPImpl implements AndroidIAPInterface
{
    public boolean buy(String productId, int purchaseId)
    {
        return GooglePlayIAP.buy(productId, purchaseId);
    }

    public void deleteReceipt(int purchaseId)
    {
        GooglePlayIAP.deleteReceipt(purchaseId);
    }

    public byte[] getReceiptData(int purchaseId)
    {
        return GooglePlayIAP.getReceiptData(purchaseId);
    }

    public int getReceiptPurchaseId()
    {
        return GooglePlayIAP.getReceiptPurchaseId();
    }

    public int getState(int purchaseId)
    {
        return GooglePlayIAP.getState(purchaseId);
    }

    public String getStoreId()
    {
        // This is a constant store id; no Google Play call is made.
        return "GooglePlay";
    }

    public void initialize()
    {
        GooglePlayIAP.initialize();
    }
}
