package com.lanneria.athit.util.logger;

/** Log level of the logger */
public enum LogLevel {
  FULL,
  NONE
}
