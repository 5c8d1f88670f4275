/*
 * Gives static access to the current Unity activity's packaged assets and to where its expansion
 * (OBB) file is expected. initialize must run first. It gets the activity by reflection on
 * UnityPlayer.currentActivity and caches the activity's AssetManager, its OBB directory and an OBB
 * file name. check and read then open assets through that cached manager. Every failure is logged
 * and reported as false or an empty array rather than thrown.
 */
package com.sysaria.aw.asset;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.InputStream;
import java.lang.reflect.Field;

public class Asset {
    private static AssetManager assetManager = null;
    private static  String obbPath = null;
    private static  String obbFile = null;

    // check
    public static boolean check(String file) {
        boolean success = false;

        try {
            Log.d("AW", "Asset.check file:" + file);

            // If initialize has not succeeded, assetManager is null and the resulting exception is
            // caught, so check returns false.
            InputStream is = assetManager.open(file);
            is.close();
            // OK
            success = true;
        } catch (Exception e) {
            Log.d("AW", "Asset.check", e);
        }

        return success;
    }

    public static String getOBBFile() {
        return obbFile;
    }

    public static String getOBBPath() {
        return obbPath;
    }
    
    // initialize
    public static boolean initialize() {
        boolean success = false;

        try {
            Log.d("AW", "Asset.initialize");

            // get UnityPlayer.currentActivity
            Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
            Field f = c.getField("currentActivity");
            Activity currentActivity = (Activity) f.get(null);

            assetManager = currentActivity.getAssets();
            obbPath = currentActivity.getObbDir().getPath();
            String packageName = currentActivity.getPackageName();
            int versionCode = currentActivity.getPackageManager().getPackageInfo(packageName, 0 ).versionCode;
            // The name is built from the version code and package name, so version 12 of package p
            // gives "main.12.p.obb".
            obbFile = String.format("main.%d.%s.obb", versionCode, packageName);

            Log.d("AW", "Asset.initialize obbPath:" + obbPath);
            Log.d("AW", "Asset.initialize obbFile:" + obbFile);

            // OK
            success = true;
        } catch (Exception e) {
            Log.d("AW", "Asset.initialize", e);
        }

        return success;
    }

    // read
    public static byte[] read(String file) {
        byte[] data = {};
        
        try {
            Log.d("AW", "Asset.read file:" + file);

            InputStream stream = assetManager.open(file);
            // The buffer size comes from available(), so the result holds at most that many bytes.
            data = new byte[stream.available()];

            // read it through.
            int offset = 0, count;
            // This loops because one read may return fewer bytes than asked for. It stops when the
            // buffer is full or read returns 0 or -1.
            while (offset < data.length && (count = stream.read(data, offset, data.length - offset)) > 0) {
                offset += count;
            }
            stream.close();
        } catch (Exception e) {
            Log.d("AW", "Asset.read", e);
            // The buffer is reset so a partly read buffer is never returned; any failure yields an
            // empty array, never null.
            data = new byte[0];
        }

        return data;
    }
    
}
