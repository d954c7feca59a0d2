/*
 * Bridges a Unity game to Google Mobile Ads banners and interstitials. The constructor reads the
 * running activity from UnityPlayer.currentActivity by reflection, and each view change is posted
 * to that activity's UI thread. initBannerAd creates a banner once, inside a full-screen
 * FrameLayout laid over the activity content; showAd and hideAd then attach and detach it, and
 * later initBannerAd calls only request a new ad. Each request marks the emulator and the ids
 * given to addTestDevice as test devices. getInterstitial loads a fresh interstitial and shows it
 * as soon as it loads.
 */
package com.sydelio.admobunityplugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class AdmobPlugin {
	public static final String TAG = "UnityPlugin_Admob";

	private Class<?> unity;
	private Activity activity;

	private AdView adView;
	/**
	 * Gravity used when showAd attaches the banner; 0 until setPosition matches a code.
	 */
	private int adGravity;

	private static FrameLayout adlayout;
	private static AdmobPlugin _instance = null;
	/**
	 * Ids copied into each later ad request; adding one does not change a request already built.
	 */
	private ArrayList<String> testDevices = new ArrayList<String>();
	private InterstitialAd interstitial;

	public AdmobPlugin() {
		// If the Unity player class or its field cannot be read, the error is printed and activity
		// stays null.
		try {
			unity = Class.forName("com.unity3d.player.UnityPlayer");
			activity = (Activity) unity.getDeclaredField("currentActivity").get(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addTestDevice(String id) {
		testDevices.add(id);
	}

	/**
	 * Maps codes 0 to 8 to placements: 0 to 2 are bottom, centre and top in the middle column, 3
	 * to 5 the right edge, and 6 to 8 the left edge. For example, 4 gives RIGHT | CENTER_VERTICAL.
	 * Any other code keeps the previous gravity.
	 */
	public void setPosition(int position) {
		switch (position) {
		case 0:
			adGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			break;
		case 1:
			adGravity = Gravity.CENTER;
			break;
		case 2:
			adGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			break;
		case 3:
			adGravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		case 4:
			adGravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			break;
		case 5:
			adGravity = Gravity.TOP | Gravity.RIGHT;
			break;
		case 6:
			adGravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case 7:
			adGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			break;
		case 8:
			adGravity = Gravity.TOP | Gravity.LEFT;
			break;
		}
	}

	/**
	 * When a banner already exists, only a new request is loaded, and pubid, addSize and position
	 * are ignored. Otherwise the overlay, placement and size are set up and the first ad is
	 * requested; the banner stays hidden until showAd.
	 */
	public void initBannerAd(final String pubid, final int addSize, final int position) {

		if (adView != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					AdRequest.Builder requestBuilder = new AdRequest.Builder();
					requestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
					for (int i = 0; i < testDevices.size(); i++) {
						requestBuilder.addTestDevice(testDevices.get(i));
					}
					adView.loadAd(requestBuilder.build());
				}
			});
		} else {

			Log.d(TAG, "InitBannerCalled");
			activity.runOnUiThread(new Runnable() {
				public void run() {
					adlayout = new FrameLayout(activity);
					// The overlay fills the window on top of the existing content; showAd places
					// the banner inside it by gravity.
					activity.addContentView(adlayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					setPosition(position);
					adView = new AdView(activity);
					adView.setAdUnitId(pubid);
					// Size codes: 1 is a medium rectangle, 2 a full banner, 3 a leaderboard, and
					// anything else the standard banner.
					if (addSize == 1) {
						adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
					} else if (addSize == 2) {
						adView.setAdSize(AdSize.FULL_BANNER);
					} else if (addSize == 3) {
						adView.setAdSize(AdSize.LEADERBOARD);
					} else {
						adView.setAdSize(AdSize.BANNER);
					}

					AdRequest.Builder requestBuilder = new AdRequest.Builder();
					requestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
					for (int i = 0; i < testDevices.size(); i++) {
						requestBuilder.addTestDevice(testDevices.get(i));
					}
					adView.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
							super.onAdLoaded();
						}
					});

					adView.loadAd(requestBuilder.build());
				}

			});
		}

	}

	/**
	 * Loading does not attach the banner; this adds it at wrap_content with adGravity. A
	 * second add throws because the view already has a parent, and the catch logs it.
	 */
	public void showAd() {
		if (adView != null) {
			Log.d(TAG, "Show Ad Called");
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, adGravity);
						adlayout.addView(adView, lp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	/**
	 * Detaches the banner from the overlay but keeps the view, so showAd can attach it again.
	 */
	public void hideAd() {
		if (adView != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						Log.d(TAG, "Hide Ad Called");
						adlayout.removeView(adView);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Hands the URI string, parsed unchanged, to whichever app handles ACTION_VIEW for it.
	 */
	public void openActivity(final String uri) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Uri marketUri = Uri.parse(uri);
				Intent i = new Intent(Intent.ACTION_VIEW, marketUri);
				activity.startActivity(i);

			}
		});
	}

	/**
	 * Each call replaces the previous interstitial with a new one. The listener shows it as soon
	 * as loading finishes, so callers need not call showInterstitial themselves.
	 */
	public void getInterstitial(final String adUid) {

		activity.runOnUiThread(new Runnable() {
			public void run() {
				interstitial = new InterstitialAd(activity);
				interstitial.setAdUnitId(adUid);
				AdRequest.Builder requestBuilder = new AdRequest.Builder();
				requestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
				for (int i = 0; i < testDevices.size(); i++) {
					requestBuilder.addTestDevice(testDevices.get(i));
				}
				interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						showInterstitial();
					}
				});

				interstitial.loadAd(requestBuilder.build());
			}
		});
	}

	/**
	 * Posts show() for the current interstitial, which getInterstitial must already have created.
	 */
	public void showInterstitial() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				interstitial.show();
			}
		});
	}

	/**
	 * Lazily creates the shared plugin on first call; the activity is captured then, so it stays
	 * tied to the activity current at that moment.
	 */
	public static AdmobPlugin instance() {
		if (_instance == null) {
			_instance = new AdmobPlugin();
		}
		return _instance;
	}

}
