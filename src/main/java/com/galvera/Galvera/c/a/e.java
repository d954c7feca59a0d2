package com.galvera.Galvera.c.a;

/**
 * Hands the result of a merge (h) back to the session.
 */
final class e implements m {
  private final c a;

  e(c session) {
    this.a = session;
  }

  @Override
  public final void a(g type, String path) {
    this.a.c(type, path);
  }

  @Override
  public final void a(g type, Exception exception) {
    c.itemFailed(this.a, type, exception);
  }
}
