/*
 * Single-method tap callback; ImageActivity supplies one that toggles its save button.
 */
package com.sydelio.VirtualInstrument.Image;

public interface ImageViewHandler {
	public void onTap();
}
