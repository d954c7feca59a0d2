/*
 * Thin wrappers around java.io.File and java.nio.file that take path strings. Read and write
 * failures are logged rather than thrown; a failed move is thrown to the caller.
 */
package com.galvera.Galvera.c;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers.
 */
public final class i {
  public static File a(String path) {
    return new File(path);
  }

  /**
   * The text of the file, or null when it can't be read; log says whether that is logged.
   */
  public static String a(String path, boolean log) {
    try {
      return new String(Files.readAllBytes(a(path).toPath()), StandardCharsets.UTF_8);
    } catch (IOException e) {
      if(log) {
        com.galvera.Galvera.d.e.a("Can't read " + path + ". " + e.getMessage());
      }

      return null;
    }
  }

  /**
   * Replaces any file already at to; h writes under path + ".tmp" and moves the result here.
   */
  public static void a(String from, String to) throws IOException {
    Files.move(a(from).toPath(), a(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /**
   * mkdirs also returns false when the folder already exists, so false does not mean failure.
   */
  public static boolean b(String path) {
    return a(path).mkdirs();
  }

  /**
   * Writes the text as UTF-8 in place of any earlier content; a failure is logged at error level
   * and not thrown.
   */
  public static void b(String path, String text) {
    try {
      Files.write(a(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      com.galvera.Galvera.d.e.c("Can't write " + path + ". " + e.getMessage());
    }
  }

  /**
   * True only for a regular file with at least one byte; a missing or empty file gives false.
   */
  public static boolean c(String path) {
    File file = a(path);
    return file.isFile() && file.length() > 0L;
  }

  public static boolean e(String path) {
    return a(path).delete();
  }

  /**
   * Deletes depth first, since File.delete fails on a folder that still has contents; delete
   * results are ignored.
   */
  public static void f(String path) {
    File[] files = a(path).listFiles();

    // listFiles is null when path is not a folder, so for a plain file only the last delete runs.
    for(int index = 0; files != null && index < files.length; ++index) {
      if(files[index].isDirectory()) {
        f(files[index].getPath());
      } else {
        files[index].delete();
      }
    }

    a(path).delete();
  }
}
