/*
 * Calls each plug-in in turn on one Robolectric activity and prints what a user would see. The
 * plug-ins post their work to the paused main looper, so the run idles that looper after a call
 * before it reads dialogs, logs or intents. Across sections the shared state is the activity
 * field, which printIntents drains. The recording part follows a fixed order: start, stop, ask for
 * the merged screen file, add a frame for the thumbnail, then upload and wait for a final status.
 */
package example;

import static host.Host.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galvera.Galvera.c.a.c;
import com.galvera.Galvera.c.a.f;
import com.galvera.Galvera.c.a.g;
import com.galvera.Galvera.c.a.j;
import com.galvera.Galvera.c.a.m;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;
import com.sydelio.admobunityplugin.AdmobPlugin;
import com.unity3d.player.UnityPlayer;

import host.Host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import uploadserver.UploadServer;

/**
 * Plays Unity's part: sets UnityPlayer.currentActivity and calls each plug-in with sample values,
 * printing what a user would see.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	private Activity activity;

	/**
	 * Runs every task queued on the paused main looper; without it, dialogs and callbacks posted
	 * by a plug-in would not exist yet when they are read.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void print(Object line) {
		System.out.println("  " + line);
	}

	/**
	 * Idles first so intents started from posted tasks are included, then pops each started intent
	 * so it is printed only once, showing its data URI when set and its extras otherwise.
	 */
	private void printIntents() {
		idle();
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null;)
			print("started: " + i.getAction() + " " + (i.getData() != null ? i.getData() : i.getExtras()));
	}

	@Test
	public void run() throws Exception {
		// setup() takes the activity through its lifecycle to resumed, so dialogs and views can
		// attach to its window.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Assigned before the first plug-in call below.
		UnityPlayer.currentActivity = activity;

		System.out.println("== Native helpers (com.sydelio.n4u.Plugin)");
		com.sydelio.n4u.Plugin n4u = com.sydelio.n4u.Plugin.instance();
		n4u.showMessageDialog("Rate us", "Do you like the game?", "Yes", "Later");
		idle();
		// Read right after idling, so the latest alert dialog is the one showMessageDialog just
		// built.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		print("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + " ["
				+ dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Takes the first log entry under the UnityPlayer tag, where the reply to the click is
		// looked for.
		print("Unity received: " + ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
		n4u.showSpinner("Please wait", "Loading");
		idle();
		// The latest dialog is read after showSpinner and again after hideSpinner, so the two
		// lines show the change.
		print("spinner showing: " + ShadowDialog.getLatestDialog().isShowing());
		n4u.hideSpinner();
		idle();
		print("spinner showing: " + ShadowDialog.getLatestDialog().isShowing());
		// The intents these calls start are printed together by printIntents below.
		n4u.openTwitter("42", "sydelio");
		n4u.openFacebook("sydelio");
		n4u.openYoutube("dQw4w9WgXcQ");
		n4u.tweet("I scored 100!");
		n4u.shareUrlOnFacebook("http://example.com/score");
		n4u.openSharer("My score", "I scored 100!", "Share with");
		n4u.openMarketPublisher("Sydelio");
		n4u.openMarketApp("com.sydelio.game");
		printIntents();

		System.out.println("== Image viewer (com.sydelio.imageview4u.Plugin)");
		HttpServer server = Host.serveImage(64, 48);
		// The port is read from the running server, so the URL matches whatever port it bound.
		com.sydelio.imageview4u.Plugin.instance().openImage("http://127.0.0.1:" + server.getAddress().getPort() + "/image.png", "photo");
		// Captured straight after openImage; the run waits until this dialog stops showing before
		// it looks at the viewer.
		final Dialog loading = ShadowDialog.getLatestDialog();
		Host.until(new Host.Condition() {
			public boolean holds() {
				return !loading.isShowing();
			}
		});
		// A delay of 0 stops the server at once; it is only stopped after the wait, once the
		// download has had its chance.
		server.stop(0);
		// Takes the second-last shown dialog rather than the last one.
		View root = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2).getWindow().getDecorView();
		ImageView photo = find(root, ImageView.class);
		print("image shown: " + photo.getDrawable().getIntrinsicWidth() + "x" + photo.getDrawable().getIntrinsicHeight());
		Button save = find(root, Button.class);
		// The save button's listener is printed after one tap and again after a second tap, to
		// show the effect of each.
		Host.tap(photo);
		print("after a tap, the save button can be clicked: " + save.hasOnClickListeners());
		Host.tap(photo);
		print("after another tap: " + save.hasOnClickListeners());
		save.performClick();
		// File.length() gives 0 when nothing was saved at this path.
		File saved = new File(Environment.getExternalStorageDirectory(), "virtualud3d/photo.png");
		print("saved " + saved + " (" + saved.length() + " bytes), toast: " + ShadowToast.getTextOfLatestToast());
		print("broadcast: " + shadowOf(activity).getBroadcastIntents().get(0));

		System.out.println("== Ads (com.sydelio.admobunityplugin.AdmobPlugin)");
		AdmobPlugin ads = AdmobPlugin.instance();
		// Added before the banner is built and shown; it is read back from the banner's
		// lastRequest below.
		ads.addTestDevice("my-device");
		ads.initBannerAd("ca-app-pub-banner", 0, 2);
		ads.showAd();
		idle();
		// Looks for the banner in the activity's own window view tree.
		AdView banner = find(activity.getWindow().getDecorView(), AdView.class);
		print("banner shown, test devices " + banner.lastRequest.testDevices);
		ads.hideAd();
		idle();
		// A null parent means the banner was taken out of the view tree.
		print("banner shown after hideAd: " + (banner.getParent() != null));
		ads.getInterstitial("ca-app-pub-interstitial");
		idle();
		print("interstitial showing: " + ShadowDialog.getLatestDialog().isShowing());
		ads.openActivity("market://details?id=com.sydelio.game");
		printIntents();

		System.out.println("== Recording session (com.galvera.Galvera.c.a.j)");
		// The first call sets the sessions root and reopens leftover folders; later calls return
		// the current session, or a new one once it is closed.
		final c session = j.a(activity);
		session.a(new com.galvera.Galvera.c.n() {
			public void a(Surface surface) {
				print("the game draws into " + surface);
			}
		});
		session.e();
		idle();
		print("status: " + session.i());
		// Under Robolectric the recorder writes no video: put a sample where the device would have.
		String recorded = Host.record("short.mp4", (String) session.b(g.SCREEN).get(0));
		session.f();
		idle();
		print("status: " + session.i() + ", recorded " + recorded);
		// Asks for the screen file; the callback prints its path or the exception.
		session.a(g.SCREEN, new m() {
			public void a(g type, String path) {
				print("finished " + type + ": " + path);
			}

			public void a(g type, Exception exception) {
				print(type + " failed: " + exception);
			}
		});
		// Gives the shadow retriever a 16x16 frame at time 0 for the recorded path, so s() has a
		// frame to read; it must precede s().
		ShadowMediaMetadataRetriever.addFrame(recorded, 0L, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		print("thumbnail: " + session.s());
		UploadServer uploads = new UploadServer();
		session.m().a(uploads.address());
		// Waits for either end status, so a failed upload stops the wait as well.
		Host.until(new Host.Condition() {
			public boolean holds() {
				return session.i() == f.UPLOADED || session.i() == f.ERROR;
			}
		});
		uploads.stop();
		print("q(): " + session.q().toString(2));
	}
}
