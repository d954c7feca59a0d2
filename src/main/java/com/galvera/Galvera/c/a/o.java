/*
 * Callbacks of a session; each one receives the session that the event is about.
 */
package com.galvera.Galvera.c.a;

/**
 * Listens to a session.
 */
public interface o {
  void onUpdate(c session);

  void onClean(c session);

  void onRecordingStarted(c session);

  void onRecordingStopped(c session);

  void onClose(c session);
}
