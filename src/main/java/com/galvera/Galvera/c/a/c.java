package com.galvera.Galvera.c.a;

import com.galvera.Galvera.communication.GalveraNativeBridge;
import com.galvera.Galvera.communication.aw;
import com.galvera.Galvera.communication.upload.p;
import com.galvera.Galvera.encoding.b;
import com.galvera.Galvera.v;
import com.coremedia.iso.boxes.MovieHeaderBox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session owns the directory p() and a data.json there holding id, status, persist flag,
 * metadata, upload state and item file names per type.
 */
public final class c implements aw, p {
  private static int a = 0;

  private Exception f_3;

  private b j_2;

  private boolean k;

  private int b_3;

  private ArrayList n;

  private String c;

  private Date d;

  private HashMap o;

  private HashMap p;

  HashMap q;

  HashMap r;

  private com.galvera.Galvera.communication.upload.e m;

  private f g_2;

  private JSONObject h;

  private JSONObject i_2;

  private boolean l;

  private boolean e_3;

  /**
   * Each session takes the next value of the static counter a as b_3. f() takes a new one after
   * each stop. Sessions made with the id constructor directly keep b_3 at 0.
   */
  protected c() {
    this(UUID.randomUUID().toString());
    this.b_3 = a++;
  }

  protected c(String id) {
    this.n = new ArrayList();
    this.c = id;
    this.d = new Date();
    this.o = new HashMap();
    this.p = new HashMap();
    this.q = new HashMap();
    this.r = new HashMap();
    this.m = com.galvera.Galvera.communication.upload.j.a(this);
    this.m.a(this);
    this.g_2 = f.OPEN;
    this.h = new JSONObject();
    this.i_2 = new JSONObject();
    this.l = false;
    com.galvera.Galvera.c.i.b(p());
    String data = com.galvera.Galvera.c.i.a(this.p() + "/data.json", false);
    // When data.json exists, c(JSONObject) sets l. In both branches r() then runs with persist
    // already false, and r() sets k, so v() below writes nothing.
    if(data != null) {
      try {
        this.c(new JSONObject(data));
      } catch (JSONException e) {
        com.galvera.Galvera.d.e.a("Failed to deserialize session " + this.c + ". " + e.getMessage());
      }
    }

    if(this.e_3) {
      this.e_3 = false;
      this.r();
    } else if(this.l) {
      this.r();
    }

    this.v();
  }

  // Tells the waiting listeners that producing the item failed
  static void access$2500(c session, g type, Exception exception) {
    // Clearing the in-progress flag lets a later a(g, m) start a new attempt. Each queued callback
    // is called once, and then the queue is emptied.
    session.r.put(type, false);
    if(session.q.containsKey(type)) {
      Iterator list = ((ArrayList)session.q.get(type)).iterator();

      while(list.hasNext()) {
        m listener = (m)list.next();
        listener.a(type, exception);
      }

      ((ArrayList)session.q.get(type)).clear();
    }
  }

  /**
   * Same rule as the failure path: the flag is cleared, every queued callback gets the path once,
   * and the queue is emptied.
   */
  final void b(g type, String path) {
    this.r.put(type, false);
    if(this.q.containsKey(type)) {
      Iterator list = ((ArrayList)this.q.get(type)).iterator();

      while(list.hasNext()) {
        m listener = (m)list.next();
        listener.a(type, path);
      }

      ((ArrayList)this.q.get(type)).clear();
    }

  }

  // Trims mp4 recordings longer than the configured maximum before completing the item
  final void c(g type, String path) {
    // A missing or zero setting disables trimming. For example, 5 minutes gives a limit of 300
    // seconds.
    int trimSeconds = GalveraNativeBridge.getInt("maxRecordingMinutesLength", 0) * 60;
    boolean shouldTrim = false;
    if(trimSeconds > 0 && path != null && type.b().equals("mp4")) {
      a reader = null;

      // A file that cannot be opened is passed on untrimmed through b().
      try {
        reader = new a(path);
      } catch (IOException e) {
      }

      if(reader != null) {
        MovieHeaderBox header = reader.a().getMovieHeaderBox();
        // Duration is in timescale units, so 54000 at a timescale of 600 is 90 seconds.
        double length = (double)header.getDuration() / header.getTimescale();

        try {
          reader.close();
        } catch (IOException e) {
        }

        // With a 300 s limit and a 420 s recording, excess is 120 s. Once task i is started, b()
        // is not called here.
        double excess = length - trimSeconds;
        if(length > trimSeconds) {
          i task = new i(this, type, g.SCREEN_TRIM_TMP, excess, length, new d(this, path, type));
          task.execute();
          shouldTrim = true;
        }
      }
    }

    if(!shouldTrim) {
      this.b(type, path);
    }

  }

  /**
   * l is set even if parsing fails. On a JSONException, fields read before the missing key keep
   * their new values and persist is cleared.
   */
  private void c(JSONObject json) {
    this.l = true;

    try {
      this.d.setTime(json.getLong("created"));
      this.e_3 = json.getBoolean("persist");
      // The status must name an f constant. Otherwise valueOf throws IllegalArgumentException,
      // which the JSONException catch does not handle. The same applies to item keys and g.
      this.g_2 = f.valueOf(json.getString("status"));
      this.h = json.getJSONObject("client_metadata");
      this.i_2 = json.getJSONObject("developer_metadata");
      JSONObject uploadJson = json.getJSONObject("upload");
      this.m.a(uploadJson);
      JSONObject itemsJson = json.getJSONObject("items");
      Iterator fit = itemsJson.keys();

      while(fit.hasNext()) {
        String array = (String)fit.next();
        g key = g.valueOf(array);
        ArrayList itemList = new ArrayList();
        JSONArray itemItems = itemsJson.getJSONArray(array);

        for(int i = 0; i < itemItems.length(); ++i) {
          String localFileName = itemItems.getString(i);
          // Only the stored file name is kept and is rebased onto this session's directory. For
          // example, "x/y/file.mp4" becomes p() + "/file.mp4".
          String fileName = localFileName.substring(localFileName.lastIndexOf("/") + 1);
          itemList.add(this.p() + "/" + fileName);
        }

        this.p.put(key, itemList);
      }

    } catch (JSONException e) {
      com.galvera.Galvera.d.e.a("Failed to deserialize " + this.c + " from storage");
      e.printStackTrace();
      this.e_3 = false;
    }
  }

  /**
   * Empties the type's list and resets its counter to 0, so the returned path is the type's
   * index-0 path. A failed call with newPath is only printed, and the path is still returned.
   */
  final String d(g type, String newPath) {
    ArrayList itemFiles = this.b(type);
    Iterator index = itemFiles.iterator();

    while(index.hasNext()) {
      String oldPath = (String)index.next();
      com.galvera.Galvera.c.i.e(oldPath);
    }

    itemFiles.clear();
    this.o.put(type, 0);
    String newItemPath = this.a(type, 0);

    try {
      com.galvera.Galvera.c.i.a(newPath, newItemPath);
    } catch (IOException e) {
      e.printStackTrace();
    }

    return newItemPath;
  }

  private void t() {
    Iterator iterator = this.n.iterator();

    while(iterator.hasNext()) {
      o listener = (o)iterator.next();
      listener.onUpdate(this);
    }

  }

  private void u() {
    Iterator iterator = this.n.iterator();

    while(iterator.hasNext()) {
      o listener = (o)iterator.next();
      listener.onClean(this);
    }

  }

  /**
   * r() sets k, so a cleaned session never writes data.json again.
   */
  private void v() {
    if(!this.k) {
      String data = this.w().toString();
      com.galvera.Galvera.c.i.b(this.p() + "/data.json", data);
    }
  }

  /**
   * Writes the keys c(JSONObject) reads, plus id. Items hold file names only. A JSONException
   * leaves the object partly filled.
   */
  private JSONObject w() {
    JSONObject object = new JSONObject();

    try {
      object.put("id", this.c);
      object.put("created", this.d.getTime());
      object.put("persist", this.e_3);
      object.put("status", this.g_2.name());
      object.put("client_metadata", this.h);
      object.put("developer_metadata", this.i_2);
      object.put("upload", this.m.f());
      JSONObject itemsJson = new JSONObject();
      Iterator iterator = this.p.keySet().iterator();

      while(iterator.hasNext()) {
        g key = (g)iterator.next();
        JSONArray itemList = new JSONArray();

        Iterator pathIterator = this.b(key).iterator();

        while(pathIterator.hasNext()) {
          String itemPath = (String)pathIterator.next();
          itemList.put(itemPath.substring(itemPath.lastIndexOf("/") + 1));
        }

        itemsJson.put(key.name(), itemList);
      }

      object.put("items", itemsJson);
    } catch (JSONException e) {
    }

    return object;
  }

  public final String a(g type) {
    return this.a(type, 0);
  }

  /**
   * The index counter in o is separate from the list size. A limit of 0 or less never drops
   * entries.
   */
  public final String a(g type, int limit) {
    ArrayList itemList;
    if(!this.p.containsKey(type)) {
      itemList = new ArrayList();
      this.p.put(type, itemList);
    } else {
      itemList = (ArrayList)this.p.get(type);
    }

    int itemIndex = 0;
    if(this.o.containsKey(type)) {
      itemIndex = (Integer)this.o.get(type);
    }

    int filesCount = itemList.size();
    String path = this.p() + "/" + type.a(itemIndex);
    com.galvera.Galvera.c.i.e(path);
    itemList.add(path);
    this.o.put(type, itemIndex + 1);
    // filesCount is the size before the add. With limit 2 and three listed files, a fourth is
    // added and the oldest dropped, leaving three; a full list holds limit + 1.
    if(limit > 0 && filesCount > limit) {
      com.galvera.Galvera.c.i.e((String)itemList.get(0));
      itemList.remove(0);
    }

    return path;
  }

  /**
   * The bridge's had-keep-current-session flag suppresses onRecordingStarted. State is saved
   * before listeners get onUpdate.
   */
  @Override
  public final void a() {
    GalveraNativeBridge.setBoolean("encoding", true);
    if(!GalveraNativeBridge.getBoolean("had-keep-current-session", false)) {
      Iterator iterator = this.n.iterator();

      while(iterator.hasNext()) {
        o listener = (o)iterator.next();
        listener.onRecordingStarted(this);
      }
    }

    this.v();
    this.t();
  }

  /**
   * A type marked in r as in progress only queues the callback. One listed file, or a type whose
   * c() is false, goes to c(type, path) with the first file.
   */
  public final void a(g type, m callback) {
    ArrayList callbacks;
    if(!this.q.containsKey(type)) {
      callbacks = new ArrayList();
      this.q.put(type, callbacks);
    } else {
      callbacks = (ArrayList)this.q.get(type);
    }

    callbacks.add(callback);
    if(!this.r.containsKey(type) || !(Boolean)this.r.get(type)) {
      if(this.b(type).size() != 1 && type.c()) {
        String encodedPath = this.p() + "/" + type.d();
        // If a file already exists at the encoded path, it is used and task h is not started.
        if(com.galvera.Galvera.c.i.a(encodedPath).exists()) {
          this.c(type, encodedPath);
        } else {
          this.r.put(type, true);
          h task = new h(this, type, new e(this));
          task.execute();
        }
      } else {
        this.c(type, (String)this.b(type).get(0));
      }

    }
  }

  /**
   * Paths not in the list are ignored. Removing the last path lowers the counter, so the next
   * a(g, int) reuses that index.
   */
  public final void a(g type, String path) {
    ArrayList itemList = this.b(type);
    int index = itemList.indexOf(path);
    if(index >= 0) {
      com.galvera.Galvera.c.i.e(path);
      itemList.remove(path);
      if(index == itemList.size()) {
        int itemCount = (Integer)this.o.get(type);
        this.o.put(type, itemCount - 1);
      }
    }

  }

  public final void a(o listener) {
    this.n.add(listener);
  }

  public final void a(com.galvera.Galvera.c.n callback) {
    // The encoder for b_3 must be absent at first. After b(b_3) returns true it is read again and,
    // if present, wired to this session and the callback.
    if(b.c(this.b_3) == null && b.b(this.b_3)) {
      this.j_2 = b.c(this.b_3);
      if(this.j_2 != null) {
        this.j_2.a(this);
        this.j_2.a((aw)this);
        this.j_2.a(callback);
      }
    }

  }

  /**
   * The given encoder is finished and forgotten only if it is this session's. onRecordingStopped
   * is skipped while keep-current-session is set.
   */
  @Override
  public final void a(b encoder) {
    if(encoder != null) {
      encoder.a((aw)null);
      encoder.b();
      if(encoder == this.j_2) {
        this.j_2 = null;
      }
    }

    GalveraNativeBridge.setBoolean("encoding", false);
    if(!GalveraNativeBridge.getBoolean("keep-current-session", false)) {
      Iterator iterator = this.n.iterator();

      while(iterator.hasNext()) {
        o listener = (o)iterator.next();
        listener.onRecordingStopped(this);
      }
    }

    this.v();
    this.t();
  }

  public final void a(JSONObject meta) {
    this.i_2 = v.a(this.i_2, meta);
  }

  public final void a(boolean persist) {
    this.e_3 = persist;
    this.v();
  }

  /**
   * Trimmed screen files take precedence. Returns null when the session has neither kind.
   */
  public final g b() {
    return this.p.containsKey(g.SCREEN_TRIMMED)?g.SCREEN_TRIMMED:(this.p.containsKey(g.SCREEN)?g.SCREEN:null);
  }

  /**
   * For an unlisted type this returns a new list that is not stored in p, so changes to it are
   * lost.
   */
  public final ArrayList b(g type) {
    return this.p.containsKey(type)?(ArrayList)this.p.get(type):new ArrayList();
  }

  public final void b(o listener) {
    this.n.remove(listener);
  }

  public final void b(JSONObject meta) {
    this.h = v.a(this.h, meta);
  }

  /**
   * Order: trimmed camera, camera, trimmed microphone, microphone, then null.
   */
  public final g c() {
    return this.p.containsKey(g.CAMERA_TRIMMED)?g.CAMERA_TRIMMED:(this.p.containsKey(g.CAMERA)?g.CAMERA:(this.p.containsKey(g.MICROPHONE_TRIMMED)?g.MICROPHONE_TRIMMED:(this.p.containsKey(g.MICROPHONE)?g.MICROPHONE:null)));
  }

  public final b d() {
    return this.j_2;
  }

  /**
   * Recording starts only from OPEN or STOPPED. Without an encoder the status is left unchanged.
   */
  public final void e() {
    if(this.g_2 != f.OPEN && this.g_2 != f.STOPPED) {
      com.galvera.Galvera.d.e.a("Can't start recording while session status is " + this.g_2.name().toLowerCase());
    } else {
      if(this.j_2 != null) {
        this.j_2.a(g.SCREEN);
        this.g_2 = f.RECORDING;
      } else {
        com.galvera.Galvera.d.e.c("Encoder is NULL");
      }

    }
  }

  public final void f() {
    if(this.g_2 != f.RECORDING) {
      com.galvera.Galvera.d.e.a("Can't stop recording while session status is " + this.g_2.name().toLowerCase());
    } else {
      // A new b_3 is taken before stopping, so the next a(n) looks up the encoder by a new value.
      // The status becomes STOPPED even without an encoder.
      this.b_3 = a++;
      if(this.j_2 != null) {
        this.j_2.a();
      } else {
        com.galvera.Galvera.d.e.c("Encoder is NULL");
      }

      this.g_2 = f.STOPPED;
    }
  }

  public final JSONObject g() {
    return this.i_2;
  }

  public final JSONObject h() {
    return this.h;
  }

  public final f i() {
    return this.g_2;
  }

  public final boolean j() {
    return this.k;
  }

  public final boolean k() {
    return this.e_3;
  }

  public final Date l() {
    return this.d;
  }

  public final com.galvera.Galvera.communication.upload.e m() {
    return this.m;
  }

  public final String n() {
    return this.c;
  }

  /**
   * Runs once: a RECORDING session is stopped first. Listeners get onClose, but data.json is not
   * rewritten here.
   */
  public final void o() {
    if(this.g_2 != f.CLOSED) {
      if(this.g_2 == f.RECORDING) {
        this.f();
      }

      this.g_2 = f.CLOSED;
      Iterator iterator = this.n.iterator();

      while(iterator.hasNext()) {
        o listener = (o)iterator.next();
        listener.onClose(this);
      }

    }
  }

  @Override
  public final void onItemUploadCompleted(com.galvera.Galvera.communication.upload.a uploadItem) {
    this.t();
  }

  @Override
  public final void onItemUploadFailed(com.galvera.Galvera.communication.upload.a uploadItem, Exception exception) {
    this.f_3 = exception;
    this.t();
  }

  @Override
  public final void onItemUploadProgress(com.galvera.Galvera.communication.upload.a uploadItem) {
    this.t();
  }

  @Override
  public final void onUploadCompleted(com.galvera.Galvera.communication.upload.e session) {
    this.g_2 = f.UPLOADED;
    this.e_3 = false;
    this.v();
    this.t();
  }

  @Override
  public final void onUploadFailed(com.galvera.Galvera.communication.upload.e session, Exception exception) {
    this.f_3 = exception;
    // persist keeps the value set when the upload started.
    this.g_2 = f.ERROR;
    this.t();
  }

  @Override
  public final void onUploadProgress(com.galvera.Galvera.communication.upload.e session) {
    this.t();
  }

  @Override
  public final void onUploadSessionReceived(com.galvera.Galvera.communication.upload.e session) {
    this.t();
  }

  /**
   * Setting persist while uploading keeps r() from cleaning the files. Completion clears it again.
   */
  @Override
  public final void onUploadStarted(com.galvera.Galvera.communication.upload.e session) {
    this.g_2 = f.UPLOADING;
    this.e_3 = true;
    this.v();
    this.t();
  }

  protected final String p() {
    return j.b() + "/" + this.c;
  }

  /**
   * Any exception leaves the object partly filled. The upload item list is copied before
   * iterating, so changes during the loop do not throw ConcurrentModificationException.
   */
  public final JSONObject q() {
    JSONObject object = new JSONObject();

    try {
      object.put("id", this.c);
      JSONObject data = new JSONObject();
      data.put("date", this.d.getTime());
      data.put("persist", this.e_3);
      data.put("upload_status", this.m.c.name().toLowerCase());
      // For example, 0.425 from m.a() gives 43.
      data.put("upload_percentage", Math.round(this.m.a() * 100.0D));
      data.put("upload_bytes_completed", this.m.b());
      data.put("upload_bytes_total", this.m.c());
      if(this.g_2 == f.ERROR && this.f_3 != null) {
        data.put("upload_error", this.f_3.toString());
      }

      if(this.m.e_3 != null) {
        data.put("video", this.m.e_3.a());
      }

      if(this.i_2 != null) {
        data.put("developer_metadata", this.i_2);
      }

      if(this.h != null) {
        data.put("client_metadata", this.h);
      }

      JSONObject uploadMetadata = new JSONObject();
      Iterator iterator = ((ArrayList)this.m.d.clone()).iterator();

      while(iterator.hasNext()) {
        com.galvera.Galvera.communication.upload.a uploadItem = (com.galvera.Galvera.communication.upload.a)iterator.next();
        JSONObject itemJson = new JSONObject();
        itemJson.put("upload_bytes_completed", uploadItem.g_2);
        itemJson.put("upload_bytes_total", uploadItem.f);
        if(uploadItem.e_3 != null) {
          itemJson.put("upload_response", uploadItem.e_3);
        }

        itemJson.put("upload_status", uploadItem.c.name().toLowerCase());
        uploadMetadata.put(uploadItem.b.a(), itemJson);
      }

      data.put("upload_metadata", uploadMetadata);
      object.put("data", data);
      object.put("uploading", this.g_2 == f.UPLOADING);
    } catch (Exception e) {
    }

    return object;
  }

  /**
   * An OPEN session is closed first. Cleanup runs only with persist off; it then sets k, sends
   * onClean and drops all listeners.
   */
  public final void r() {
    if(this.g_2 == f.OPEN) {
      this.o();
    }

    if(!this.e_3) {
      com.galvera.Galvera.c.i.f(this.p());
      this.m.d();
      this.k = true;
      this.u();
      this.n.clear();
    }

  }

  /**
   * An existing first thumbnail is returned if c.i.c accepts it. Otherwise a new one is made from
   * the first screen file, and if that fails the list's first thumbnail entry is removed and null
   * is returned.
   */
  public final String s() {
    String thumbnail = null;
    if(this.b(g.THUMBNAIL).size() > 0) {
      thumbnail = (String)this.b(g.THUMBNAIL).get(0);
      if(thumbnail != null && com.galvera.Galvera.c.i.c(thumbnail)) {
        return thumbnail;
      }
    }

    if(this.b(g.SCREEN).size() > 0) {
      String path = (String)this.b(g.SCREEN).get(0);
      if(path != null && com.galvera.Galvera.c.i.c(path)) {
        thumbnail = this.a(g.THUMBNAIL, 0);
        if(thumbnail != null) {
          if(!v.a(path, thumbnail) || !com.galvera.Galvera.c.i.c(thumbnail)) {
            this.b(g.THUMBNAIL).remove(0);
            return null;
          }

          return thumbnail;
        }
      }
    }

    return null;
  }
}
