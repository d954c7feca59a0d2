/*
 * Robolectric tests that drive recording through a session from SessionTest.restart with an Events
 * listener attached: they pass the renderer, start with e() and stop with f(), idle the main
 * looper so posted work runs, and inspect the shadow of the MediaRecorder read by reflection from
 * the encoder. tearDown clears both bridge flags, because one test sets them to silence the
 * listeners and later tests expect events again.
 */
package com.galvera.Galvera.c.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Looper;
import android.view.Surface;

import com.galvera.Galvera.communication.GalveraNativeBridge;
import com.galvera.Galvera.encoding.b;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Recording through the session's encoder.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

  private c session;
  private SessionTest.Events events;
  private Surface surface;

  /**
   * Keeps the surface it is handed so a test can check that it is still valid while recording.
   */
  private final com.galvera.Galvera.c.n renderer = new com.galvera.Galvera.c.n() {
    public void a(Surface surface) {
      RecordingTest.this.surface = surface;
    }
  };

  @Before
  public void setUp() throws Exception {
    session = SessionTest.restart();
    events = new SessionTest.Events();
    session.a(events);
  }

  @After
  public void tearDown() {
    GalveraNativeBridge.setBoolean("had-keep-current-session", false);
    GalveraNativeBridge.setBoolean("keep-current-session", false);
  }

  /**
   * Reads the private recorder field by reflection; getDeclaredField throws if the field name
   * changes.
   */
  private static ShadowMediaRecorder recorder(b encoder) throws Exception {
    Field field = b.class.getDeclaredField("recorder");
    field.setAccessible(true);
    return shadowOf((MediaRecorder) field.get(encoder));
  }

  private static void idle() {
    // Runs the tasks queued on the main looper, so state changed by posted work is visible to the
    // next assertions.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void aRecordingStartsAndStops() throws Exception {
    session.a(renderer);
    // The encoder is taken before e() so the same object can still be checked after stop, when d()
    // is expected to return null.
    b encoder = session.d();
    session.e();
    idle();
    assertEquals(f.RECORDING, session.i());
    ShadowMediaRecorder recorder = recorder(encoder);
    assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
    assertEquals(MediaRecorder.VideoSource.SURFACE, recorder.getVideoSource());
    // The recorder is expected to write to the first SCREEN item of the session.
    assertEquals(session.b(g.SCREEN).get(0), recorder.getOutputPath());
    assertTrue(surface.isValid());
    assertTrue(GalveraNativeBridge.getBoolean("encoding", false));
    assertEquals("RECORDING", SessionTest.stored(session).getString("status"));

    session.f();
    idle();
    assertEquals(f.STOPPED, session.i());
    assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    assertNull(session.d());
    assertFalse(GalveraNativeBridge.getBoolean("encoding", true));
    assertEquals("STOPPED", SessionTest.stored(session).getString("status"));
    // Exactly one started and one stopped event are expected, in that order.
    assertEquals(Arrays.asList("started", "stopped"), events.heard);
  }

  @Test
  public void aSecondRecordingTakesANewEncoder() throws Exception {
    session.a(renderer);
    b first = session.d();
    session.e();
    session.f();
    idle();
    session.a(renderer);
    // A new renderer after a stop is expected to give a different, non-null encoder, and each
    // recording its own SCREEN item, two in all.
    assertNotSame(first, session.d());
    assertNotNull(session.d());
    session.e();
    session.f();
    idle();
    assertEquals(2, session.b(g.SCREEN).size());
    assertEquals(Arrays.asList("started", "stopped", "started", "stopped"), events.heard);
  }

  @Test
  public void theBridgeFlagsKeepTheListenersQuiet() throws Exception {
    // With both flags true the status is still expected to reach STOPPED, but no listener event
    // may be heard.
    GalveraNativeBridge.setBoolean("had-keep-current-session", true);
    GalveraNativeBridge.setBoolean("keep-current-session", true);
    session.a(renderer);
    session.e();
    session.f();
    idle();
    assertEquals(f.STOPPED, session.i());
    assertTrue(events.heard.isEmpty());
  }

  @Test
  public void callsInTheWrongStatusChangeNothing() throws Exception {
    // Without a renderer, e() and f() are expected to leave the status OPEN.
    session.e();
    assertEquals(f.OPEN, session.i());
    session.f();
    assertEquals(f.OPEN, session.i());

    session.a(renderer);
    session.e();
    // A second e() while recording is expected to add no item and no second started event.
    session.e();
    idle();
    assertEquals(1, session.b(g.SCREEN).size());
    assertEquals(Arrays.asList("started"), events.heard);
  }
}
