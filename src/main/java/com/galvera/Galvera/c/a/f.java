package com.galvera.Galvera.c.a;

/**
 * The status of a session.
 */
public enum f {
  OPEN,
  RECORDING,
  STOPPED,
  CLOSED,
  UPLOADING,
  UPLOADED,
  ERROR
}
