/*
 * Contract for log printers: a method per level taking a message and arguments, json and xml
 * output, and init returning the LoggerSettings for a tag.
 */
package com.lanneria.athit.util.logger;

/** Every Printer must implement this interface */
public interface Printer {

  void v(String message, Object... args);

  void d(String message, Object... args);

  void i(String message, Object... args);

  void w(String message, Object... args);

  void e(String message, Object... args);

  void e(Throwable throwable, String message, Object... args);

  void wtf(String message, Object... args);

  void json(String json);

  void xml(String xml);

  LoggerSettings init(String tag);

  Printer t(String tag, int MethodOffset);
}
