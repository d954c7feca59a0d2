package com.galvera.Galvera.c.a;

import android.content.Context;

import java.io.File;

/**
 * Where the sessions live, and the start the host calls.
 */
public final class j {
  private static String root;

  private static c current;

  public static String b() {
    return root;
  }

  /**
   * The first call sets the root under the app's files dir and reopens every session folder left
   * there, which cleans it. Gives the current session, a new one when there is none or it is closed.
   */
  public static c a(Context context) {
    if(root == null) {
      root = context.getFilesDir().getAbsolutePath() + "/galvera/sessions";
      com.galvera.Galvera.c.i.b(root);
      File[] folders = com.galvera.Galvera.c.i.a(root).listFiles();

      for(int index = 0; folders != null && index < folders.length; ++index) {
        if(folders[index].isDirectory()) {
          new c(folders[index].getName());
        }
      }
    }

    if(current == null || current.i() == f.CLOSED) {
      current = new c();
    }

    return current;
  }
}
