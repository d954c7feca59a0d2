package com.galvera.Galvera.c.a;

/**
 * Hands the result of a trim (i) back to the session: the trimmed file becomes the type's trimmed
 * item; when trimming fails, the untrimmed path goes on.
 */
final class d implements m {
  private final c a;

  final String b;

  private final g c;

  d(c session, String path, g type) {
    this.a = session;
    this.b = path;
    this.c = type;
  }

  @Override
  public final void a(g tmpType, String tmpPath) {
    g trimmed = this.c == g.SCREEN?g.SCREEN_TRIMMED:(this.c == g.CAMERA?g.CAMERA_TRIMMED:(this.c == g.MICROPHONE?g.MICROPHONE_TRIMMED:this.c));
    String trimmedPath = this.a.d(trimmed, tmpPath);
    this.a.a(tmpType, tmpPath);
    this.a.b(this.c, trimmedPath);
  }

  @Override
  public final void a(g tmpType, Exception exception) {
    com.galvera.Galvera.d.e.a("Failed to trim " + this.b + ". " + exception.getMessage());
    this.a.b(this.c, this.b);
  }
}
