package com.galvera.Galvera.communication.upload;

import android.os.Handler;
import android.os.Looper;

import com.galvera.Galvera.c.a.c;
import com.galvera.Galvera.c.a.g;
import com.galvera.Galvera.c.a.m;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session's upload: its status, its items and the video that the server answered with. a(String)
 * sends the session's video and thumbnail to the upload server in the background; the listeners
 * hear of it on the main thread.
 */
public final class e {
  private final c session;

  private final ArrayList listeners = new ArrayList();

  public b c = b.PENDING;

  public ArrayList d = new ArrayList();

  public d e_3;

  private Thread thread;

  e(c session) {
    this.session = session;
  }

  public final void a(p listener) {
    this.listeners.add(listener);
  }

  // The share done, 0 to 1.
  public final double a() {
    long total = this.c();
    return total > 0L?(double)this.b() / total:0.0D;
  }

  public final long b() {
    return this.a(true);
  }

  public final long c() {
    return this.a(false);
  }

  // The items' bytes sent, or bytes in all.
  private long a(boolean sent) {
    long sum = 0L;
    Iterator iterator = ((ArrayList)this.d.clone()).iterator();

    while(iterator.hasNext()) {
      a item = (a)iterator.next();
      sum += sent?item.g_2:item.f;
    }

    return sum;
  }

  /**
   * Stops an upload under way and forgets its items.
   */
  public final void d() {
    if(this.thread != null) {
      this.thread.interrupt();
      this.thread = null;
    }

    this.d = new ArrayList();
  }

  // The status and the video, for data.json; the items are not kept.
  public final JSONObject f() throws JSONException {
    JSONObject object = new JSONObject();
    object.put("status", this.c.name());
    object.put("video", this.e_3 != null?this.e_3.a():null);
    return object;
  }

  public final void a(JSONObject json) throws JSONException {
    this.c = b.valueOf(json.getString("status"));
    this.e_3 = json.has("video")?new d(json.getJSONObject("video")):null;
  }

  /**
   * Uploads the session's video (merged and trimmed first) and its thumbnail to the server at
   * address: one request makes the video there, one more sends each file.
   */
  public final void a(final String address) {
    g type = this.session.b();
    this.d = new ArrayList();
    this.e_3 = null;
    this.c = b.UPLOADING;
    this.a(0, null, null);
    if(type == null) {
      this.c = b.FAILED;
      this.a(6, null, new IOException("The session has no video"));
      return;
    }

    this.session.a(type, new m() {
      @Override
      public void a(g type, String path) {
        e.this.d.add(new a(type, path));
        String thumbnail = e.this.session.s();
        if(thumbnail != null) {
          e.this.d.add(new a(g.THUMBNAIL, thumbnail));
        }

        e.this.thread = new Thread(new Runnable() {
          public void run() {
            e.this.b(address);
          }
        });
        e.this.thread.start();
      }

      @Override
      public void a(g type, Exception exception) {
        e.this.c = b.FAILED;
        e.this.a(6, null, exception);
      }
    });
  }

  // Runs on the upload thread.
  private void b(String address) {
    a item = null;

    try {
      JSONObject video = new JSONObject(this.a(address + "/videos", null));
      this.e_3 = new d(video);
      this.a(1, null, null);
      Iterator iterator = ((ArrayList)this.d.clone()).iterator();

      while(iterator.hasNext()) {
        item = (a)iterator.next();
        item.c = b.UPLOADING;
        item.e_3 = this.a(address + "/videos/" + video.getString("id") + "/" + item.b.a(), item);
        item.c = b.COMPLETED;
        this.a(3, item, null);
      }

      this.c = b.COMPLETED;
      this.a(5, null, null);
    } catch (Exception exception) {
      if(item != null) {
        item.c = b.FAILED;
        this.a(4, item, exception);
      }

      this.c = b.FAILED;
      this.a(6, null, exception);
    }
  }

  // POSTs to url, with the item's file as the body when there is one, and gives the response text.
  private String a(String url, a item) throws IOException {
    HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();

    try {
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setFixedLengthStreamingMode(item != null?item.f:0L);
      OutputStream out = connection.getOutputStream();
      if(item != null) {
        InputStream in = new FileInputStream(item.a);
        byte[] buffer = new byte[8192];

        try {
          for(int count = in.read(buffer); count > 0; count = in.read(buffer)) {
            if(Thread.currentThread().isInterrupted()) {
              throw new InterruptedIOException("Upload stopped");
            }

            out.write(buffer, 0, count);
            item.g_2 += count;
            this.a(2, item, null);
          }
        } finally {
          in.close();
        }
      }

      out.close();
      int code = connection.getResponseCode();
      if(code >= 300) {
        throw new IOException("The upload server refused " + url + " with " + code);
      }

      InputStream in = connection.getInputStream();
      ByteArrayOutputStream response = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];

      for(int count = in.read(buffer); count > 0; count = in.read(buffer)) {
        response.write(buffer, 0, count);
      }

      in.close();
      return response.toString("UTF-8");
    } finally {
      connection.disconnect();
    }
  }

  /**
   * Tells the listeners of an event on the main thread: 0 started, 1 session received, 2 progress,
   * 3 item completed, 4 item failed, 5 completed, 6 failed. Events of a stopped upload are dropped.
   */
  private void a(final int event, final a item, final Exception exception) {
    final Thread thread = Thread.currentThread() == this.thread?this.thread:null;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() {
        if(thread != null && thread != e.this.thread) {
          return;
        }

        Iterator iterator = ((ArrayList)e.this.listeners.clone()).iterator();

        while(iterator.hasNext()) {
          p listener = (p)iterator.next();
          switch(event) {
          case 0:
            listener.onUploadStarted(e.this);
            break;
          case 1:
            listener.onUploadSessionReceived(e.this);
            break;
          case 2:
            listener.onItemUploadProgress(item);
            listener.onUploadProgress(e.this);
            break;
          case 3:
            listener.onItemUploadCompleted(item);
            break;
          case 4:
            listener.onItemUploadFailed(item, exception);
            break;
          case 5:
            listener.onUploadCompleted(e.this);
            break;
          default:
            listener.onUploadFailed(e.this, exception);
          }
        }
      }
    });
  }
}
