package com.dalrator.sdk.tools;

import android.util.Log;

/**
 * The app's log helper.
 */
public class AyLog {

  public static void d(String tag, String msg) {
    Log.d(tag, msg == null ? "null" : msg);
  }

}
