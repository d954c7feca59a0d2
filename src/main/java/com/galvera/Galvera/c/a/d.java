package com.galvera.Galvera.c.a;

/**
 * Hands the result of a trim (i) back to the session: the trimmed file becomes the type's trimmed
 * item; when trimming fails, the untrimmed path goes on.
 */
final class d implements m {
  private final c session;

  final String b;

  private final g type;

  d(c session, String path, g type) {
    this.session = session;
    this.b = path;
    this.type = type;
  }

  @Override
  public final void a(g tmpType, String tmpPath) {
    g trimmed = this.type == g.SCREEN?g.SCREEN_TRIMMED:(this.type == g.CAMERA?g.CAMERA_TRIMMED:(this.type == g.MICROPHONE?g.MICROPHONE_TRIMMED:this.type));
    String trimmedPath = this.session.d(trimmed, tmpPath);
    this.session.a(tmpType, tmpPath);
    this.session.b(this.type, trimmedPath);
  }

  @Override
  public final void a(g tmpType, Exception exception) {
    com.galvera.Galvera.d.e.a("Failed to trim " + this.b + ". " + exception.getMessage());
    this.session.b(this.type, this.b);
  }
}
