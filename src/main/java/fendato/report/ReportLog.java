package fendato.report;

import fendato.report.internal.KeyRing;

import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * This class supports logging, including task timing. The logging
 * threshold is read from the log.detail.level property.
 */
public class ReportLog {
   // logging level
   public static final int TRACE = 0;
   public static final int DEBUG = 1;
   public static final int INFO  = 2;
   public static final int WARNING  = 3;
   public static final int ERROR = 4;

   /**
    * Set a logging delegate. All logging methods will be routed to the
    * delegate. If the delegate is set to null, the default logging is
    * used. By default, debug messages are turned off. All other messages
    * are printed to stderr.
    */
   public static void setDelegate(Delegate del) {
      getLog().setLogDelegate(del);
   }

   /**
    * Set a logging delegate. All logging methods will be routed to the
    * delegate. If the delegate is set to null, the default logging is
    * used. By default, debug messages are turned off. All other messages
    * are printed to stderr.
    */
   protected void setLogDelegate(Delegate delegate) {
      this.delegate = delegate;
   }

   /**
    * Set the logging level threshold for logging. Message with log priority
    * lower than level will be ignored.
    * @param level the threshold log level, one of TRACE, DEBUG, INFO, WARNING,
    * or ERROR.
    *
    */
   public static void setThreshold(int level) {
      getLog().setThresholdLevel(level);
   }

   /**
    * Set the logging level threshold for logging. Message with log priority
    * lower than level will be ignored.
    * @param level the threshold log level, one of TRACE, DEBUG, INFO, WARNING,
    * or ERROR.
    */
   protected void setThresholdLevel(int level) {
      if(delegate != null) {
         // The delegate is told the new threshold because it does the filtering itself.
         delegate.setThreshold(level);
      }

      this.level = level;
   }

   /**
    * Change the log message format.
    */
   public static void setFormat(String fmt) {
      getLog().setMessageFormat(fmt);
   }

   /**
    * Change the log message format.
    */
   protected void setMessageFormat(String fmt) {
      format = fmt;
   }

   /**
    * Log a string message. This method should be used externally to do task
    * logging.
    */
   public static void print(String msg) {
      // Messages without a level are logged as WARNING.
      print(msg, ReportLog.WARNING);
   }

   /**
    * Log a string message. This method should be used externally to do task
    * logging.
    */
   public static void print(String msg, int level) {
      getLog().printMessage(msg, level);
   }

   /**
    * Log a string message.
    */
   protected void printMessage(String msg, int level) {
      // A delegate receives every message, and filtering by level is left to it.
      if(delegate != null) {
	 delegate.print(msg, level);
      }
      else if(level >= this.level) {
         // Format arguments are {0} the message, {1} the level name and {2} the current time;
         // level must be between TRACE and ERROR to index levelNames.
         Object[] args = { msg, levelNames[level], new java.util.Date() };
         System.err.println(MessageFormat.format(format, args));
      }
   }

   /**
    * Log an error/exception.
    */
   public static void print(Throwable ex) {
      print(ex, ERROR);
   }

   /**
    * Log an error/exception.
    */
   public static void print(Throwable ex, int level) {
      getLog().printError(ex, level);
   }

   /**
    * Log an error/exception.
    */
   protected void printError(Throwable ex, int level) {
      if(delegate != null) {
         delegate.print(ex, level);
      }
      else if(level >= this.level) {
         Object[] args = { ex.getMessage(), levelNames[level], new java.util.Date() };
         System.err.println(MessageFormat.format(format, args));
	 ex.printStackTrace();
      }
   }

   /**
    * Log the delta time message for a task. The start time of the task
    * is passed in sdelta.
    */
   public static void print(String msg, long sdelta) {
      // Task timings are logged at DEBUG, which the default INFO threshold hides.
      print(msg, sdelta, DEBUG);
   }

   /**
    * Log the delta time message for a task. The start time of the task
    * is passed in sdelta.
    */
   public static void print(String msg, long sdelta, int level) {
      // sdelta is a start time from System.currentTimeMillis(). For example, a start of 1000 read
      // at 1250 gives "completed in 250 ms".
      String tmsg = "Task {" + msg + "} completed in "
         + (System.currentTimeMillis() - sdelta) + " ms";

      getLog().printMessage(tmsg, level);
   }

  /**
   * Retrieve log object instance based on current key.
   * @return log object associated with corresponding key.
   */
  protected static ReportLog getLog() {
    // The lookup and, when no log exists, the creation run under the class lock, so each key gets
    // a single instance.
    synchronized((reportLogClass == null ? (reportLogClass = classForName("fendato.report.ReportLog")) : reportLogClass)) {
      ReportLog log = (ReportLog) logs.get(KeyRing.getKey());

      if(log == null) {
        log = new ReportLog();
        logs.put(KeyRing.getKey(), log);
      }

      return log;
    }
  }

  /**
   * Set log object for current key.
   * @param log new log object for subsequent logging.
   */
  protected static void setLog(ReportLog log) {
    // Replaces the log for the current key only.
    synchronized((reportLogClass == null ? (reportLogClass = classForName("fendato.report.ReportLog")) : reportLogClass)) {
      logs.put(KeyRing.getKey(), log);
    }
  }

  /**
   * Constructor.
   */
  protected ReportLog() {
      // The threshold comes from log.detail.level, which defaults to 2 (INFO); a non-numeric value
      // makes the constructor throw NumberFormatException.
      setThresholdLevel(Integer.parseInt(ReportEnv.getProperty("log.detail.level", "2")));
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch(ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

   /////////////////////////////////////////////////////////////////////
   // logging delegate
   public static interface Delegate {
      // default log print
      void print(String msg, int level);
      void print(Throwable ex, int level);
      // set logging level
      void setThreshold(int level);
   }

  // a set of logging objects for multiple keys
  private static HashMap logs = new HashMap();

   // delegate to handle logging
   protected Delegate delegate = null;
   // logger level threshold
   protected int level = INFO;
   // logging message format
   protected String format = "[{1}] {2,date} {2,time}: {0}";
   // level name
   protected final static String[] levelNames =
      new String[] {"TRACE", "DEBUG", "INFO", "WARNING", "ERROR"};

  static Class reportLogClass;
}
