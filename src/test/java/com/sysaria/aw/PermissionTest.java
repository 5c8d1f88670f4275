/*
 * Runs Permission's request for write access to external storage through Robolectric. initialize
 * starts a PermissionActivity from the game activity; the test builds that activity and answers
 * its runtime request. getState reads 0 while asking, 1 once granted and -1 once it gives up. A
 * refusal is expected to show an explanation dialog. Accepting the dialog asks again with a new
 * request code, while refusing again or dismissing the dialog gives up and finishes the activity.
 */
package com.sysaria.aw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.sysaria.aw.permission.Permission;
import com.sysaria.aw.permission.PermissionActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest
{
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Activity game;

    @Before
    public void setUp()
    {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
    }

    // Starts the game's request and builds the PermissionActivity it started, as Android would.
    private PermissionActivity start()
    {
        Permission.initialize();
        assertEquals(0, Permission.getState());
        // Robolectric records the started intent without running it, so the activity is built from
        // that intent here.
        return Robolectric.buildActivity(PermissionActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    // Answers the activity's latest request as the person at the phone, and gives its code.
    private int answer(PermissionActivity activity, int result)
    {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the storage permission may be asked for.
        assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);
        // The callback is called directly with the chosen result, since Robolectric's record of
        // the request answers nothing.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
        return request.requestCode;
    }

    @Test
    public void grantedOnRequest()
    {
        PermissionActivity activity = start();
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(1, Permission.getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alreadyGrantedAsksNothing()
    {
        // With the permission already granted, the activity is expected to report 1 at once and
        // make no request.
        shadowOf(game.getApplication()).grantPermissions(STORAGE);
        PermissionActivity activity = start();
        assertEquals(1, Permission.getState());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void refusedThenExplainedThenRefusedAgainGivesUp()
    {
        PermissionActivity activity = start();
        int first = answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(0, Permission.getState());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted, which is expected to be the second
        // request.
        shadowOf(Looper.getMainLooper()).idle();

        int second = answer(activity, PackageManager.PERMISSION_DENIED);
        // The second request is expected to carry a different request code from the first.
        assertNotEquals(first, second);
        assertEquals(-1, Permission.getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dismissingTheExplanationGivesUp()
    {
        PermissionActivity activity = start();
        answer(activity, PackageManager.PERMISSION_DENIED);

        // Cancelling the dialog, as a back press would, is expected to count as giving up.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(-1, Permission.getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noGameActivityFails()
    {
        UnityPlayer.currentActivity = null;
        Permission.initialize();
        assertEquals(-1, Permission.getState());
    }
}
