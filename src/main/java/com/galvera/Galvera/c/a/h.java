package com.galvera.Galvera.c.a;

import android.os.AsyncTask;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultFragmenterImpl;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Merges the segment files of a type, in order, into p() + "/" + type.d(), then tells the callback.
 * The trim (i) hands its result on the same way.
 */
class h extends AsyncTask<Void, Void, String> {
  private final c session;

  private final g type;

  private final m callback;

  private final ArrayList paths;

  Exception e;

  h(c session, g type, m callback) {
    this.session = session;
    this.type = type;
    this.callback = callback;
    this.paths = new ArrayList(session.b(type));
  }

  /**
   * Writes the movie to path. The file is written under a temporary name first, so a failed write
   * leaves nothing at path.
   */
  static void a(Movie movie, String path) throws IOException {
    DefaultMp4Builder builder = new DefaultMp4Builder();
    builder.setFragmenter(new DefaultFragmenterImpl(2));
    Container container = builder.build(movie);
    FileOutputStream out = new FileOutputStream(path + ".tmp");

    try {
      container.writeContainer(out.getChannel());
    } finally {
      out.close();
    }

    com.galvera.Galvera.c.i.a(path + ".tmp", path);
  }

  @Override
  protected String doInBackground(Void... params) {
    try {
      // Tracks are appended per handler (video, sound), in the order of the segments.
      LinkedHashMap tracks = new LinkedHashMap();
      Iterator paths = this.paths.iterator();

      while(paths.hasNext()) {
        Iterator iterator = MovieCreator.build((String)paths.next()).getTracks().iterator();

        while(iterator.hasNext()) {
          Track track = (Track)iterator.next();
          if(!tracks.containsKey(track.getHandler())) {
            tracks.put(track.getHandler(), new ArrayList());
          }

          ((ArrayList)tracks.get(track.getHandler())).add(track);
        }
      }

      Movie movie = new Movie();
      Iterator iterator = tracks.values().iterator();

      while(iterator.hasNext()) {
        ArrayList list = (ArrayList)iterator.next();
        movie.addTrack(new AppendTrack((Track[])list.toArray(new Track[list.size()])));
      }

      String path = this.session.p() + "/" + this.type.d();
      a(movie, path);
      return path;
    } catch (Exception exception) {
      this.e = exception;
      return null;
    }
  }

  @Override
  protected final void onPostExecute(String path) {
    if(this.e != null) {
      this.callback.a(this.type, this.e);
    } else {
      this.callback.a(this.type, path);
    }
  }
}
