package com.galvera.Galvera.c.a;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;

import java.io.IOException;

/**
 * Reads the movie box of an MP4 file.
 */
final class a {
  private final IsoFile b;

  a(String path) throws IOException {
    this.b = new IsoFile(path);
    if(this.b.getMovieBox() == null) {
      this.b.close();
      throw new IOException("No movie box in " + path);
    }
  }

  final MovieBox a() {
    return this.b.getMovieBox();
  }

  final void close() throws IOException {
    this.b.close();
  }
}
