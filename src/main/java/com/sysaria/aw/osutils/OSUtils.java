/*
 * Toggles the keep-screen-on window flag on the activity that Unity's player exposes through its
 * static currentActivity field. The field is looked up by reflection on every call.
 * disableAutoSleep sets the flag and enableAutoSleep clears it. Any failure, such as the class
 * being absent or the field still being null, is logged under tag AW and not rethrown.
 */
package com.sysaria.aw.osutils;

import java.lang.reflect.Field;

import android.app.Activity;
import android.util.Log;
import android.view.WindowManager;

public class OSUtils
{
	public static void disableAutoSleep()
	{
		try
		{
			Log.d("AW", "OSUtils.disableAutoSleep");
			Class unityClass = Class.forName("com.unity3d.player.UnityPlayer");
			Field unityActivity = unityClass.getField ("currentActivity");
			Activity activity = (Activity)unityActivity.get(null);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		catch (Exception e)
		{
			Log.d("AW", "OSUtils.disableAutoSleep", e);
		}
	}


	public static void enableAutoSleep()
	{
		try
		{
			Log.d("AW", "OSUtils.enableAutoSleep");
			Class unityClass = Class.forName("com.unity3d.player.UnityPlayer");
			Field unityActivity = unityClass.getField ("currentActivity");
			Activity activity = (Activity)unityActivity.get(null);
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		catch (Exception e)
		{
			Log.d("AW", "OSUtils.enableAutoSleep", e);
		}
	}
}
