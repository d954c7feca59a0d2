package com.galvera.Galvera.c.a;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Cuts the first excess seconds of the callback's file (keeps excess ... length) into the
 * session's next tmp-type path, starting on the first sync sample at or after excess; h hands the
 * result on.
 */
final class i extends h {
  private final double excess;

  private final d callback;

  private final String path;

  i(c session, g type, g tmpType, double excess, double length, d callback) {
    super(session, tmpType, callback);
    this.excess = excess;
    this.callback = callback;
    this.path = session.a(tmpType);
  }

  // The index of the first sample that starts at or after time and, with sync, is a sync sample.
  private static int a(Track track, double time, boolean sync) {
    long[] durations = track.getSampleDurations();
    long[] syncSamples = track.getSyncSamples();
    double at = 0.0D;
    int index = 0;

    for(; index < durations.length; ++index) {
      if(at >= time && (!sync || syncSamples == null || Arrays.binarySearch(syncSamples, index + 1) >= 0)) {
        break;
      }

      at += (double)durations[index] / track.getTrackMetaData().getTimescale();
    }

    return index;
  }

  @Override
  protected final String doInBackground(Void... params) {
    try {
      Movie source = MovieCreator.build(this.callback.b);
      double start = this.excess;
      Iterator iterator = source.getTracks().iterator();

      // The other tracks are cut at the start time of the video's sync sample.
      while(iterator.hasNext()) {
        Track track = (Track)iterator.next();
        if(track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
          int index = a(track, this.excess, true);
          start = 0.0D;

          for(int k = 0; k < index; ++k) {
            start += (double)track.getSampleDurations()[k] / track.getTrackMetaData().getTimescale();
          }
          break;
        }
      }

      Movie movie = new Movie();
      iterator = source.getTracks().iterator();

      while(iterator.hasNext()) {
        Track track = (Track)iterator.next();
        int from = a(track, start, false);
        int count = track.getSampleDurations().length;
        if(from >= count) {
          throw new IOException("Nothing left of " + this.callback.b + " after " + start + " s");
        }

        movie.addTrack(new CroppedTrack(track, from, count));
      }

      h.a(movie, this.path);
      return this.path;
    } catch (Exception exception) {
      this.e = exception;
      return null;
    }
  }
}
