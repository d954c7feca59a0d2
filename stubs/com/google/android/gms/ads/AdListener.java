// Stand-in for the ad service's listener (the ad service is not rebuilt here).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdListener {

	public void onAdLoaded() {
	}

	// The stand-ins' load: the listener hears onAdLoaded() on the main thread.
	static void load(final AdListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}
}
