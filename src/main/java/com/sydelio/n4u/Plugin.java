/*
 * Gives Unity scripts native dialogs, a progress spinner, and intents for sharing and for opening
 * profiles, videos and store pages. The constructor finds the current activity by reflection on
 * the Unity player class, and setActivity can replace it. UI work is posted to that activity's UI
 * thread. Most link methods build an intent in the shared field i, preferring the installed app's
 * package or URI scheme and falling back to a web URL, then pass it to startActivity. Dialog
 * button presses go back to Unity as a message to NativeListener.onCallback.
 */
package com.sydelio.n4u;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;

import java.lang.reflect.Method;

public class Plugin {

        public static String Tag = "Unity Native";

	private Class<?> unity;
	private Activity act;
        /**
         * Set by showSpinner and dismissed by hideSpinner. A second showSpinner replaces the
         * reference, so hideSpinner dismisses only the latest one.
         */
        private ProgressDialog spinner;

	public Plugin() {
		try{
			unity = Class.forName("com.unity3d.player.UnityPlayer");
            act = (Activity) unity.getDeclaredField("currentActivity").get(null);
        }catch(Exception e){
            e.printStackTrace();
        }
	}
	
	public void setActivity(Activity act){
		this.act = act;
		Log.d(Tag, "Activity Set");
	}
	
	/**
	 * Target object and method names that dListener passes to UnitySendMessage.
	 */
	private String uObj = "NativeListener";
	private String uCallback = "onCallback";

	public void showMessageDialog(final String title,final String message,final String positive,final String negative){
		
	    act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder d = new AlertDialog.Builder(act);
				d.setTitle(title);
				d.setMessage(message);
				// Both buttons share dListener. Because cancelable is false, the dialog closes
				// only through a button, and with a null negative label only the positive button
				// exists.
				d.setPositiveButton(positive, dListener);
		                d.setCancelable(false);
		                if(negative != null)
		                    d.setNegativeButton(negative, dListener);
				d.show();
				
			}
		});
	    
	}
	/**
	 * ProgressDialog.show creates and shows the dialog in one call, and the result is kept for
	 * hideSpinner.
	 */
	public void showSpinner(final String title,final String message){
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
	                    spinner = ProgressDialog.show(act, title, message);
			}
		});
	}
	public void hideSpinner(){
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
	                    spinner.dismiss();
			}
		});
	}
	
	DialogInterface.OnClickListener dListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Sends the absolute button id to the Unity listener object
			for(Method m : unity.getMethods())
			{
				if(!"UnitySendMessage".equals(m.getName())) continue;
				try {
					// The method is static, so the receiver is null; for example BUTTON_POSITIVE
					// (-1) arrives as 1 and BUTTON_NEGATIVE (-2) as 2.
					m.invoke(null, uObj, uCallback, String.valueOf(Math.abs(which)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Stops after the first method with that name, whether or not invoke succeeded.
				break;
			}

		}
	};
	



	/**
	 * The app intent is built from id only when the package lookup succeeds. A missing app makes
	 * getPackageInfo throw, which leaves info null, and the web fallback then uses name rather
	 * than id.
	 */
	public void openTwitter(String id,String name){
		i = null;
		PackageInfo info = null;
		try {
			info = act.getPackageManager().getPackageInfo("com.twitter.android", 0);
			i = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + id));
		} catch (Exception e) {
			e.printStackTrace();
		} 
		if(info == null)
		{
			i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/"+name));
		}
		startActivity(i);
	}
	
	/**
	 * With the app installed, sends a plain-text ACTION_SEND limited to that package; otherwise
	 * message is appended directly after text= in a web intent URL.
	 */
	public void tweet(String message){
		i = null;
		
		PackageInfo info = null;
		try {
			info = act.getPackageManager().getPackageInfo("com.twitter.android", 0);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		if(info != null)
		{
			i = new Intent(Intent.ACTION_SEND); 
			i.setType("text/plain");
			i.setPackage(info.applicationInfo.packageName);
			i.putExtra(Intent.EXTRA_TEXT, message);
		}else
		{
			String sharerUrl = "https://twitter.com/intent/tweet?text="+message;
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
		}
		startActivity(i);	
	}
	
	
	/**
	 * Same pattern as tweet, with uri sent as EXTRA_TEXT to the app or as the u parameter of the
	 * web sharer.
	 */
	public void shareUrlOnFacebook(String uri) {
		i = null;
		PackageInfo info = null;
		try {
			info = act.getPackageManager().getPackageInfo("com.facebook.katana", 0);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		if(info != null)
		{
			i = new Intent(Intent.ACTION_SEND);
			i.setPackage(info.applicationInfo.packageName);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_TEXT, uri);
		}else
		{
			String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u="+uri;
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
		}
		startActivity(i);
	}
	
	
	
	
	 /**
	  * Leaves the field i alone; the chooser, titled caption, lets the user pick any plain-text
	  * ACTION_SEND target.
	  */
	 public void openSharer(String subject,String body,String caption) {       
	Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	sharingIntent.setType("text/plain");
	sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
	startActivity(Intent.createChooser(sharingIntent, caption));
	}
	
	
	
	
	/**
	 * Uses a local intent, as openMarketApp does, not the shared field i.
	 */
	public void openMarketPublisher(String id) {
	    Uri marketUri = Uri.parse("market://search?q=pub:"+id);
	    Intent i = new Intent(Intent.ACTION_VIEW, marketUri);
	    startActivity(i);
	}
	
	public void openMarketApp(String id) {
	    Uri marketUri = Uri.parse("market://details?id="+id);
	    Intent i = new Intent(Intent.ACTION_VIEW, marketUri);
	    startActivity(i);
	}
	
	/**
	 * Same pattern as openTwitter, but the web fallback also uses id.
	 */
	public void openFacebook(String id){
		i = null;
		PackageInfo info = null;
		try {
			info = act.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			i = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + id));
		} catch (Exception e) {
			e.printStackTrace();
		} 
		if(info == null)
		{
			i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"+id));
		}
		startActivity(i);
	}
	/**
	 * Same pattern again; the web fallback is a watch URL with id as the v parameter.
	 */
	public void openYoutube(String id){
		i = null;
		PackageInfo info = null;
		try {
			info = act.getPackageManager().getPackageInfo("com.google.android.youtube", 0);
			i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
		} catch (Exception e) {
			e.printStackTrace();
		} 
		if(info == null)
		{
			i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.youtube.com/watch?v="+id));
		}
		startActivity(i);
	}
	    
	    /**
	     * Shared scratch intent for the profile and share methods. Each one resets it to null
	     * first and passes it to startActivity, whose parameter of the same name shadows it.
	     */
	    private Intent i = null;
	/**
	 * Does nothing when the intent or act is null. NEW_TASK is added before the start is posted to
	 * the UI thread, like the dialog calls. If no app handles the URI scheme, nothing is opened.
	 */
	public void startActivity(final Intent i){
		if(i != null && act != null){
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				act.runOnUiThread(new Runnable() {
			
					@Override
					public void run() {
						try {
							act.startActivity(i);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
		}
			
	
	}
	
	//Singleton
    private static Plugin _instance = null;
    /**
     * Lazily creates one Plugin; the first call captures whichever activity is current at that
     * moment.
     */
    public static Plugin instance(){
        if (_instance == null)
            _instance = new Plugin();
        return _instance;
    }
	
}
