/*
 * Tracks one recording session: its id, creation time, status, client and developer metadata, an
 * upload object and, for each item type, an ordered list of file paths under the folder from p()
 * with its own index counter. The constructor loads data.json through read() when i.a returns text
 * for it, and save() writes toJson() back there until r() sets cleaned. a(g, m) queues callbacks
 * by type and either passes an existing file to c(type, path) or starts an h task. c(type, path)
 * either starts a trim task or calls b(type, path), which hands the path to each queued callback;
 * itemFailed does the same with an exception. e() and f() switch status between RECORDING and
 * STOPPED, o() closes, and r() cleans up unless persist is set. a() and a(b) set the native
 * encoding flag, save and notify, and every upload callback sends onUpdate to each registered
 * listener, some after changing status and persist.
 */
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

public final class c implements aw, p {
  private static int nextEncoderId = 0;

  /**
   * Last exception from an upload callback; q() reports it only while status is ERROR, so an item
   * failure alone shows up only if the whole upload later fails.
   */
  private Exception uploadError;

  private b encoder;

  /**
   * Set only by r(); once true, save() writes nothing and j() reports true.
   */
  private boolean cleaned;

  /**
   * Key passed to b.b and b.c in a(n); f() replaces it before each stop.
   */
  private int encoderId;

  private ArrayList listeners;

  private String id;

  private Date created;

  /**
   * Per type, the index used for the next path built in a(g, int). It grows by one per call, drops
   * by one when a(g, String) removes the newest path, and d() resets it. read() does not restore
   * it, so after loading every counter starts empty.
   */
  private HashMap itemIndexes;

  /**
   * Per type, a list of full paths under p(). data.json keeps only the file names, and read()
   * joins them to the current p() again.
   */
  private HashMap items;

  /**
   * Per type, callbacks waiting for that item. b(g, String) and itemFailed call each one and then
   * clear the list, so a queued callback hears one result only.
   */
  HashMap callbacks;

  /**
   * Per type, true while a task started by a(g, m) runs; a missing entry counts as false. While
   * true, new callbacks are queued without starting more work.
   */
  HashMap inProgress;

  /**
   * Built by j.a from this session and then given this session again through its a(...). toJson
   * stores upload.f() under upload, and read() hands that object back to upload.a.
   */
  private com.galvera.Galvera.communication.upload.e upload;

  private f status;

  private JSONObject clientMetadata;

  private JSONObject developerMetadata;

  private boolean loaded;

  /**
   * Decides whether r() cleans up; onUploadStarted sets it, onUploadCompleted clears it and
   * a(boolean) sets it directly.
   */
  private boolean persist;

  /**
   * Each session takes the next value of the static counter nextEncoderId as encoderId. f() takes
   * a new one after each stop. Sessions made with the id constructor directly keep encoderId at 0.
   */
  protected c() {
    // The random id also names the session folder that p() builds.
    this(UUID.randomUUID().toString());
    // Assigned after this(id) returns, so encoderId is still 0 while the constructor loads
    // data.json.
    this.encoderId = nextEncoderId++;
  }

  /**
   * Every field is set before p() is used, because p() needs id and read() writes into created,
   * items and upload.
   */
  protected c(String id) {
    this.listeners = new ArrayList();
    this.id = id;
    this.created = new Date();
    this.itemIndexes = new HashMap();
    this.items = new HashMap();
    this.callbacks = new HashMap();
    this.inProgress = new HashMap();
    this.upload = com.galvera.Galvera.communication.upload.j.a(this);
    this.upload.a(this);
    this.status = f.OPEN;
    this.clientMetadata = new JSONObject();
    this.developerMetadata = new JSONObject();
    this.loaded = false;
    com.galvera.Galvera.c.i.b(p());
    String data = com.galvera.Galvera.c.i.a(this.p() + "/data.json", false);
    // When data.json exists, read(JSONObject) sets loaded. In both branches r() then runs with
    // persist already false, and r() sets cleaned, so save() below writes nothing.
    if(data != null) {
      try {
        this.read(new JSONObject(data));
      } catch (JSONException e) {
        com.galvera.Galvera.d.e.a("Failed to deserialize session " + this.id + ". " + e.getMessage());
      }
    }

    if(this.persist) {
      this.persist = false;
      this.r();
    } else if(this.loaded) {
      this.r();
    }

    // Only a session for which no data.json text was found gets written here, because any loaded
    // session was just cleaned.
    this.save();
  }

  // Tells the waiting listeners that producing the item failed
  static void itemFailed(c session, g type, Exception exception) {
    // The flag is cleared before the callbacks run, since a(g, m) reads it to choose between
    // queueing and starting new work.
    session.inProgress.put(type, false);
    if(session.callbacks.containsKey(type)) {
      Iterator list = ((ArrayList)session.callbacks.get(type)).iterator();

      while(list.hasNext()) {
        m listener = (m)list.next();
        listener.a(type, exception);
      }

      ((ArrayList)session.callbacks.get(type)).clear();
    }
  }

  /**
   * Success counterpart of itemFailed: the type is marked idle, each queued callback gets the path
   * in the order it was added, and the queue is emptied. With nothing queued for the type, only
   * the flag changes.
   */
  final void b(g type, String path) {
    this.inProgress.put(type, false);
    if(this.callbacks.containsKey(type)) {
      Iterator list = ((ArrayList)this.callbacks.get(type)).iterator();

      while(list.hasNext()) {
        m listener = (m)list.next();
        listener.a(type, path);
      }

      ((ArrayList)this.callbacks.get(type)).clear();
    }

  }

  // Trims mp4 recordings longer than the configured maximum before completing the item
  final void c(g type, String path) {
    // The setting is in minutes; for example 5 gives 300 seconds, and 0 or a missing value turns
    // trimming off.
    int trimSeconds = GalveraNativeBridge.getInt("maxRecordingMinutesLength", 0) * 60;
    boolean shouldTrim = false;
    if(trimSeconds > 0 && path != null && type.b().equals("mp4")) {
      a reader = null;

      try {
        // If building the reader throws IOException, reader stays null and the path completes
        // untrimmed.
        reader = new a(path);
      } catch (IOException e) {
      }

      if(reader != null) {
        MovieHeaderBox header = reader.a().getMovieHeaderBox();
        // Duration over timescale gives seconds; for example 54000 at timescale 600 gives 90.0.
        double length = (double)header.getDuration() / header.getTimescale();

        try {
          reader.close();
        } catch (IOException e) {
        }

        // For a 400-second file with 300 allowed, excess is 100, and both 100 and 400 go to the
        // task.
        double excess = length - trimSeconds;
        if(length > trimSeconds) {
          i task = new i(this, type, g.SCREEN_TRIM_TMP, excess, length, new d(this, path, type));
          task.execute();
          // Once a trim task has started, the direct b(type, path) call below is skipped and the
          // queued callbacks keep waiting.
          shouldTrim = true;
        }
      }
    }

    // Reached for a null path, a type other than mp4, trimming off, an unreadable file, or a
    // length at or under the limit; an exactly equal length is not trimmed.
    if(!shouldTrim) {
      this.b(type, path);
    }

  }

  /**
   * loaded is set even if parsing fails. On a JSONException, fields read before the missing key
   * keep their new values and persist is cleared.
   */
  private void read(JSONObject json) {
    this.loaded = true;

    try {
      this.created.setTime(json.getLong("created"));
      this.persist = json.getBoolean("persist");
      // An unknown name makes valueOf throw IllegalArgumentException, and so does g.valueOf for an
      // unknown items key below. That exception is not a JSONException, so it leaves read()
      // uncaught.
      this.status = f.valueOf(json.getString("status"));
      this.clientMetadata = json.getJSONObject("client_metadata");
      this.developerMetadata = json.getJSONObject("developer_metadata");
      JSONObject uploadJson = json.getJSONObject("upload");
      this.upload.a(uploadJson);
      JSONObject itemsJson = json.getJSONObject("items");
      Iterator fit = itemsJson.keys();

      while(fit.hasNext()) {
        String array = (String)fit.next();
        g key = g.valueOf(array);
        ArrayList itemList = new ArrayList();
        JSONArray itemItems = itemsJson.getJSONArray(array);

        for(int i = 0; i < itemItems.length(); ++i) {
          String localFileName = itemItems.getString(i);
          // Keeps the part after the last slash; a bare name has lastIndexOf -1 and stays whole.
          // For example a/b/x.mp4 becomes p() + "/x.mp4".
          String fileName = localFileName.substring(localFileName.lastIndexOf("/") + 1);
          itemList.add(this.p() + "/" + fileName);
        }

        // Replaces any list already under that key.
        this.items.put(key, itemList);
      }

    } catch (JSONException e) {
      com.galvera.Galvera.d.e.a("Failed to deserialize " + this.id + " from storage");
      e.printStackTrace();
      this.persist = false;
    }
  }

  /**
   * Replaces every file of a type with one new entry. Each listed path goes to i.e, the list is
   * emptied, the counter is set to 0, and a(type, 0) creates the path for index 0, which leaves
   * the counter at 1. newPath and that path then go to i.a, and the new path is returned even when
   * that call throws IOException.
   */
  final String d(g type, String newPath) {
    ArrayList itemFiles = this.b(type);
    Iterator index = itemFiles.iterator();

    while(index.hasNext()) {
      String oldPath = (String)index.next();
      com.galvera.Galvera.c.i.e(oldPath);
    }

    itemFiles.clear();
    this.itemIndexes.put(type, 0);
    String newItemPath = this.a(type, 0);

    try {
      com.galvera.Galvera.c.i.a(newPath, newItemPath);
    } catch (IOException e) {
      e.printStackTrace();
    }

    return newItemPath;
  }

  private void notifyUpdate() {
    Iterator iterator = this.listeners.iterator();

    while(iterator.hasNext()) {
      o listener = (o)iterator.next();
      listener.onUpdate(this);
    }

  }

  /**
   * Runs inside r() just before the listener list is cleared, so onClean is the last event any
   * listener gets.
   */
  private void notifyClean() {
    Iterator iterator = this.listeners.iterator();

    while(iterator.hasNext()) {
      o listener = (o)iterator.next();
      listener.onClean(this);
    }

  }

  /**
   * r() sets cleaned, so a cleaned session never writes data.json again.
   */
  private void save() {
    if(!this.cleaned) {
      String data = this.toJson().toString();
      com.galvera.Galvera.c.i.b(this.p() + "/data.json", data);
    }
  }

  /**
   * Writes the keys read(JSONObject) reads, plus id. Items hold file names only. A JSONException
   * leaves the object partly filled.
   */
  private JSONObject toJson() {
    JSONObject object = new JSONObject();

    try {
      object.put("id", this.id);
      object.put("created", this.created.getTime());
      object.put("persist", this.persist);
      object.put("status", this.status.name());
      object.put("client_metadata", this.clientMetadata);
      object.put("developer_metadata", this.developerMetadata);
      object.put("upload", this.upload.f());
      JSONObject itemsJson = new JSONObject();
      Iterator iterator = this.items.keySet().iterator();

      while(iterator.hasNext()) {
        g key = (g)iterator.next();
        JSONArray itemList = new JSONArray();

        Iterator pathIterator = this.b(key).iterator();

        while(pathIterator.hasNext()) {
          String itemPath = (String)pathIterator.next();
          // Same last-slash cut as in read(), so the stored names do not depend on where the
          // folder is.
          itemList.put(itemPath.substring(itemPath.lastIndexOf("/") + 1));
        }

        itemsJson.put(key.name(), itemList);
      }

      object.put("items", itemsJson);
    } catch (JSONException e) {
    }

    return object;
  }

  /**
   * Shorthand with limit 0, so older files are never dropped.
   */
  public final String a(g type) {
    return this.a(type, 0);
  }

  /**
   * The index counter in itemIndexes is separate from the list size. A limit of 0 or less never
   * drops entries.
   */
  public final String a(g type, int limit) {
    ArrayList itemList;
    if(!this.items.containsKey(type)) {
      itemList = new ArrayList();
      this.items.put(type, itemList);
    } else {
      itemList = (ArrayList)this.items.get(type);
    }

    int itemIndex = 0;
    if(this.itemIndexes.containsKey(type)) {
      itemIndex = (Integer)this.itemIndexes.get(type);
    }

    // Size is taken before the add. With limit 2, the oldest entry is dropped only when the list
    // already held 3, which leaves 3 after the call.
    int filesCount = itemList.size();
    // The counter, not the list size, is passed to type.a, so dropping entries at the front does
    // not lower the index used next.
    String path = this.p() + "/" + type.a(itemIndex);
    com.galvera.Galvera.c.i.e(path);
    itemList.add(path);
    this.itemIndexes.put(type, itemIndex + 1);
    if(limit > 0 && filesCount > limit) {
      com.galvera.Galvera.c.i.e((String)itemList.get(0));
      itemList.remove(0);
    }

    return path;
  }

  /**
   * Sets the native encoding flag, sends onRecordingStarted to listeners unless
   * had-keep-current-session is set, then saves and sends onUpdate.
   */
  @Override
  public final void a() {
    GalveraNativeBridge.setBoolean("encoding", true);
    if(!GalveraNativeBridge.getBoolean("had-keep-current-session", false)) {
      Iterator iterator = this.listeners.iterator();

      while(iterator.hasNext()) {
        o listener = (o)iterator.next();
        listener.onRecordingStarted(this);
      }
    }

    this.save();
    this.notifyUpdate();
  }

  /**
   * A type marked in inProgress only queues the callback. One listed file, or a type whose
   * c() is false, goes to c(type, path) with the first file.
   */
  public final void a(g type, m callback) {
    ArrayList callbacks;
    if(!this.callbacks.containsKey(type)) {
      callbacks = new ArrayList();
      this.callbacks.put(type, callbacks);
    } else {
      callbacks = (ArrayList)this.callbacks.get(type);
    }

    callbacks.add(callback);
    // New work starts only when no earlier task for this type is still marked running.
    if(!this.inProgress.containsKey(type) || !(Boolean)this.inProgress.get(type)) {
      if(this.b(type).size() != 1 && type.c()) {
        // If a file already exists at this path it goes straight to c(type, path). Otherwise the
        // type is marked busy and an h task is executed, and later callbacks only queue until b(g,
        // String) or itemFailed clears the flag.
        String encodedPath = this.p() + "/" + type.d();
        if(com.galvera.Galvera.c.i.a(encodedPath).exists()) {
          this.c(type, encodedPath);
        } else {
          this.inProgress.put(type, true);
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
      // After remove, index equals size only when the removed path was the last one; for example,
      // removing the 3rd of 3 leaves size 2 and index 2.
      if(index == itemList.size()) {
        int itemCount = (Integer)this.itemIndexes.get(type);
        this.itemIndexes.put(type, itemCount - 1);
      }
    }

  }

  public final void a(o listener) {
    this.listeners.add(listener);
  }

  public final void a(com.galvera.Galvera.c.n callback) {
    // The encoder for encoderId must be absent at first. After b(encoderId) returns true it is read
    // again and, if present, wired to this session and the callback.
    if(b.c(this.encoderId) == null && b.b(this.encoderId)) {
      this.encoder = b.c(this.encoderId);
      if(this.encoder != null) {
        this.encoder.a(this);
        this.encoder.a((aw)this);
        this.encoder.a(callback);
      }
    }

  }

  /**
   * A non-null encoder is given a null aw, has b() called, and is forgotten only if it is this
   * session's current one. The native encoding flag is then cleared, listeners get
   * onRecordingStopped unless keep-current-session is set, and the session saves and sends
   * onUpdate.
   */
  @Override
  public final void a(b encoder) {
    if(encoder != null) {
      encoder.a((aw)null);
      encoder.b();
      if(encoder == this.encoder) {
        this.encoder = null;
      }
    }

    GalveraNativeBridge.setBoolean("encoding", false);
    if(!GalveraNativeBridge.getBoolean("keep-current-session", false)) {
      Iterator iterator = this.listeners.iterator();

      while(iterator.hasNext()) {
        o listener = (o)iterator.next();
        listener.onRecordingStopped(this);
      }
    }

    this.save();
    this.notifyUpdate();
  }

  /**
   * Keeps what v.a returns for the old and new objects. Nothing is saved here, so the change
   * reaches data.json on the next save().
   */
  public final void a(JSONObject meta) {
    this.developerMetadata = v.a(this.developerMetadata, meta);
  }

  /**
   * Saved right away; the flag later decides whether r() cleans up.
   */
  public final void a(boolean persist) {
    this.persist = persist;
    this.save();
  }

  /**
   * SCREEN_TRIMMED wins over SCREEN, and null means neither type has a list. A key that holds an
   * empty list still counts.
   */
  public final g b() {
    return this.items.containsKey(g.SCREEN_TRIMMED)?g.SCREEN_TRIMMED:(this.items.containsKey(g.SCREEN)?g.SCREEN:null);
  }

  /**
   * For an unlisted type this returns a new list that is not stored in items, so changes to it are
   * lost.
   */
  public final ArrayList b(g type) {
    return this.items.containsKey(type)?(ArrayList)this.items.get(type):new ArrayList();
  }

  public final void b(o listener) {
    this.listeners.remove(listener);
  }

  /**
   * Same as the developer version: the result of v.a is kept and nothing is saved yet.
   */
  public final void b(JSONObject meta) {
    this.clientMetadata = v.a(this.clientMetadata, meta);
  }

  /**
   * Returns the first of four keys present, trimmed before untrimmed and camera before microphone,
   * or null if none is present.
   */
  public final g c() {
    return this.items.containsKey(g.CAMERA_TRIMMED)?g.CAMERA_TRIMMED:(this.items.containsKey(g.CAMERA)?g.CAMERA:(this.items.containsKey(g.MICROPHONE_TRIMMED)?g.MICROPHONE_TRIMMED:(this.items.containsKey(g.MICROPHONE)?g.MICROPHONE:null)));
  }

  public final b d() {
    return this.encoder;
  }

  /**
   * Acts only from OPEN or STOPPED. Status becomes RECORDING only when an encoder is set;
   * otherwise it stays as it was.
   */
  public final void e() {
    if(this.status != f.OPEN && this.status != f.STOPPED) {
      com.galvera.Galvera.d.e.a("Can't start recording while session status is " + this.status.name().toLowerCase());
    } else {
      if(this.encoder != null) {
        this.encoder.a(g.SCREEN);
        this.status = f.RECORDING;
      } else {
        com.galvera.Galvera.d.e.c("Encoder is NULL");
      }

    }
  }

  /**
   * Acts only in RECORDING; from any other status it changes nothing.
   */
  public final void f() {
    if(this.status != f.RECORDING) {
      com.galvera.Galvera.d.e.a("Can't stop recording while session status is " + this.status.name().toLowerCase());
    } else {
      // A new encoderId is taken before stopping, so the next a(n) looks up the encoder by a new
      // value. The status becomes STOPPED even without an encoder.
      this.encoderId = nextEncoderId++;
      if(this.encoder != null) {
        this.encoder.a();
      } else {
        com.galvera.Galvera.d.e.c("Encoder is NULL");
      }

      this.status = f.STOPPED;
    }
  }

  public final JSONObject g() {
    return this.developerMetadata;
  }

  public final JSONObject h() {
    return this.clientMetadata;
  }

  public final f i() {
    return this.status;
  }

  public final boolean j() {
    return this.cleaned;
  }

  public final boolean k() {
    return this.persist;
  }

  public final Date l() {
    return this.created;
  }

  public final com.galvera.Galvera.communication.upload.e m() {
    return this.upload;
  }

  public final String n() {
    return this.id;
  }

  /**
   * Calling it again once CLOSED does nothing. A RECORDING session goes through f() first, passing
   * through STOPPED before CLOSED, and then each listener gets onClose.
   */
  public final void o() {
    if(this.status != f.CLOSED) {
      if(this.status == f.RECORDING) {
        this.f();
      }

      this.status = f.CLOSED;
      Iterator iterator = this.listeners.iterator();

      while(iterator.hasNext()) {
        o listener = (o)iterator.next();
        listener.onClose(this);
      }

    }
  }

  @Override
  public final void onItemUploadCompleted(com.galvera.Galvera.communication.upload.a uploadItem) {
    this.notifyUpdate();
  }

  @Override
  public final void onItemUploadFailed(com.galvera.Galvera.communication.upload.a uploadItem, Exception exception) {
    // Stored for q(), but the status is not changed here.
    this.uploadError = exception;
    this.notifyUpdate();
  }

  @Override
  public final void onItemUploadProgress(com.galvera.Galvera.communication.upload.a uploadItem) {
    this.notifyUpdate();
  }

  /**
   * persist is cleared and saved, so a later r() does its cleanup.
   */
  @Override
  public final void onUploadCompleted(com.galvera.Galvera.communication.upload.e session) {
    this.status = f.UPLOADED;
    this.persist = false;
    this.save();
    this.notifyUpdate();
  }

  @Override
  public final void onUploadFailed(com.galvera.Galvera.communication.upload.e session, Exception exception) {
    this.uploadError = exception;
    this.status = f.ERROR;
    this.notifyUpdate();
  }

  @Override
  public final void onUploadProgress(com.galvera.Galvera.communication.upload.e session) {
    this.notifyUpdate();
  }

  @Override
  public final void onUploadSessionReceived(com.galvera.Galvera.communication.upload.e session) {
    this.notifyUpdate();
  }

  /**
   * persist is set and saved before listeners hear about it, so r() keeps this session while the
   * upload runs.
   */
  @Override
  public final void onUploadStarted(com.galvera.Galvera.communication.upload.e session) {
    this.status = f.UPLOADING;
    this.persist = true;
    this.save();
    this.notifyUpdate();
  }

  /**
   * Session folder made of j.b(), a slash and the id; item paths from a(g, int) and data.json both
   * sit under it.
   */
  protected final String p() {
    return j.b() + "/" + this.id;
  }

  /**
   * Builds a status report that is separate from data.json: id at the top, the date, persist,
   * upload figures and per-item state under data, and uploading true only in UPLOADING. Any
   * exception stops the filling and returns what was built so far.
   */
  public final JSONObject q() {
    JSONObject object = new JSONObject();

    try {
      object.put("id", this.id);
      JSONObject data = new JSONObject();
      data.put("date", this.created.getTime());
      data.put("persist", this.persist);
      data.put("upload_status", this.upload.c.name().toLowerCase());
      // For example, 0.425 from upload.a() gives 43.
      data.put("upload_percentage", Math.round(this.upload.a() * 100.0D));
      data.put("upload_bytes_completed", this.upload.b());
      data.put("upload_bytes_total", this.upload.c());
      if(this.status == f.ERROR && this.uploadError != null) {
        data.put("upload_error", this.uploadError.toString());
      }

      if(this.upload.e_3 != null) {
        data.put("video", this.upload.e_3.a());
      }

      if(this.developerMetadata != null) {
        data.put("developer_metadata", this.developerMetadata);
      }

      if(this.clientMetadata != null) {
        data.put("client_metadata", this.clientMetadata);
      }

      JSONObject uploadMetadata = new JSONObject();
      // Iterates a shallow copy of upload.d, so changes to that list during the loop do not
      // disturb it.
      Iterator iterator = ((ArrayList)this.upload.d.clone()).iterator();

      while(iterator.hasNext()) {
        com.galvera.Galvera.communication.upload.a uploadItem = (com.galvera.Galvera.communication.upload.a)iterator.next();
        JSONObject itemJson = new JSONObject();
        itemJson.put("upload_bytes_completed", uploadItem.g_2);
        itemJson.put("upload_bytes_total", uploadItem.f);
        if(uploadItem.e_3 != null) {
          itemJson.put("upload_response", uploadItem.e_3);
        }

        itemJson.put("upload_status", uploadItem.c.name().toLowerCase());
        // Keyed by uploadItem.b.a(); items with equal keys overwrite each other, and the last one
        // stays.
        uploadMetadata.put(uploadItem.b.a(), itemJson);
      }

      data.put("upload_metadata", uploadMetadata);
      object.put("data", data);
      object.put("uploading", this.status == f.UPLOADING);
    } catch (Exception e) {
    }

    return object;
  }

  /**
   * An OPEN session is closed first. Cleanup runs only with persist off; it then sets cleaned,
   * sends onClean and drops all listeners.
   */
  public final void r() {
    if(this.status == f.OPEN) {
      this.o();
    }

    // With persist true nothing below runs, so the status change from o() is the only effect.
    if(!this.persist) {
      com.galvera.Galvera.c.i.f(this.p());
      this.upload.d();
      this.cleaned = true;
      this.notifyClean();
      this.listeners.clear();
    }

  }

  /**
   * Returns the first THUMBNAIL path when i.c accepts it. Otherwise, if i.c accepts the first
   * SCREEN path, a new THUMBNAIL path is made and returned only when both v.a(path, thumbnail) and
   * i.c accept it; if not, the first THUMBNAIL entry is removed and null returned.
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
        // a(type, 0) never drops entries, so each retry adds another entry and raises the counter.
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
