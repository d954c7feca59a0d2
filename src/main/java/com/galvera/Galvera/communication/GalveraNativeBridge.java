package com.galvera.Galvera.communication;

import java.util.HashMap;

/**
 * The settings and flags that the host and the session share.
 */
public final class GalveraNativeBridge {
  private static final HashMap a = new HashMap();

  public static synchronized int getInt(String key, int defaultValue) {
    return a.containsKey(key)?(Integer)a.get(key):defaultValue;
  }

  public static synchronized void setInt(String key, int value) {
    a.put(key, value);
  }

  public static synchronized boolean getBoolean(String key, boolean defaultValue) {
    return a.containsKey(key)?(Boolean)a.get(key):defaultValue;
  }

  public static synchronized void setBoolean(String key, boolean value) {
    a.put(key, value);
  }
}
