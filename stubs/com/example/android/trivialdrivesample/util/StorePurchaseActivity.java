package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the store's purchase screen, which is not rebuilt. It answers unpaid: cancelled.
 */
public class StorePurchaseActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
