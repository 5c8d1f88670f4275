package com.example.android.trivialdrivesample.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the billing helper's inventory: the purchases the store holds as owned.
 */
public class Inventory
{
    private Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> owned)
    {
        purchases = new HashMap<String, Purchase>(owned);
    }

    public boolean hasPurchase(String productId)
    {
        return purchases.containsKey(productId);
    }

    public Purchase getPurchase(String productId)
    {
        return purchases.get(productId);
    }

    public String toString()
    {
        return "Inventory: " + purchases.keySet();
    }
}
