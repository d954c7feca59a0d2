package com.galvera.Galvera.communication.upload;

import com.galvera.Galvera.c.a.g;

/**
 * One file of an upload.
 */
public final class a {
  final String a;

  public final g b;

  public b c = com.galvera.Galvera.communication.upload.b.PENDING;

  // The server's response text.
  public String e_3;

  // Bytes in all.
  public long f;

  // Bytes sent.
  public long g_2;

  a(g type, String path) {
    this.a = path;
    this.b = type;
    this.f = new java.io.File(path).length();
  }
}
