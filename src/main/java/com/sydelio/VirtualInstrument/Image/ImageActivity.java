/*
 * Shows a remotely fetched image in a full-screen dialog with a save button at the bottom. load
 * opens the dialog, fetches and decodes the bitmap on a background thread, then puts it in the
 * zoomable image view or shows an error alert. Tapping the image fades the button out or in, and
 * detaches or reattaches its click listener. Clicking the button writes the current bitmap as a
 * PNG under the external storage folder held in path, then asks the media scanner to index it.
 * Closing the dialog drops the bitmap, so saving only works while an image is shown.
 */
package com.sydelio.VirtualInstrument.Image;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sydelio.nativeimageviewer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

public class ImageActivity {

	private Activity activity;
	private Dialog dialog;
	private ScaleImageView image;
	private RelativeLayout l;
	/**
	 * Last successfully loaded bitmap; null until a load succeeds and again after the dialog
	 * closes, which turns saving into a no-op.
	 */
	private Bitmap source;
	public static final String Tag = "Unity ImageViewer";
	private String imageUrl;
	private Button butDown;
	/**
	 * Tracks whether the button is faded out; starts false because the button is first shown.
	 */
	private boolean isButHidden = false;
	private Dialog loading;
	/**
	 * Folder under the external storage root; static, so all instances share it, and each
	 * constructor call resets it.
	 */
	public static String path = "";
	/**
	 * Base name for saved files, without extension; if left empty the file is named ".png".
	 */
	public String name = "";

	public ImageActivity(Activity act) {
		path = "virtualud3d/";
		activity = act;

		l = new RelativeLayout(act.getApplicationContext());
		image = new ScaleImageView(act.getApplicationContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		l.addView(image, params);

		// A 50dp square pinned to the bottom centre, drawn over the image.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(dpToPx(50), dpToPx(50));
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);

		butDown = new Button(act.getApplicationContext());
		butDown.setBackgroundResource(R.drawable.butdown);
		butDown.setOnClickListener(butDownListener);
		l.addView(butDown, params1);
		

		dialog = new Dialog(act, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		dialog.addContentView(l, params2);

		// Clearing the view and the reference on close lets the bitmap be reclaimed and stops a
		// later click from saving a stale image.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				image.setImageDrawable(null);
				source = null;
			}
		});

		image.setHandler(new ImageViewHandler() {
			@Override
			public void onTap() {
				toggleButton();
			}
		});

	}

	/**
	 * Alternates between hiding and showing the button. setFillAfter keeps the end state of the
	 * animation, so the button stays faded; the listener is removed while it is hidden, so a tap
	 * there saves nothing.
	 */
	private void toggleButton() {
		if (isButHidden) {
			isButHidden = false;
			Animation anim1 = AnimationUtils.loadAnimation(activity, R.anim.apha);
			anim1.setFillAfter(true);
			butDown.startAnimation(anim1);
			butDown.setOnClickListener(butDownListener);
		} else {
			isButHidden = true;
			Animation anim1 = AnimationUtils.loadAnimation(activity, R.anim.realpha);
			anim1.setFillAfter(true);
			butDown.startAnimation(anim1);
			butDown.setOnClickListener(null);
		}
	}

	/**
	 * The dialog is shown before the download starts, so the spinner appears over it. The URL is
	 * percent-decoded first; for example, "a%2Fb" becomes "a/b".
	 */
	public void load(String url) {
		dialog.show();
		try {
			imageUrl = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {

				// Runs off the UI thread. Any exception, from a bad URL to a network error, is
				// swallowed and leaves result null; decodeStream also returns null for data it
				// cannot decode.
				Bitmap result = null;
				try {
					URLConnection urlConnection = (new URL(params[0])).openConnection();
					urlConnection.setUseCaches(true);

					InputStream stream = urlConnection.getInputStream();
					result = BitmapFactory.decodeStream(stream);
					stream.close();
				} catch (Exception e) {
				}
				return result;
			}

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the background work; the spinner is kept so
				// onPostExecute can dismiss it.
				loading = ProgressDialog.show(activity, "", activity.getString(R.string.loading));
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// Back on the UI thread; a null result means the fetch or decode failed and is
				// reported with a dismissable alert.
				loading.dismiss();
				if (result != null) {
					source = result;
					image.setImageBitmap(result);
				} else {
					new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.internet_error)).setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();

				}
			}

		}.execute(imageUrl);
	}

	private void download() {
		saveBitmap(source, name);
	}

	/**
	 * Writes the bitmap to the external storage root, then path, then fileName plus ".png". mkdir
	 * creates only the last folder level and does nothing if it exists. PNG is lossless, so the
	 * quality value 80 is ignored. Any failure is printed, and then the toast is skipped.
	 */
	public void saveBitmap(Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			return;
		}
		File sdCard = Environment.getExternalStorageDirectory();
		File directory = new File(sdCard.getAbsolutePath() + "/" + path);
		directory.mkdir(); // create the directory if not exists
		FileOutputStream out;
		try {
			File file = new File(directory, fileName + ".png");
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
			out.close();
			Toast.makeText(activity, activity.getString(R.string.saved), Toast.LENGTH_LONG).show();
			if (file != null) {
				// Broadcasting the file URI asks the media scanner to index it so it appears in
				// gallery apps.
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(file);
				mediaScanIntent.setData(contentUri);
				activity.sendBroadcast(mediaScanIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener butDownListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			download();
		}
	};

	/**
	 * Scales by the horizontal dpi over the 160 dpi baseline: at xdpi 320, 50dp gives round(50 *
	 * 2.0) = 100 px.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

}
