/*
 * Static logging entry points sharing one Printer instance; the private constructor prevents
 * instantiation.
 */
package com.lanneria.athit.util.logger;

public final class LoggerFacade {

  private static final Printer printer = new DefaultPrinter();

  public static void debug(String message, Object... args) {
  }

  public static void info(String message, Object... args) {
  }

  private LoggerFacade() {
    // Utility class
  }
}
