/*
 * Two static helpers that pass failure messages to d.e.a instead of rethrowing: one copies each
 * key of one JSON object onto another, and one saves a video's first sync frame as a JPEG file.
 */
package com.galvera.Galvera;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.FileOutputStream;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class v {

  /**
   * Puts add's keys over base's and gives base.
   */
  public static JSONObject a(JSONObject base, JSONObject add) {
    Iterator keys = add.keys();

    // A JSONException stops the copy partway; keys already put stay in base, and base is still
    // returned.
    try {
      while(keys.hasNext()) {
        String key = (String)keys.next();
        base.put(key, add.get(key));
      }
    } catch (JSONException e) {
      com.galvera.Galvera.d.e.a("Can't merge metadata. " + e.getMessage());
    }

    return base;
  }

  /**
   * Writes the video's first frame as a JPEG; false when there is no frame.
   */
  public static boolean a(String videoPath, String imagePath) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    try {
      retriever.setDataSource(videoPath);
      // OPTION_CLOSEST_SYNC takes the sync frame nearest time 0, which can differ from the very
      // first decoded frame.
      Bitmap frame = retriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
      if(frame == null) {
        return false;
      }

      FileOutputStream out = new FileOutputStream(imagePath);

      try {
        // The inner finally closes the stream even when compress throws; the outer catch then
        // turns that exception into false.
        return frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
      } finally {
        out.close();
      }
    } catch (Exception e) {
      com.galvera.Galvera.d.e.a("Can't make a thumbnail of " + videoPath + ". " + e.getMessage());
      return false;
    } finally {
      // Release has its own catch so a failure there cannot replace the value already being
      // returned.
      try {
        retriever.release();
      } catch (Exception e) {
      }
    }
  }
}
