package com.galvera.Galvera.communication.upload;

import org.json.JSONObject;

/**
 * The video that the upload server answered with.
 */
public final class d {
  private final JSONObject json;

  d(JSONObject json) {
    this.json = json;
  }

  public final JSONObject a() {
    return this.json;
  }
}
