/*
 * Opens an image from a URL on the Unity player's current activity, which the constructor finds by
 * reflection. openImage runs on the UI thread, makes one ImageActivity on first use and reuses it
 * after that, loads the URL and then sets its name. instance() lazily makes one shared Plugin.
 */
package com.sydelio.imageview4u;

import android.app.Activity;
import android.util.Log;

import com.sydelio.VirtualInstrument.Image.ImageActivity;

public class Plugin {

	private Class<?> unity;
	private Activity act;
	private ImageActivity imageActivity = null;

	public Plugin() {
		try{
			unity = Class.forName("com.unity3d.player.UnityPlayer");
            act = (Activity) unity.getDeclaredField("currentActivity").get(null);
        }catch(Exception e){
            e.printStackTrace();
        }
        ImageActivity.path = "udpro";
	}
	
	public void openImage(final String url,final String name){
		Log.d("Unity Plugin",url);
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				if(imageActivity == null)
					imageActivity = new ImageActivity(act);
					
				imageActivity.load(url);
				imageActivity.name = name;
			}
		});
	}
	//Singleton
    private static Plugin _instance = null;
    public static Plugin instance(){
        if (_instance == null)
            _instance = new Plugin();
        return _instance;
    }

	
}
