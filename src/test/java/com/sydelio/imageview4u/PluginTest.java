/*
 * Robolectric tests of the image viewer plugin. Each test opens a file from a local HTTP server,
 * checks that the loading dialog shows its message, waits until that dialog closes and then
 * inspects the viewer dialog's views. They cover the shown bitmap, the error after a failed
 * download, taps that toggle the save button, and saving the image with a media scan broadcast.
 */
package com.sydelio.imageview4u;

import static host.Host.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;
import com.sydelio.VirtualInstrument.Image.ScaleImageView;
import com.sydelio.nativeimageviewer.R;
import com.unity3d.player.UnityPlayer;

import host.Host;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

	private Activity activity;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// Serves an image of 40 by 30 pixels; the tests check these sizes on the shown and saved
		// bitmaps.
		server = Host.serveImage(40, 30);
	}

	@After
	public void tearDown() {
		// Stops at once, with no delay for exchanges still open.
		server.stop(0);
	}

	// Opens the image and gives the viewer's view tree once the loading spinner is gone.
	private View open(String file) throws Exception {
		new Plugin().openImage("http://127.0.0.1:" + server.getAddress().getPort() + "/" + file, "photo");
		// The test relies on the loading dialog at index 1 and the viewer at index 0 of the shown
		// dialogs.
		final Dialog loading = ShadowDialog.getShownDialogs().get(1);
		assertEquals(activity.getString(R.string.loading), shadowOf((AlertDialog) loading).getMessage().toString());
		Host.until(new Host.Condition() {
			public boolean holds() {
				return !loading.isShowing();
			}
		});
		Dialog viewer = ShadowDialog.getShownDialogs().get(0);
		assertTrue(viewer.isShowing());
		return viewer.getWindow().getDecorView();
	}

	private static float endAlpha(View view) {
		Transformation transformation = new Transformation();
		// Sampling at time 0 starts the animation and at 60000 ms reads its final alpha, which
		// assumes the animation lasts under a minute.
		view.getAnimation().getTransformation(0, transformation);
		view.getAnimation().getTransformation(60000, transformation);
		return transformation.getAlpha();
	}

	@Test
	public void openImageShowsTheDownloadedImage() throws Exception {
		// The shown drawable is expected to hold the downloaded bitmap at its full 40 by 30 size.
		Bitmap shown = ((BitmapDrawable) find(open("image.png"), ScaleImageView.class).getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());
		assertEquals(30, shown.getHeight());
	}

	@Test
	public void aFailedDownloadShowsTheInternetError() throws Exception {
		// The server has no such file, so the download is expected to fail and an alert to follow
		// the viewer.
		open("missing.png");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.internet_error), shadowOf(alert).getMessage().toString());
		assertEquals("Tamam", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void aTapHidesTheSaveButtonAndTheNextShowsIt() throws Exception {
		View root = open("image.png");
		Button save = find(root, Button.class);
		// The first tap is expected to remove the save button's click listener and fade it to
		// alpha 0; the second restores both.
		Host.tap(find(root, ScaleImageView.class));
		assertFalse(save.hasOnClickListeners());
		assertEquals(0f, endAlpha(save), 0f);
		Host.tap(find(root, ScaleImageView.class));
		assertTrue(save.hasOnClickListeners());
		assertEquals(1f, endAlpha(save), 0f);
	}

	@Test
	public void theSaveButtonWritesThePngAndAsksTheMediaScanner() throws Exception {
		find(open("image.png"), Button.class).performClick();
		// The image is expected under virtualud3d on external storage, named from the title passed
		// to openImage with a .png ending.
		File file = new File(Environment.getExternalStorageDirectory(), "virtualud3d/photo.png");
		assertEquals(40, BitmapFactory.decodeFile(file.getPath()).getWidth());
		assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		// The first broadcast is expected to be the media scan for the saved file.
		Intent scan = shadowOf(activity).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(file.getPath(), scan.getData().getPath());
	}
}
