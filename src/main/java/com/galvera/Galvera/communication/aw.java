package com.galvera.Galvera.communication;

/**
 * What the session hears from its encoder.
 */
public interface aw {
  // Recording has started.
  void a();

  // The encoder has finished.
  void a(com.galvera.Galvera.encoding.b encoder);
}
