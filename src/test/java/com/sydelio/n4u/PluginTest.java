/*
 * Robolectric tests of a plugin offering dialogs, a spinner, and links to social, store and share
 * pages. The activity is set as UnityPlayer.currentActivity; started() idles the main looper and
 * takes the next started intent, and install registers a package with the shadow package manager,
 * so each link is checked once without the matching app and once with it. unityMessage reads back
 * the message the tests expect to be sent after a button press.
 */
package com.sydelio.n4u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

	private Activity activity;
	private Plugin plugin;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		plugin = new Plugin();
	}

	private Intent started() {
		shadowOf(Looper.getMainLooper()).idle();
		// Idling first lets intents started from posted work be recorded; the result is null when
		// nothing was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	private String unityMessage() {
		// Takes the earliest entry under the tag, so a test that sent several messages would see
		// only its first.
		return ShadowLog.getLogsForTag("UnityPlayer").get(0).msg;
	}

	@Test
	public void messageDialogSendsThePressedButtonToUnity() {
		plugin.showMessageDialog("Title", "Message", "Yes", "No");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
		// The dialog is expected not to be cancelable, so only a button press answers it.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The pressed button is reported as the callback argument; the tests expect 2 for the
		// negative button and 1 for the positive.
		assertEquals("NativeListener.onCallback(2)", unityMessage());
	}

	@Test
	public void messageDialogWithoutNegativeHasOneButton() {
		plugin.showMessageDialog("Title", "Message", "OK", null);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With a null negative label, that button is expected to stay hidden.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("NativeListener.onCallback(1)", unityMessage());
	}

	@Test
	public void spinnerShowsAndHides() {
		plugin.showSpinner("Wait", "Loading");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		plugin.hideSpinner();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(spinner.isShowing());
	}

	@Test
	public void pagesOpenInTheirAppWhenInstalledElseOnTheWeb() {
		// Without the apps, web addresses are expected; the first page uses the name, while the
		// app address below uses the numeric id.
		plugin.openTwitter("42", "sydelio");
		assertEquals("https://twitter.com/sydelio", started().getDataString());
		plugin.openFacebook("7");
		assertEquals("https://www.facebook.com/7", started().getDataString());
		plugin.openYoutube("abc");
		assertEquals("http://m.youtube.com/watch?v=abc", started().getDataString());

		// After these installs the same calls are expected to use each app's own URI scheme
		// instead.
		install("com.twitter.android");
		install("com.facebook.katana");
		install("com.google.android.youtube");
		plugin.openTwitter("42", "sydelio");
		Intent twitter = started();
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals("twitter://user?user_id=42", twitter.getDataString());
		// The intent is expected to carry FLAG_ACTIVITY_NEW_TASK.
		assertTrue((twitter.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		plugin.openFacebook("7");
		assertEquals("fb://profile/7", started().getDataString());
		plugin.openYoutube("abc");
		assertEquals("vnd.youtube:abc", started().getDataString());
	}

	@Test
	public void sharingGoesToTheInstalledAppElseToTheWebSharer() {
		plugin.tweet("hello");
		// Without the app, the text is expected to go into the web share address as a query
		// parameter.
		assertEquals("https://twitter.com/intent/tweet?text=hello", started().getDataString());
		plugin.shareUrlOnFacebook("http://example.com");
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=http://example.com", started().getDataString());

		install("com.twitter.android");
		install("com.facebook.katana");
		plugin.tweet("hello");
		Intent tweet = started();
		// With the app installed, sharing is expected to use ACTION_SEND aimed at that package,
		// with the text as EXTRA_TEXT.
		assertEquals(Intent.ACTION_SEND, tweet.getAction());
		assertEquals("com.twitter.android", tweet.getPackage());
		assertEquals("hello", tweet.getStringExtra(Intent.EXTRA_TEXT));
		plugin.shareUrlOnFacebook("http://example.com");
		Intent share = started();
		assertEquals("com.facebook.katana", share.getPackage());
		assertEquals("http://example.com", share.getStringExtra(Intent.EXTRA_TEXT));

		plugin.openSharer("Subject", "Body", "Share with");
		// openSharer is expected to start a chooser titled with its third argument, wrapping an
		// intent that carries the subject and body.
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent sharing = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Subject", sharing.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", sharing.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void storePagesOpenOnTheActivitySet() {
		plugin.openMarketPublisher("Sydelio");
		assertEquals("market://search?q=pub:Sydelio", started().getDataString());
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		// Calls after setActivity are expected to start on the given activity rather than the
		// current one.
		plugin.setActivity(other);
		plugin.openMarketApp("com.sydelio.app");
		assertEquals("market://details?id=com.sydelio.app", shadowOf(other).getNextStartedActivity().getDataString());

		// With checkActivities on, starting an intent no installed app resolves fails, and the
		// test expects openMarketApp to end without error and start nothing.
		shadowOf(activity.getApplication()).checkActivities(true);
		plugin.openMarketApp("com.sydelio.app");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(other).getNextStartedActivity());
	}
}
