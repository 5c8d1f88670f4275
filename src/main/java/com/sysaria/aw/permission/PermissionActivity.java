/*
 * Runs the storage permission request flow and reports its outcome into Permission's static state.
 * onStart checks WRITE_EXTERNAL_STORAGE and either records success or starts a first request. When
 * the system asks for a rationale, an explanation dialog comes first. A denied first request shows
 * the explanation and asks once more under a second request code. A denial there, or cancelling
 * any dialog, records -1 and closes the activity. The phone-state codes follow the same two-step
 * pattern in the result handler.
 */
package com.sysaria.aw.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.ContextThemeWrapper;

public class PermissionActivity extends Activity {
    /**
     * Codes come in pairs: the _1 code is the first ask and the _2 code is the retry after an
     * explanation, and onRequestPermissionsResult routes on them.
     */
    private final int REQUEST_PERMISSION_STORAGE_1 = 101;
    private final int REQUEST_PERMISSION_STORAGE_2 = 102;
    private final int REQUEST_PERMISSION_PHONE_1 = 103;
    private final int REQUEST_PERMISSION_PHONE_2 = 104;
    private final String storageMessage = "requires you to provide access to the SD card, for storing game related information";
    private final String phoneMessage = "requires you to provide access to phone state to generate your game account";
    /**
     * These hold the pending permission and code for the rationale dialog's OK listener, and each
     * call overwrites them.
     */
    private static String  _permission;
    private static int _requestCode;

    /**
     * This is only reached on API 23 and up, because Permission.initialize launches this activity
     * only from M onward, where checkSelfPermission exists.
     */
    private boolean checkPermissions(String permission) {
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * This overload takes a single permission. The String[] overload called inside is Activity's
     * own system request, so the calls do not recurse.
     */
    private void requestPermissions(String permission, int requestCode) {
        _permission = permission;
        _requestCode = requestCode;
        String message = "";

        // Storage codes pick the storage text, and every other code, known or not, falls through
        // to the phone text.
        switch (requestCode) {
            case REQUEST_PERMISSION_STORAGE_1:
            case REQUEST_PERMISSION_STORAGE_2:
                message = storageMessage;
                break;

            case REQUEST_PERMISSION_PHONE_1:
            case REQUEST_PERMISSION_PHONE_2:
            default:
                message = phoneMessage;
                break;
        }

        // When the system asks for a rationale, the request waits until the user presses OK.
        // Otherwise it is issued at once.
        if (shouldShowRequestPermissionRationale(permission)) {
            showMessageOKCancel(message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[] {_permission}, _requestCode);
                    }
                });
        }
        else {
            requestPermissions(new String[] {permission}, requestCode);
        }
    }

    /**
     * A new dialog is built on each call, and only the OK button continues the flow.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert))
            .setMessage(message)
            .setPositiveButton("OK", okListener)
            // Back or a tap outside declines the explanation, so the caller reads -1.
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Permission.setState(-1);
                    finish();
                }
            })
            .create()
            .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // An interrupted request delivers no results and counts as denied
        switch (requestCode) {
            case REQUEST_PERMISSION_STORAGE_1:
                // Only the first result is read, since each request here asks for exactly one
                // permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Permission.setState(1);
                    finish();
                }
                else {
                    // A first denial explains the need and retries under code 102, whose denial is
                    // final.
                    showMessageOKCancel(storageMessage,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE_2);
                            }
                        });
                }
                break;

            case REQUEST_PERMISSION_STORAGE_2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Permission.setState(1);
                    finish();
                }
                else {
                    // A second denial is final: the state becomes -1 and the activity closes with
                    // no further dialog.
                    Permission.setState(-1);
                    finish();
                }
                break;

            case REQUEST_PERMISSION_PHONE_1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Permission.setState(1);
                    finish();
                }
                else {
                    showMessageOKCancel(phoneMessage,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION_PHONE_2);
                            }
                        });
                }
                break;

            case REQUEST_PERMISSION_PHONE_2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Permission.setState(1);
                    finish();
                }
                else {
                    Permission.setState(-1);
                    finish();
                }
                break;

            // Codes not issued by this class go to the base class.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onStart() {
        Log.w("Unity", "PermissionActivity.onStart");

        super.onStart();

        // The check sits in onStart rather than onCreate, so it repeats whenever the activity
        // becomes visible again. A grant finishes the activity with state 1.
        if (checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Permission.setState(1);
            finish();
        }
        else {
            requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_PERMISSION_STORAGE_1);
        }
    }
}
