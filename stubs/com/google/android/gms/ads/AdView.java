// Stand-in for the ad service's banner (the ad service is not rebuilt here): a solid placeholder
// of the ad size that tells its listener onAdLoaded() on the main thread after each load.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

	private String adUnitId;
	private AdSize adSize = AdSize.BANNER;
	private AdListener listener;
	public AdRequest lastRequest;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(30, 136, 229));
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		lastRequest = request;
		AdListener.load(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(Math.round(adSize.width * density), Math.round(adSize.height * density));
	}
}
