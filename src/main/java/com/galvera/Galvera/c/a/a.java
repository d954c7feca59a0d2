/*
 * Opens an MP4 with IsoFile and keeps it open so its movie box can be read; the caller must call
 * close() when done.
 */
package com.galvera.Galvera.c.a;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;

import java.io.IOException;

/**
 * Reads the movie box of an MP4 file.
 */
final class a {
  private final IsoFile file;

  a(String path) throws IOException {
    this.file = new IsoFile(path);
    // A file without a movie box is closed before the throw, so a failed constructor leaves
    // nothing open.
    if(this.file.getMovieBox() == null) {
      this.file.close();
      throw new IOException("No movie box in " + path);
    }
  }

  final MovieBox a() {
    return this.file.getMovieBox();
  }

  final void close() throws IOException {
    this.file.close();
  }
}
