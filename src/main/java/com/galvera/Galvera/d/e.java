package com.galvera.Galvera.d;

import android.util.Log;

/**
 * The log: a() for what a caller got wrong, c() for errors.
 */
public final class e {
  private static final String TAG = "Galvera";

  public static void a(String message) {
    Log.w(TAG, message);
  }

  public static void c(String message) {
    Log.e(TAG, message);
  }
}
