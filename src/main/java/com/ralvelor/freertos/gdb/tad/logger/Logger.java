package com.ralvelor.freertos.gdb.tad.logger;

import com.ralvelor.freertos.gdb.tad.Activator;
import com.ralvelor.freertos.gdb.tad.model.Time;
import com.ralvelor.freertos.gdb.tad.strings.Texts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * [Controller component] Levels for filtering log severity:
 *
 * <ul>
 *   <li>{@link LogType#DEBUG}
 *   <li>{@link LogType#INFO}
 *   <li>{@link LogType#ERROR}
 *   <li>{@link LogType#EXCEPTION}
 * </ul>
 */
public class Logger {

  /**
   * Null until the first log, then created together with the console stream. clear and getLogs
   * handle the null case.
   */
  private static List<Log> logs;

  /**
   * Number of existing log files kept when old ones are pruned.
   */
  private static final int STORED_LOG_COUNT = 3;
  private static MessageConsoleStream tadConsoleStream;

  /** Adds message to log and prints it in TAD console */
  private static synchronized void log(Log log) {
    // add message to log
    if (logs == null) {
      logs = new LinkedList<Log>();
      tadConsoleStream = Activator.getTadModel().getTadConsole().newMessageStream();
    }
    logs.add(log);
    tadConsoleStream.println(log.toString());
  }

  // Loggers for each severity level.

  /** Logger for information category. */
  public static synchronized void info(String text) {
    log(new Log(LogType.INFO, text));
  }

  /** Logger for debug category. */
  public static synchronized void debug(String text, Object... args) {
    log(new Log(LogType.DEBUG, String.format(text, args)));
  }

  /** Logger for error category. */
  public static synchronized void error(String text) {
    log(new Log(LogType.ERROR, text));
  }

  /** Logger for exception category with custom text. */
  public static synchronized void exception(Exception e, String text) {
    log(new Log(e, text));
  }

  /** Logger for exception category without text. */
  public static synchronized void exception(Exception e) {
    // The exception constructor keeps the exception's own stack, which toString prints.
    log(new Log(e, ""));
  }

  public static synchronized void clear() {
    if (logs != null) {
      logs.clear();
    }
  }

  public static synchronized Log[] getLogs() {
    if (logs != null && !logs.isEmpty()) {
      // Returns a snapshot array, empty when nothing has been logged.
      return logs.toArray(new Log[logs.size()]);
    }
    // no logs stored
    return new Log[0];
  }

  /**
   * Writes logs to a log directory in the workspace root. Also old log files will be deleted.
   */
  public static void saveLogFile() {
    // workspace root directory
    File directory = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
    if (directory != null && directory.exists()) {
      // get logs directory
      File logsDir = new File(directory, Texts.get("Log.DirName"));
      // create dir
      try {
        if (!logsDir.exists()) {
          if (!logsDir.mkdir()) {
            error(String.format(Texts.get("Error.LogDirNotCreated"), logsDir.getAbsolutePath()));
            // A failed mkdir stops the save. A SecurityException below is only logged, and saving
            // continues.
            return; // cannot save log
          }
        }
      } catch (SecurityException e) {
        exception(e, Texts.get("Exception.WhileSavingLog"));
      }
      // delete old log files
      deleteOldLogFiles(logsDir);
      try {
        // new log file name
        String logFileName =
            Texts.get("Log.SaveName")
                + Time.SAVE_FORMAT.toString()
                + Texts.get("Log.FileExtension");
        File logFile = new File(logsDir, logFileName);
        if (logFile != null) {
          // start writing log
          try (Writer out =
              new OutputStreamWriter(new FileOutputStream(logFile), StandardCharsets.UTF_8)) {
            // version info
            out.write(
                String.format(
                    "\"%s\" %s %s",
                    Texts.get("General.Tad"),
                    Texts.get("General.Version"),
                    Activator.getVersionAsString()));
            out.write(System.getProperty("line.separator")); // new line
            // license
            out.write(Texts.get("General.Copyright"));
            out.write(System.getProperty("line.separator")); // new line
            out.write("==================================");
            out.write(System.getProperty("line.separator")); // new line
            // write logs
            for (Log log : getLogs()) {
              out.write(log.toString());
              out.write(System.getProperty("line.separator")); // new line
            }
            out.close(); // ensure closing the writer
            // Logged after the file is written, so this message appears only in later saves.
            info(String.format(Texts.get("Log.Saved"), logFile));
          } catch (IOException e) {
            exception(e, null);
          }
        }
      } catch (NullPointerException e) {
        exception(e, null);
      }
    }
  }

  /** Deletes old log files if they exceed specified amount. */
  public static void deleteOldLogFiles(File logsDir) {
    File[] files = null;
    // keep only log files
    try {
      files =
          logsDir.listFiles(
              new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                  if (name != null && dir != null && dir.isDirectory()) {
                    // Accepts any name that contains the extension anywhere, not only at the end.
                    return name.contains(Texts.get("Log.FileExtension"));
                  }
                  return false;
                }
              });
    } catch (SecurityException e) {
      Logger.exception(e, String.format(Texts.get("Exception.CouldNotAccess"), logsDir));
    }
    // delete old files
    if (files != null && files.length > STORED_LOG_COUNT) {
      try {
        // Sorts by path name. The lowest names are treated as the oldest. If sorting fails,
        // listing order is used.
        Arrays.sort(files);
      } catch (ClassCastException e) {
        Logger.exception(e, Texts.get("Exception.ElementsNotComparable"));
      }
      // E.g. 5 files with 3 kept deletes the first 2 after sorting.
      for (File oldFile : Arrays.copyOfRange(files, 0, files.length - STORED_LOG_COUNT)) {
        try {
          oldFile.delete();
        } catch (SecurityException e) {
          Logger.exception(e, Texts.get("Exception.CouldNotAccess"));
        }
      }
    }
  }
}
