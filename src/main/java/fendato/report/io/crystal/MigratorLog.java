/*
 * Appends migration messages and stack traces to a log file and, depending on a flag, echoes them
 * to the console. Each print first calls init, which opens the file once in append mode and writes
 * a time-stamped header. Because of this, setLogFile and setStderr only take effect if they are
 * called before the first print.
 */
package fendato.report.io.crystal;

import fendato.report.ReportEnv;
import fendato.report.ReportLog;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;

/**
 * MigratorLog writes the log info to log file and reflects the info
 * to the console.
 */
public class MigratorLog {
   /**
    * Output the log info
    */
   public static void print(String msg) {
      init();
      print(msg, stderr);
   }
   public static void print(String msg, boolean errout) {
      init();

      if(errout) {
	 System.err.println(msg);
      }

      if(writer != null) {
	 writer.println(msg);
	 writer.flush();
      }
   }

   /**
    * Output the exception info
    */
   public static void print(Throwable ex) {
      init();
      print(ex, stderr);
   }
   public static void print(Throwable ex, boolean errout) {
      init();

      if(errout) {
	 ReportLog.print(ex, 4);
      }

      if(writer != null) {
	 ex.printStackTrace(writer);
	 writer.flush();
      }
   }

   /**
    * Initialize the log file
    */
   private static void init() {
      // inited is set before the header is printed, so the nested print calls do not re-enter this
      // block. If opening the file fails, writer stays null and later prints never retry, so
      // messages reach only the console, and only when asked.
      if(!inited) {
	 inited = true;

	 try {
	    String file = null;

	    if(logFile == null || logFile.length() <= 0) {
	       file = ReportEnv.getProperty("log.migrator.file",
		  "migrator.log");
	    }
	    else {
	       file = logFile;
	    }

	    writer = new PrintWriter(new FileOutputStream(file, true));
	    // These header prints use the stderr flag as it stood before init, because stderr is only
	    // assigned further down.
	    print("");
	    print("===============" + "LogTime: " + new Date() +
	       "===============");
	    print("NOTE!!! Due to Crystal's bug, all bold information " +
	       "in the fonts can't be read out.");

	    if(strStderr == null || strStderr.length() <= 0) {
	       stderr = ReportEnv.getProperty("log.output.stderr", "false").
		  equalsIgnoreCase("false");
	    }
	    else {
	       stderr = strStderr.equalsIgnoreCase("true");
	    }
	 }
	 catch(Throwable ex) {
	    ReportLog.print(ex, 3);
	 }
      }
   }

   public static void setLogFile(String file) {
      logFile = file;
   }

   public static void setStderr(String flag) {
      strStderr = flag;
   }

   static String logFile = null;
   static String strStderr = null;
   static boolean inited = false;
   static boolean stderr = false;
   static PrintWriter writer = null;
}
