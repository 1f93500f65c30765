/*
 * Implements Printer by sending every level, including json and xml text, through one log method
 * to android.util.Log with the current tag, unless the settings' log level is NONE.
 */
package com.lanneria.athit.util.logger;

import android.util.Log;

/** Writes each message to android.util.Log under the current tag. */
public class DefaultPrinter implements Printer {

  /**
   * Shared by every later call: init and a non-null t both overwrite it for all following
   * messages, not just the next one.
   */
  private String tag = "athit";
  private final LoggerSettings settings = new LoggerSettings();

  @Override public void v(String message, Object... args) { log(Log.VERBOSE, message, args); }

  @Override public void d(String message, Object... args) { log(Log.DEBUG, message, args); }

  @Override public void i(String message, Object... args) { log(Log.INFO, message, args); }

  @Override public void w(String message, Object... args) { log(Log.WARN, message, args); }

  @Override public void e(String message, Object... args) { log(Log.ERROR, message, args); }

  @Override public void e(Throwable throwable, String message, Object... args) {
    log(Log.ERROR, message + "\n" + Log.getStackTraceString(throwable), args);
  }

  @Override public void wtf(String message, Object... args) { log(Log.ASSERT, message, args); }

  @Override public void json(String json) { log(Log.DEBUG, json); }

  @Override public void xml(String xml) { log(Log.DEBUG, xml); }

  @Override public LoggerSettings init(String tag) {
    this.tag = tag;
    return settings;
  }

  @Override public Printer t(String tag, int methodOffset) {
    if (tag != null) {
      this.tag = tag;
    }
    return this;
  }

  private void log(int priority, String message, Object... args) {
    if (settings.getLogLevel() == LogLevel.NONE) {
      return;
    }
    // Without args the message is printed as is, so a % in plain text, json or xml never reaches
    // String.format.
    Log.println(priority, tag, args.length == 0 ? message : String.format(message, args));
  }
}
