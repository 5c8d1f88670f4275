/*
 * Checks Asset on a Robolectric activity: the OBB directory and file name, finding and reading a
 * bundled asset, and failure when UnityPlayer has no activity.
 */
package com.sysaria.aw;

import static org.junit.Assert.*;

import android.app.Activity;

import com.sysaria.aw.asset.Asset;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetTest
{
    @Test
    public void givesObbNamesAndBundledAssets() throws Exception
    {
        ShadowEnvironment.addExternalDir("sd");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        assertTrue(Asset.initialize());
        assertEquals(activity.getObbDir().getPath(), Asset.getOBBPath());
        // An OBB name follows main.<version code>.<package>.obb, here version 1 of com.sysaria.aw.
        assertEquals("main.1.com.sysaria.aw.obb", Asset.getOBBFile());
        assertTrue(Asset.check("hello.txt"));
        assertFalse(Asset.check("missing.txt"));
        assertArrayEquals("bundled test asset\n".getBytes("UTF-8"), Asset.read("hello.txt"));
        // A missing asset gives an empty array, not null.
        assertEquals(0, Asset.read("missing.txt").length);
    }

    @Test
    public void initializeFailsWithoutGameActivity()
    {
        UnityPlayer.currentActivity = null;
        assertFalse(Asset.initialize());
    }
}
