package com.galvera.Galvera.encoding;

import android.content.res.Resources;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.galvera.Galvera.c.a.c;
import com.galvera.Galvera.c.a.g;
import com.galvera.Galvera.communication.aw;

import java.util.HashMap;

/**
 * The screen encoder: records the frames drawn into its Surface with MediaRecorder into the
 * session's next item. Encoders are registered by id.
 */
public final class b {
  private static final HashMap encoders = new HashMap();

  private final int id;

  private c session;

  private aw listener;

  private com.galvera.Galvera.c.n callback;

  private MediaRecorder recorder;

  private b(int id) {
    this.id = id;
  }

  /**
   * Makes and registers an encoder under id; false when one is there already.
   */
  public static synchronized boolean b(int id) {
    if(encoders.containsKey(id)) {
      return false;
    }

    encoders.put(id, new b(id));
    return true;
  }

  public static synchronized b c(int id) {
    return (b)encoders.get(id);
  }

  public final void a(c session) {
    this.session = session;
  }

  public final void a(aw listener) {
    this.listener = listener;
  }

  public final void a(com.galvera.Galvera.c.n callback) {
    this.callback = callback;
  }

  /**
   * Starts recording into the session's next item of the type and hands the recorder's Surface to
   * the callback. The listener hears of it on the main thread, as from an encoder's own thread.
   */
  public final void a(g type) {
    DisplayMetrics display = Resources.getSystem().getDisplayMetrics();
    MediaRecorder recorder = new MediaRecorder();

    try {
      recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
      recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
      recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
      recorder.setVideoSize(display.widthPixels, display.heightPixels);
      recorder.setOutputFile(this.session.a(type));
      recorder.prepare();
      recorder.start();
    } catch (Exception e) {
      com.galvera.Galvera.d.e.c("Can't start the encoder. " + e.getMessage());
      recorder.release();
      return;
    }

    this.recorder = recorder;
    if(this.callback != null) {
      this.callback.a(recorder.getSurface());
    }

    this.a(new Runnable() {
      public void run() {
        if(b.this.listener != null) {
          b.this.listener.a();
        }
      }
    });
  }

  /**
   * Stops and releases the recorder, then tells the listener that the encoder has finished.
   */
  public final void a() {
    if(this.recorder != null) {
      try {
        this.recorder.stop();
      } catch (RuntimeException e) {
        com.galvera.Galvera.d.e.c("The encoder stopped with no data. " + e.getMessage());
      }

      this.recorder.release();
      this.recorder = null;
    }

    this.a(new Runnable() {
      public void run() {
        if(b.this.listener != null) {
          b.this.listener.a(b.this);
        }
      }
    });
  }

  private void a(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }

  public final void b() {
    synchronized(b.class) {
      encoders.remove(this.id);
    }
  }
}
