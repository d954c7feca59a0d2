package com.galvera.Galvera.communication.upload;

import com.galvera.Galvera.c.a.c;

public final class j {

  // Makes a session's upload state.
  public static e a(c session) {
    return new e(session);
  }
}
