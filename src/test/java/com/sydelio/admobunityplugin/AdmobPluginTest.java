/*
 * Robolectric tests of AdmobPlugin on a real activity set as UnityPlayer.currentActivity. The
 * plugin's effects are checked only after idling the main looper; the tests cover the banner's
 * layout, placement and test devices, the interstitial dialog and opening a URI.
 */
package com.sydelio.admobunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdmobPluginTest {

	private Activity activity;
	private AdmobPlugin plugin;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		plugin = new AdmobPlugin();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private FrameLayout adLayout() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The ad layout is expected to be the last child added to the content view.
		return (FrameLayout) content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void bannerIsCreatedOnceShownWhereSetAndHidden() {
		plugin.addTestDevice("device-1");
		plugin.initBannerAd("unit-1", 2, 5);
		idle();
		FrameLayout layout = adLayout();
		// initBannerAd alone is expected to add an empty layout; the banner view appears only
		// after showAd.
		assertEquals(0, layout.getChildCount());
		plugin.showAd();
		idle();
		AdView banner = (AdView) layout.getChildAt(0);
		assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		// The emulator id is expected first, then the test devices in the order they were added.
		assertEquals(Arrays.asList(AdRequest.DEVICE_ID_EMULATOR, "device-1"), banner.lastRequest.testDevices);

		plugin.hideAd();
		idle();
		// hideAd is expected to detach the banner from its parent.
		assertNull(banner.getParent());
		// Only the last setPosition before showAd is expected to count.
		plugin.setPosition(9);
		plugin.setPosition(6);
		plugin.addTestDevice("device-2");
		plugin.initBannerAd("unit-2", 1, 0);
		plugin.showAd();
		idle();
		// A second initBannerAd is expected to reuse the same layout and banner, while the next
		// request carries every test device added so far.
		assertSame(layout, adLayout());
		assertSame(banner, layout.getChildAt(0));
		assertEquals(Gravity.BOTTOM | Gravity.LEFT, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		assertEquals(Arrays.asList(AdRequest.DEVICE_ID_EMULATOR, "device-1", "device-2"), banner.lastRequest.testDevices);
	}

	@Test
	public void interstitialShowsItselfOnceLoaded() {
		plugin.getInterstitial("unit-3");
		idle();
		// The interstitial is expected to show itself once loaded; the later showInterstitial call
		// makes a second shown dialog.
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		plugin.showInterstitial();
		idle();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void openActivityViewsTheUri() {
		plugin.openActivity("market://details?id=com.sydelio.app");
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The URI is expected to be passed unchanged as the data of an ACTION_VIEW intent.
		assertEquals("market://details?id=com.sydelio.app", intent.getDataString());
	}
}
