/*
 * Callbacks of an upload, which e posts to the main thread. Progress comes in pairs, item first,
 * and a failed item is followed by onUploadFailed.
 */
package com.galvera.Galvera.communication.upload;

/**
 * Listens to an upload.
 */
public interface p {
  void onItemUploadCompleted(a uploadItem);

  void onItemUploadFailed(a uploadItem, Exception exception);

  void onItemUploadProgress(a uploadItem);

  void onUploadCompleted(e session);

  void onUploadFailed(e session, Exception exception);

  void onUploadProgress(e session);

  void onUploadSessionReceived(e session);

  void onUploadStarted(e session);
}
