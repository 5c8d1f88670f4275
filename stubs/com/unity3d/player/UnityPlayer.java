package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity player, which the engine provides at run time. The library looks up
 * currentActivity by reflection; the host (here the example or a test) sets it.
 */
public class UnityPlayer
{
    public static Activity currentActivity;
}
