package com.ralvelor.freertos.gdb.tad.logger;

import com.ralvelor.freertos.gdb.tad.model.Time;

/** Container for application log, error message, info message, debug or the exceptions. */
public class Log {

  private final String text;
  private final String time;
  private final LogType type;
  private String className;

  private StackTraceElement[] stackTrace;

  /** Creates new log from given type and text message. */
  public Log(LogType type, String text) {
    this.text = text;
    this.type = type;
    time = Time.MILLISECONDS.toString();
    // getting class name if available
    stackTrace = Thread.currentThread().getStackTrace();
    // Finds the first Logger frame. The frame after it is the caller, whose file name becomes
    // className, e.g. "TimerFactory.java" gives "TimerFactory". It stays null if Logger is not on
    // the stack.
    for (int index = 0; index < stackTrace.length; index++) {
      StackTraceElement element = stackTrace[index];
      if (element.getClassName().equals(Logger.class.getName())) {
        if (index + 1 < stackTrace.length) {
          // caller's file name is used as class name
          String fileName = stackTrace[index + 1].getFileName();
          if (fileName != null) {
            className = fileName.replace(".java", "");
          }
          break;
        }
      }
    }
  }

  /** Creates log about known {@link Exception} as the exception type log. */
  public Log(Exception e, String text) {
    this(LogType.EXCEPTION, String.format("%s %s", e.getClass().getSimpleName(), text));
    // Replaces the stack captured by the other constructor with the exception's own, which
    // toString prints. className still names the logging caller.
    stackTrace = e.getStackTrace();
  }

  @Override
  /** Information from log as text. */
  public String toString() {
    StringBuilder text = new StringBuilder();
    text.append(time + " ");
    text.append(type.toString() + ": ");
    if (className != null) {
      text.append("[" + className + "] ");
    }
    text.append(this.text);
    // Only exception logs print a stack, one tab-indented frame per line.
    if (type == LogType.EXCEPTION) {
      for (StackTraceElement element : stackTrace) {
        text.append(System.getProperty("line.separator") + "\t" + element);
      }
    }
    return text.toString();
  }

  /** Returns log type. */
  public LogType getType() {
    return type;
  }
}
