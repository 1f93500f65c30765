package com.lanneria.athit.util.logger;

/** LoggerSettings is here to control the behavior of the logger */
public final class LoggerSettings {

  private int methodCount = 2;

  private boolean showThreadInfo = true;

  private LogLevel logLevel = LogLevel.FULL;

  public int getMethodCount() {
    return methodCount;
  }

  public boolean getShowThreadInfo() {
    return showThreadInfo;
  }

  public LogLevel getLogLevel() {
    return this.logLevel;
  }
}
