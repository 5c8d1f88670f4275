/*
 * Unlike the helper's Purchase, this one takes no item type, and its productId is a package field
 * with no getter.
 */
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the billing helper's purchase: the store's purchase JSON and its signature.
 */
public class Purchase
{
    private String originalJson;
    private String signature;
    String productId;
    private String developerPayload;

    public Purchase(String originalJson, String signature) throws JSONException
    {
        JSONObject o = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
        productId = o.getString("productId");
        developerPayload = o.optString("developerPayload");
    }

    public String getDeveloperPayload()
    {
        return developerPayload;
    }

    public String getOriginalJson()
    {
        return originalJson;
    }

    public String getSignature()
    {
        return signature;
    }

    public String toString()
    {
        return "Purchase: " + originalJson;
    }
}
