/*
 * Each touch goes to both a pinch detector and a tap detector; the pinch callback multiplies and
 * clamps the one scale field and applies it as the view's own scale, while the tap callback reads
 * whichever handler setHandler last stored.
 */
package com.sydelio.VirtualInstrument.Image;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows the image scaled to fit, zooms it with a pinch and tells the handler of a single tap.
 */
public class ScaleImageView extends ImageView {

	private ImageViewHandler handler;
	private float scale = 1f;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector tapDetector;

	public ScaleImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Example: scale 4 times factor 1.5 is 6, clamped to 5; scale 1 times 0.8 is 0.8,
				// clamped back to 1.
				scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 5f));
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Taps before setHandler are consumed and dropped.
				if (handler != null)
					handler.onTap();
				return true;
			}
		});
	}

	public void setHandler(ImageViewHandler handler) {
		this.handler = handler;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		tapDetector.onTouchEvent(event);
		// Returning true even for ACTION_DOWN keeps the rest of each gesture coming here, so both
		// detectors see complete event sequences.
		return true;
	}
}
