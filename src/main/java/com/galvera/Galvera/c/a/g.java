package com.galvera.Galvera.c.a;

/**
 * The type of a session item. Its files are named after its key, e.g. screen-0.mp4 for the first
 * segment and screen.mp4 for the segments merged into one.
 */
public enum g {
  SCREEN("screen", "mp4", true),
  SCREEN_TRIMMED("screen_trimmed", "mp4", false),
  SCREEN_TRIM_TMP("screen_trim_tmp", "mp4", false),
  CAMERA("camera", "mp4", true),
  CAMERA_TRIMMED("camera_trimmed", "mp4", false),
  MICROPHONE("microphone", "mp4", true),
  MICROPHONE_TRIMMED("microphone_trimmed", "mp4", false),
  THUMBNAIL("thumbnail", "jpg", false);

  private final String key;

  private final String extension;

  private final boolean merged;

  private g(String key, String extension, boolean merged) {
    this.key = key;
    this.extension = extension;
    this.merged = merged;
  }

  public final String a() {
    return this.key;
  }

  public final String a(int index) {
    return this.key + "-" + index + "." + this.extension;
  }

  public final String b() {
    return this.extension;
  }

  // Whether several segment files of this type are merged into one before use.
  public final boolean c() {
    return this.merged;
  }

  public final String d() {
    return this.key + "." + this.extension;
  }
}
