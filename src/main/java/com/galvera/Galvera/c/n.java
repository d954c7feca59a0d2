package com.galvera.Galvera.c;

import android.view.Surface;

/**
 * Gets the Surface that the game's renderer draws the recorded frames into.
 */
public interface n {
  void a(Surface surface);
}
