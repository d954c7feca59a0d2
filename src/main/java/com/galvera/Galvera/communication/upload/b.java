package com.galvera.Galvera.communication.upload;

/**
 * The status of an upload and of each of its items.
 */
public enum b {
  PENDING,
  UPLOADING,
  COMPLETED,
  FAILED
}
