/*
 * Checks that OSUtils sets FLAG_KEEP_SCREEN_ON on the window of the activity UnityPlayer points
 * at, and clears it again.
 */
package com.sysaria.aw;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.WindowManager;

import com.sysaria.aw.osutils.OSUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OSUtilsTest
{
    @Test
    public void keepsScreenOnThenLetsItSleep()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        OSUtils.disableAutoSleep();
        // Masking with the one bit ignores every other flag the window carries.
        assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
        OSUtils.enableAutoSleep();
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
    }
}
