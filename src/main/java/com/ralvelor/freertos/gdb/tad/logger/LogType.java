package com.ralvelor.freertos.gdb.tad.logger;

/**
 * List of available log types: <br>
 * {@link #DEBUG} <br>
 * {@link #INFO} <br>
 * {@link #ERROR} <br>
 * {@link #EXCEPTION}
 */
public enum LogType {
  /**
   * Each name is printed as-is as the type prefix of a log line.
   */
  DEBUG,
  INFO,
  ERROR,
  EXCEPTION
}
