// Stand-in for the Unity engine, which is not rebuilt here: the plug-ins read currentActivity and
// call UnitySendMessage by reflection; this host only logs the message.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
	}
}
