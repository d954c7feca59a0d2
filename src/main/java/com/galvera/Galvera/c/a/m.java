package com.galvera.Galvera.c.a;

/**
 * Gets the file of a requested item, or why it could not be made.
 */
public interface m {
  void a(g type, String path);

  void a(g type, Exception exception);
}
