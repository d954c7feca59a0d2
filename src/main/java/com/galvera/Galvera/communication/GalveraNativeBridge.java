/*
 * A process-wide key-value store of ints and booleans, held only in memory. Each accessor holds
 * the class lock, so any thread may call them.
 */
package com.galvera.Galvera.communication;

import java.util.HashMap;

/**
 * The settings and flags that the host and the session share.
 */
public final class GalveraNativeBridge {
  private static final HashMap values = new HashMap();

  /**
   * A key must be read with the type it was stored as; reading a boolean key here throws
   * ClassCastException.
   */
  public static synchronized int getInt(String key, int defaultValue) {
    return values.containsKey(key)?(Integer)values.get(key):defaultValue;
  }

  public static synchronized void setInt(String key, int value) {
    values.put(key, value);
  }

  public static synchronized boolean getBoolean(String key, boolean defaultValue) {
    return values.containsKey(key)?(Boolean)values.get(key):defaultValue;
  }

  public static synchronized void setBoolean(String key, boolean value) {
    values.put(key, value);
  }
}
