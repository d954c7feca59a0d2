/*
 * Robolectric tests of the session on real files. restart clears the static root and current
 * fields of j so that j.a behaves as in a new run; Host.record places a named sample video at the
 * paths the session hands out; stored reads data.json back from disk. Result and Events record
 * callbacks so tests can wait on asynchronous work with Host.until and check event order. The
 * tests cover item naming and rolling, merging, trimming, metadata and cleanup, the host status
 * and the thumbnail.
 */
package com.galvera.Galvera.c.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.coremedia.iso.boxes.MovieHeaderBox;
import com.galvera.Galvera.communication.GalveraNativeBridge;

import host.Host;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The recording session through the start in j, as the host calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

  /** The callback of a requested item: what it got, and how often. */
  static final class Result implements m {
    String path;
    Exception exception;
    /**
     * Counts both kinds of answer, so waitFor returns on success or failure and a test can check
     * the callback came exactly once.
     */
    int calls;

    public void a(g type, String path) {
      this.path = path;
      this.calls++;
    }

    public void a(g type, Exception exception) {
      this.exception = exception;
      this.calls++;
    }
  }

  /** A session listener that writes down the events it hears. */
  static final class Events implements o {
    final ArrayList<String> heard = new ArrayList<String>();

    public void onUpdate(c session) {
    }

    public void onClean(c session) {
      heard.add("clean");
    }

    public void onRecordingStarted(c session) {
      heard.add("started");
    }

    public void onRecordingStopped(c session) {
      heard.add("stopped");
    }

    public void onClose(c session) {
      heard.add("close");
    }
  }

  // A new run of the host: the root and the current session are set on the next start.
  static c restart() throws Exception {
    // Both static fields are set to null; the names must match the fields of j or getDeclaredField
    // throws.
    for (String name : new String[] {"root", "current"}) {
      Field field = j.class.getDeclaredField(name);
      field.setAccessible(true);
      field.set(null, null);
    }
    return j.a(RuntimeEnvironment.getApplication());
  }

  static double seconds(String path) throws Exception {
    a reader = new a(path);
    MovieHeaderBox header = reader.a().getMovieHeaderBox();
    reader.close();
    // Casting before dividing avoids integer division; for example 6000 units at a timescale of
    // 1000 gives 6.0 seconds.
    return (double) header.getDuration() / header.getTimescale();
  }

  static void waitFor(final Result result) throws Exception {
    // Polls until either callback of result has run at least once.
    Host.until(new Host.Condition() {
      public boolean holds() {
        return result.calls > 0;
      }
    });
  }

  static JSONObject stored(c session) throws Exception {
    // Parses the file fresh from disk each time, so assertions see what was written rather than
    // in-memory state.
    return new JSONObject(com.galvera.Galvera.c.i.a(session.p() + "/data.json", true));
  }

  private c session;

  @Before
  public void setUp() throws Exception {
    session = restart();
  }

  @After
  public void tearDown() {
    // Resets the limit so the one-minute value from the trim test does not carry into other tests.
    GalveraNativeBridge.setInt("maxRecordingMinutesLength", 0);
  }

  @Test
  public void theStartGivesTheCurrentSessionAndCleansEarlierOnes() throws Exception {
    // A second j.a in the same run is expected to return the very same session.
    assertSame(session, j.a(RuntimeEnvironment.getApplication()));
    JSONObject data = stored(session);
    assertEquals(session.n(), data.getString("id"));
    assertEquals("OPEN", data.getString("status"));
    assertEquals(new File(j.b(), session.n()).getPath(), session.p());

    // Even after a(true), restarting is expected to remove the earlier folder and leave only the
    // new session's folder under j.b().
    Host.record("short.mp4", session.a(g.SCREEN));
    session.a(true);
    c next = restart();
    assertNotEquals(session.n(), next.n());
    assertFalse(new File(session.p()).exists());
    assertEquals(Arrays.asList(next.n()), Arrays.asList(new File(j.b()).list()));

    // Once the current session gets o(), j.a is expected to give a different session.
    next.o();
    assertNotEquals(next, j.a(RuntimeEnvironment.getApplication()));
  }

  @Test
  public void itemsRollWithinTheirLimitAndAreStored() throws Exception {
    // Four requests with limit 2 are expected to number files from screen-0 up, so the fourth is
    // screen-3, and to have deleted the first file.
    String first = session.a(g.SCREEN, 2);
    Host.record("short.mp4", first);
    session.a(g.SCREEN, 2);
    session.a(g.SCREEN, 2);
    String fourth = session.a(g.SCREEN, 2);
    assertEquals(session.p() + "/screen-3.mp4", fourth);
    assertFalse(new File(first).exists());
    assertEquals(g.SCREEN, session.b());
    assertNull(session.c());

    session.a(g.SCREEN, fourth);
    assertEquals(fourth, session.a(g.SCREEN));
    session.a(g.SCREEN, session.p() + "/screen-1.mp4");
    assertEquals(session.p() + "/screen-4.mp4", session.a(g.SCREEN));

    Host.record("short.mp4", session.a(g.CAMERA));
    session.a(g.CAMERA);
    // d(CAMERA, path) is expected to move an outside file to camera-0 and leave it as the only
    // camera item, even though two camera paths were asked for before.
    String moved = session.d(g.CAMERA, Host.record("short.mp4", session.p() + "/new.mp4"));
    assertEquals(session.p() + "/camera-0.mp4", moved);
    assertEquals(Arrays.asList(moved), session.b(g.CAMERA));
    assertEquals(g.CAMERA, session.c());

    session.a(false);
    JSONArray stored = stored(session).getJSONObject("items").getJSONArray("SCREEN");
    // Items are stored as file names relative to the session folder, not as full paths.
    assertEquals("[\"screen-2.mp4\",\"screen-3.mp4\",\"screen-4.mp4\"]", stored.toString());
  }

  @Test
  public void segmentsAreMergedOnceAndQueuedCallbacksShareTheAnswer() throws Exception {
    Host.record("short.mp4", session.a(g.SCREEN));
    Host.record("short.mp4", session.a(g.SCREEN));
    Result first = new Result();
    Result second = new Result();
    // Both callbacks are queued before any answer; the test waits only on second and expects first
    // to get the same path once, so one merge serves both.
    session.a(g.SCREEN, first);
    session.a(g.SCREEN, second);
    waitFor(second);
    assertEquals(session.p() + "/screen.mp4", first.path);
    assertEquals(first.path, second.path);
    assertEquals(1, first.calls);
    // The merged file is expected to last 6.0 seconds, within 0.2.
    assertEquals(6.0, seconds(first.path), 0.2);

    long modified = new File(first.path).lastModified();
    Result again = new Result();
    // No waitFor here: a repeat request is expected to answer at once with the same file and an
    // unchanged modification time, so no new merge runs.
    session.a(g.SCREEN, again);
    assertEquals(first.path, again.path);
    assertEquals(modified, new File(first.path).lastModified());

    Result single = new Result();
    String camera = Host.record("short.mp4", session.a(g.CAMERA));
    // A single camera segment is expected to come back as its own path.
    session.a(g.CAMERA, single);
    assertEquals(camera, single.path);
  }

  @Test
  public void aFailedMergeReachesEveryQueuedCallbackAndCanBeRetried() throws Exception {
    // Two segments whose recorder wrote nothing.
    session.a(g.SCREEN);
    session.a(g.SCREEN);
    Result first = new Result();
    Result second = new Result();
    session.a(g.SCREEN, first);
    session.a(g.SCREEN, second);
    waitFor(second);
    assertNotNull(first.exception);
    // The same exception object reaching both callbacks shows one failed attempt answered the
    // whole queue.
    assertSame(first.exception, second.exception);
    assertFalse(new File(session.p() + "/screen.mp4").exists());

    // A retry is expected to fail again with its own answer, while the first callback is not
    // called a second time.
    Result retry = new Result();
    session.a(g.SCREEN, retry);
    waitFor(retry);
    assertNotNull(retry.exception);
    assertEquals(1, first.calls);
  }

  @Test
  public void aVideoLongerThanTheLimitComesBackTrimmed() throws Exception {
    // With a one-minute limit, the trimmed result must last between 55 and 60 seconds.
    GalveraNativeBridge.setInt("maxRecordingMinutesLength", 1);
    Host.record("long.mp4", session.a(g.SCREEN));
    Result result = new Result();
    session.a(g.SCREEN, result);
    waitFor(result);
    assertEquals(session.p() + "/screen_trimmed-0.mp4", result.path);
    double length = seconds(result.path);
    assertTrue(length + " s", length <= 60.0 && length >= 55.0);
    assertEquals(g.SCREEN_TRIMMED, session.b());
    // No trim temp item is expected to remain afterwards.
    assertEquals(0, session.b(g.SCREEN_TRIM_TMP).size());
  }

  @Test
  public void metadataPersistCloseAndClean() throws Exception {
    Events events = new Events();
    session.a(events);
    session.a(new JSONObject("{\"level\":1,\"score\":5}"));
    session.a(new JSONObject("{\"score\":9}"));
    session.b(new JSONObject("{\"device\":\"test\"}"));
    // The later score 9 is expected to replace 5 while level stays, and b() keeps a separate
    // object read back through h().
    assertEquals("{\"level\":1,\"score\":9}", session.g().toString());
    assertEquals("test", session.h().getString("device"));

    session.a(true);
    assertTrue(stored(session).getBoolean("persist"));
    // Calling o() twice is expected to give a single close event.
    session.o();
    session.o();
    assertEquals(f.CLOSED, session.i());
    // With persist set, r() is expected to keep the folder and send no clean event.
    session.r();
    assertTrue(new File(session.p()).exists());
    assertEquals(Arrays.asList("close"), events.heard);

    session.a(false);
    // With persist cleared, r() is expected to delete the folder, make j() true and send clean.
    session.r();
    assertFalse(new File(session.p()).exists());
    assertTrue(session.j());
    assertEquals(Arrays.asList("close", "clean"), events.heard);

    Events removed = new Events();
    c next = j.a(RuntimeEnvironment.getApplication());
    next.a(removed);
    // A listener removed before o() is expected to hear nothing.
    next.b(removed);
    next.o();
    assertTrue(removed.heard.isEmpty());
  }

  @Test
  public void statusForTheHost() throws Exception {
    session.a(new JSONObject("{\"level\":1}"));
    JSONObject status = session.q();
    JSONObject data = status.getJSONObject("data");
    // The host date is expected to equal l() in milliseconds, with upload still pending at 0
    // percent.
    assertEquals(session.l().getTime(), data.getLong("date"));
    assertEquals("pending", data.getString("upload_status"));
    assertEquals(0, data.getInt("upload_percentage"));
    assertEquals(1, data.getJSONObject("developer_metadata").getInt("level"));
    assertFalse(status.getBoolean("uploading"));

    // A session reopened with an error status has no exception to show.
    com.galvera.Galvera.c.i.b(j.b() + "/failed");
    // A data.json with created 1 and status ERROR is expected to give date 1 through q() without
    // failing.
    com.galvera.Galvera.c.i.b(j.b() + "/failed/data.json", "{\"created\":1,\"persist\":false,\"status\":\"ERROR\"}");
    assertEquals(1, new c("failed").q().getJSONObject("data").getLong("date"));
  }

  @Test
  public void theThumbnailIsTheFirstScreenFrame() throws Exception {
    // No thumbnail is expected before a screen item exists, nor while the retriever has no frame
    // for it.
    assertNull(session.s());
    String screen = Host.record("short.mp4", session.a(g.SCREEN));
    assertNull(session.s());

    // Gives the shadow retriever a 16 by 16 frame at time 0 for the screen file.
    ShadowMediaMetadataRetriever.addFrame(screen, 0L, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
    String thumbnail = session.s();
    assertEquals(Arrays.asList(thumbnail), session.b(g.THUMBNAIL));
    assertTrue(thumbnail.endsWith(".jpg") && new File(thumbnail).length() > 0);
    // Asking again is expected to return the same file rather than add a second thumbnail.
    assertEquals(thumbnail, session.s());
  }
}
