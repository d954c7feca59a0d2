package com.galvera.Galvera.c.a;

/**
 * Hands the result of a merge (h) back to the session.
 */
final class e implements m {
  private final c session;

  e(c session) {
    this.session = session;
  }

  @Override
  public final void a(g type, String path) {
    this.session.c(type, path);
  }

  @Override
  public final void a(g type, Exception exception) {
    c.itemFailed(this.session, type, exception);
  }
}
