package com.example.android.trivialdrivesample.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the billing helper's receiver of the store's PURCHASES_UPDATED broadcast: it hands
 * each broadcast to its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver
{
    public interface IabBroadcastListener
    {
        void receivedBroadcast();
    }

    private IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        listener.receivedBroadcast();
    }
}
