/*
 * Holds a static permission state that a caller can poll with getState. On devices before M,
 * initialize marks it granted at once. Otherwise it launches PermissionActivity, which writes the
 * outcome back through setState.
 */
package com.sysaria.aw.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;

public class Permission {
    /**
     * 0 means pending, 1 granted, and -1 denied or failed.
     */
    private static int state = 0;

    public static int getState() {
        return state;
    }
    public static void setState(int _state) {
        state = _state;
    }

    public static void initialize() {
        Log.w("Unity", "Permission.initialize");

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                state = 1;
            }
            else {
                state = 0;

                // The activity comes from UnityPlayer's static currentActivity field. A missing
                // class or field, or a null value, ends in the catch with -1.
                Class cls = Class.forName("com.unity3d.player.UnityPlayer");
                Field f = cls.getField("currentActivity");

                Activity activity = (Activity) f.get(null);
                activity.startActivity(new Intent(activity, PermissionActivity.class));

                Log.w("Unity", "Permission.initialize done!");
            }
        }
        catch (Exception ex) {
            Log.w("Unity", "Permission.initialize error", ex);
            state = -1;
        }
    }
}
