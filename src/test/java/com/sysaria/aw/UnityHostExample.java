/*
 * Calls each job in the game's order on one Robolectric activity and prints the results: assets,
 * screen sleep, the storage permission, then a store purchase. For the permission and store steps,
 * the example builds each started activity from its recorded intent and answers in place of the
 * phone. The store screen always answers cancelled, so the purchase ends at -1 with no receipt.
 */
package com.sysaria.aw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import com.example.android.trivialdrivesample.util.StorePurchaseActivity;
import com.sysaria.aw.asset.Asset;
import com.sysaria.aw.iap.AndroidIAP;
import com.sysaria.aw.iap.googleplay.GooglePlayActivity;
import com.sysaria.aw.osutils.OSUtils;
import com.sysaria.aw.permission.Permission;
import com.sysaria.aw.permission.PermissionActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The example: plays the game's part, calling each job as the game's scripts do and printing what
 * comes back. It also does what Android and the person at the phone would. Run it with
 * mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    @Test
    public void run() throws Exception
    {
        ShadowEnvironment.addExternalDir("sd");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;

        System.out.println("Asset.initialize: " + Asset.initialize());
        System.out.println("Asset.getOBBPath: " + Asset.getOBBPath());
        System.out.println("Asset.getOBBFile: " + Asset.getOBBFile());
        System.out.println("Asset.check hello.txt: " + Asset.check("hello.txt") + ", missing.txt: " + Asset.check("missing.txt"));
        // For the missing asset, read gives an empty array, which prints as "[]".
        System.out.println("Asset.read hello.txt: " + new String(Asset.read("hello.txt"), "UTF-8").trim() + ", missing.txt: " + Arrays.toString(Asset.read("missing.txt")));

        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        OSUtils.disableAutoSleep();
        System.out.println("OSUtils.disableAutoSleep: keep screen on = " + ((game.getWindow().getAttributes().flags & keepOn) != 0));
        OSUtils.enableAutoSleep();
        System.out.println("OSUtils.enableAutoSleep: keep screen on = " + ((game.getWindow().getAttributes().flags & keepOn) != 0));

        Permission.initialize();
        System.out.println("Permission.getState while asking: " + Permission.getState());
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        // Granting the permission to the app before passing PERMISSION_GRANTED keeps any later
        // permission check in step with the answer given.
        shadowOf(game.getApplication()).grantPermissions(request.requestedPermissions);
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        System.out.println("Permission.getState after the user grants " + request.requestedPermissions[0] + ": " + Permission.getState());

        AndroidIAP.initialize();
        System.out.println("AndroidIAP.getStoreId: " + AndroidIAP.getStoreId());
        String productId = "com.sysaria.armoredwarriors.499cents";
        System.out.println("AndroidIAP.buy " + productId + " purchaseId 1: " + AndroidIAP.buy(productId, 1));
        System.out.println("AndroidIAP.getState(1) while buying: " + AndroidIAP.getState(1));
        // Building GooglePlayActivity launches the store screen for a result. Building
        // StorePurchaseActivity from that request runs its onCreate, which sets RESULT_CANCELED
        // and finishes.
        ShadowActivity buying = shadowOf(Robolectric.buildActivity(GooglePlayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get());
        Intent storeRequest = buying.getNextStartedActivityForResult().intent;
        ShadowActivity store = shadowOf(Robolectric.buildActivity(StorePurchaseActivity.class, storeRequest).setup().get());
        System.out.println("store's purchase screen answers: " + (store.getResultCode() == Activity.RESULT_OK ? "paid" : "cancelled"));
        // Returning the cancelled result is expected to turn purchase 1 to -1 and leave
        // getReceiptPurchaseId at -1.
        buying.receiveResult(storeRequest, store.getResultCode(), store.getResultIntent());
        System.out.println("AndroidIAP.getState(1): " + AndroidIAP.getState(1));
        System.out.println("AndroidIAP.getReceiptPurchaseId: " + AndroidIAP.getReceiptPurchaseId());
    }
}
