/*
 * Robolectric tests of the session's upload against UploadServer. Setup places a short sample
 * video as the screen item and gives the shadow retriever a frame so a thumbnail can be made;
 * upload then passes a server address to session.m().a and polls until the status reaches the
 * wanted value. The tests check the progress fields in q(), the bytes the server received, a
 * refused connection, and the state read back by a new c with the same id.
 */
package com.galvera.Galvera.c.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.galvera.Galvera.communication.upload.e;

import host.Host;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import uploadserver.UploadServer;

/**
 * Uploads to the stand-in upload server.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

  private c session;
  private UploadServer server;
  private File screen;

  @Before
  public void setUp() throws Exception {
    session = SessionTest.restart();
    server = new UploadServer();
    screen = new File(Host.record("short.mp4", session.a(g.SCREEN)));
    // Without this frame no thumbnail could be made, and the test expects a thumbnail among the
    // uploaded parts.
    ShadowMediaMetadataRetriever.addFrame(screen.getPath(), 0L, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private void upload(String address, final f until) throws Exception {
    session.m().a(address);
    // Polls until the status equals until, the value each test waits for.
    Host.until(new Host.Condition() {
      public boolean holds() {
        return session.i() == until;
      }
    });
  }

  @Test
  public void theVideoAndThumbnailReachTheServer() throws Exception {
    upload(server.address(), f.UPLOADED);
    assertFalse(session.k());
    JSONObject data = session.q().getJSONObject("data");
    assertEquals("completed", data.getString("upload_status"));
    assertEquals(100, data.getInt("upload_percentage"));
    // The byte totals are expected to count both the video and the thumbnail file.
    long bytes = screen.length() + new File(session.s()).length();
    assertEquals(bytes, data.getLong("upload_bytes_completed"));
    assertEquals(bytes, data.getLong("upload_bytes_total"));
    String id = data.getJSONObject("video").getString("id");
    // The server's response for the screen part is kept as a JSON string and parsed here to check
    // the byte count.
    JSONObject response = new JSONObject(data.getJSONObject("upload_metadata").getJSONObject("screen").getString("upload_response"));
    assertEquals(screen.length(), response.getLong("bytes"));
    assertTrue(data.getJSONObject("upload_metadata").has("thumbnail"));
    // Compares the bytes the server stored for this video id and the screen part with the local
    // file.
    assertArrayEquals(Files.readAllBytes(screen.toPath()), server.received(id, "screen"));
  }

  @Test
  public void aRefusedUploadIsAnError() throws Exception {
    // Stopping the server first makes the connection fail, which is expected to end in ERROR with
    // an error text containing Connect.
    server.stop();
    upload(server.address(), f.ERROR);
    assertTrue(session.k());
    JSONObject data = session.q().getJSONObject("data");
    assertEquals("failed", data.getString("upload_status"));
    assertTrue(data.getString("upload_error").contains("Connect"));
  }

  @Test
  public void theUploadStateIsKeptInData() throws Exception {
    upload(server.address(), f.UPLOADED);
    String id = session.q().getJSONObject("data").getJSONObject("video").getString("id");
    // A new c for the same id reads the state from disk, so this checks the upload state and video
    // id were saved.
    e stored = new c(session.n()).m();
    assertEquals("COMPLETED", stored.c.name());
    assertEquals(id, stored.e_3.a().getString("id"));
  }
}
