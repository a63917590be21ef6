/*
 * Writes each match log line to Logcat under one tag and to the Crashlytics log, and logError also
 * records a non-fatal exception that carries the message.
 */
package app.match;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class MatchLogger {

  private static final String TAG = "TalkWoo-Match";

  public static void logDebug(String message) {
    Log.d(TAG, message);
    FirebaseCrashlytics.getInstance().log(message);
  }

  public static void logError(String message) {
    Log.e(TAG, message);
    FirebaseCrashlytics.getInstance().log(message);
    FirebaseCrashlytics.getInstance().recordException(new RuntimeException(message));
  }
}
