/*
 * The contract AndroidIAP forwards to: starting a purchase, polling its state, reading and
 * deleting receipts by purchase id, and setup.
 */
package com.sysaria.aw.iap;

public interface AndroidIAPInterface
{
    public boolean buy(String productId, int purchaseId);
    public void deleteReceipt(int purchaseId);
    public byte[] getReceiptData(int purchaseId);
    public int getReceiptPurchaseId();
    public int getState(int purchaseId);
    public String getStoreId();
    public void initialize();
}
