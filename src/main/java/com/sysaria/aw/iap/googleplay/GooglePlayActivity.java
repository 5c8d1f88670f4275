/*
 * Short-lived activity that hosts one purchase flow. onStart reads the product and purchase ids
 * that GooglePlayIAP.buy put in the intent, then launches the billing flow. The billing result is
 * passed to GooglePlayIAP, after which the activity finishes.
 */
package com.sysaria.aw.iap.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class GooglePlayActivity extends Activity
{
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.w("Unity", "GooglePlayActivity.onActivityResult");
        GooglePlayIAP.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    protected void onStart()
    {
        Log.w("Unity", "GooglePlayActivity.onStart");
        super.onStart();
        Intent i = this.getIntent();
        String productId = i.getStringExtra("ProductId");
        // A missing extra gives -1 as the purchase id.
        int purchaseId = i.getIntExtra("PurchaseId", -1);
        GooglePlayIAP.buyStart(this, productId, purchaseId);
    }
}
