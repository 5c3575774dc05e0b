/*
 * Starts a Tomcat server as a child JVM, using the home directory given as the first argument,
 * then opens the URL given as the second argument in a browser after a fixed delay and waits for
 * the child to exit. Two background threads read and discard the child's standard output and error
 * streams. A shutdown hook, registered through reflection, destroys the child if it is still
 * running when this launcher's JVM exits. The static Class fields are filled on first use by
 * classForName and reused afterwards.
 */
package fendato.util;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;

public class EnterpriseLauncher {
    /**
     * This can be called from a companion main that is to start up
     * the web server. It basically setup Tomcat as a
     * sub-process, and pass in the appropriate classpath.
     * The main function accepts two arguments:
     * 1. The home directory (where the .jar files are located).
     * 2. The URL of the web page to open in a browser after the server
     * is started.
     */
    public static void main(String[] args) {
        int pos = 0;
        // On Windows every path below is wrapped in double quotes; on other systems quo is empty
        // and paths are passed as they are.
        boolean win = System.getProperty("os.name").indexOf("Windows") >= 0;
        String eshome = args[0] + File.separator;
        String tomcathome = eshome + "Tomcat";
        String libhome = tomcathome + File.separator + "lib" + File.separator;
        String javahome = System.getProperty("java.home");
        // The five slots are filled in order through pos: the java binary, -cp, the classpath, the
        // tomcat.home property and the main class, so cmd[2] is the classpath printed below.
        String[] cmd = new String[5];
        String quo = win ? "\"" : "";
        // Builds java.home/bin/java, so a java.home of /opt/jre gives /opt/jre/bin/java.
        String java = new StringBuffer().append(quo).append(javahome).append(File.separator).append("bin").append(File.separator).append("java").append(quo).toString();
        cmd[pos++] = java;
        cmd[pos++] = "-cp";
        // Five jars from Tomcat/lib come first, then five jars from the home directory, then the
        // web application's WEB-INF/classes directory, then this JVM's own classpath, all joined
        // with File.pathSeparator.
        cmd[pos++] = new StringBuffer().append(quo).append(libhome).append("jasper.jar").append(quo).append(File.pathSeparator).append(quo).append(libhome).append("jaxp.jar").append(quo).append(File.pathSeparator).append(quo).append(libhome).append("parser.jar").append(quo).append(File.pathSeparator).append(quo).append(libhome).append("servlet.jar").append(quo).append(File.pathSeparator).append(quo).append(libhome).append("webserver.jar").append(quo).append(File.pathSeparator).append(quo).append(eshome).append("sree_pro.jar").append(quo).append(File.pathSeparator).append(quo).append(eshome).append("design_pro.jar").append(quo).append(File.pathSeparator).append(quo).append(eshome).append("sree_lite.jar").append(quo).append(File.pathSeparator).append(quo).append(eshome).append("design_lite.jar").append(quo).append(File.pathSeparator).append(quo).append(eshome).append("etools.jar").append(quo).append(File.pathSeparator).append(quo).append(tomcathome).append(File.separator).append("webapps").append(File.separator).append("sree").append(File.separator).append("WEB-INF").append(File.separator).append("classes").append(quo).append(File.pathSeparator).append(System.getProperty("java.class.path")).toString();
        cmd[pos++] = new StringBuffer().append("-Dtomcat.home=").append(quo).append(tomcathome).append(quo).toString();
        cmd[pos++] = "org.apache.tomcat.startup.Tomcat";

        try {
            System.err.println(new StringBuffer().append("Starting Tomcat: ").append(java).append("\nClasspath: ").append(cmd[2]).toString());

            final Process process = Runtime.getRuntime().exec(cmd);

            // open browser after initialization
            try {
                // The four-second wait gives Tomcat time to start before the page is requested;
                // any exception here, including a missing second argument, is ignored so the
                // launcher keeps running.
                Thread.sleep(4000);
                BrowserControl.displayURL(args[1]);
                Thread.sleep(5000);
            }
            catch(Exception ex) {
                // ignore
            }

            // The streams are drained only after both sleeps, each by its own thread, so this call
            // returns at once.
            readOutput(process.getInputStream());
            readOutput(process.getErrorStream());
            
            try {
                // addShutdownHook is looked up by reflection; if the lookup or the invoke below
                // fails, the exception is ignored and no hook is installed.
                Method mthd = (runtimeClass == null ? (runtimeClass = classForName("java.lang.Runtime")) : runtimeClass).getMethod("addShutdownHook", new Class[] {(threadClass == null ? (threadClass = classForName("java.lang.Thread")) : threadClass)});
                Thread thrd = new Thread() {
                   public void run() {
                      if(process != null) {
                         try {
                            // exitValue throws while the child is still running, so reaching the
                            // catch means the child is alive and must be destroyed.
                            process.exitValue();
                         }
                         catch(Exception ex) {
                            // still running
                            process.destroy();
                         }
                      }
                   }
                };
               
                mthd.invoke(Runtime.getRuntime(), new Object[] {thrd});
            }
            catch(Exception ex) { 
            } 

            // Blocks the main thread until Tomcat exits, after which the JVM exits with status 0.
            process.waitFor();
        }
        catch(Exception ex) {
            // Reached when exec or waitFor throws; the keypress wait keeps a console window open
            // before the JVM exits with -1.
            ex.printStackTrace();
            System.err.println("\nUnable to start Tomcat server");
            System.err.println("\nHit any key to exit...");
            
            try { System.in.read();	}
            catch(Exception e) {
        	// ignore
            }

            // Terminate the JVM if the main thread is terminated
            System.exit(-1);
        }

        // Terminate the JVM if the main thread is terminated
        System.exit(0);
    }

    /**
     * The started thread reads 4096-byte chunks and discards them until read returns -1 at end of
     * stream or an exception ends the loop.
     */
    private static void readOutput(final InputStream input) {
        Thread thrd = new Thread() {
            public void run() {
                try {
                    byte[] buf = new byte[4096];

                    while(input.read(buf) >= 0) {
                    }
                }
                catch(Exception ex) {
                    // ignore
                }
            }
        };

        thrd.start();
    }
    
    static Class threadClass = null;
    static Class runtimeClass = null;
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so callers
     * can use it inside expressions.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
