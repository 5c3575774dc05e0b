/*
 * Starts an embedded Tomcat server from an installation directory and URL given on the command
 * line, then opens a browser at that URL and blocks. main checks its arguments and the
 * installation, printing usage or a message and returning at the first problem. It then builds the
 * engine, host, root context and connector from the URL's host and port. A shutdown hook stops the
 * server and notifies the class monitor, which releases the final wait so main can return.
 */
package fendato.util;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.catalina.Connector;
import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.logger.FileLogger;
import org.apache.catalina.startup.Embedded;

public class SreeLauncher
{
	public static void main(String[] args) {
		String installDir = null, urlString = null;
		try {
			for(int i = 0; i < args.length; i++) {
				if(args[i].equals("-help")) {
					usage();
					return;
				}
				else if(args[i].equals("-installdir")) {
					// If "-installdir" comes last with no value, this throws
					// ArrayIndexOutOfBoundsException, which the outer catch turns into the usage
					// message.
					installDir = args[++i];
				}
				else if(args[i].equals("-url")) {
					urlString = args[++i];
				}
				else {
					usage();
					return;
				}
			}
		}
		catch(Exception e) {
			usage();
			return;
		}

		// Both options are required, and a missing one prints usage.
		if(installDir == null || urlString == null) {
			usage();
			return;
		}

		File installDirFile = new File(installDir);
		if(!installDirFile.isDirectory()) {
			System.out.println("The installation directory specified does " +
				"not exist.");
			return;
		}

		File slJar = new File(installDir + File.separator +
			"sree_pro.jar");
		File ssJar = new File(installDir + File.separator +
			"sree_lite.jar");
		// The installation counts as present if either of the two jar files exists.
		if(!slJar.exists() && !ssJar.exists()) {
			System.out.println("Style Report is not installed in the " +
				"specified directory");
			return;
		}

		File tomcatDir = new File(installDir + File.separator + "Tomcat");
		if(!tomcatDir.isDirectory()) {
			System.out.println("The embedded Tomcat server has not been " +
				"installed.");
			return;
		}

		URL url = null;
		try {
			url = new URL(urlString);
		}
		catch(MalformedURLException exc) {
			System.out.println("The URL must be well formed.");
			return;
		}

		try {
			String catalinaHome = installDirFile.getAbsolutePath() +
				File.separator + "Tomcat";
			// This is set before Embedded is created so Catalina resolves its home under the
			// installation's Tomcat directory.
			System.setProperty("catalina.home", catalinaHome);
			final Embedded embed = new Embedded();
			embed.setDebug(0);

			// setup main http logger
			FileLogger logger = new FileLogger();
			logger.setDirectory(catalinaHome + File.separator + "logs");
			logger.setPrefix("stylereport");
			logger.setSuffix(".log");
			embed.setLogger(logger);

			Engine engine = embed.createEngine();
			// The URL's host name serves as both the default host and the only host, with webapps
			// as its application base.
			engine.setDefaultHost(url.getHost());

			Container sreeHost = embed.createHost(
				url.getHost(), catalinaHome + File.separator + "webapps");
			engine.addChild(sreeHost);

			// The empty path makes the sree webapp the root context, so it is served at "/".
			Context srcontext = embed.createContext(
				"", catalinaHome + File.separator + "webapps" +
				File.separator + "sree");
			sreeHost.addChild(srcontext);

			embed.addEngine(engine);

			int port = url.getPort();
			if(port < 0) {
				port = 80;
			}

			Connector connector = embed.createConnector(
				(java.net.InetAddress) null, port, false);
			embed.addConnector(connector);

			embed.start();

			try {
				// The hook is looked up by reflection; if the lookup or call fails, the error is
				// ignored and the server runs without a stop hook.
				Method addShutdownHook = Runtime.class.
					getMethod("addShutdownHook", new Class[] {Thread.class});
				Thread shutdownThread = new Thread() {
					public void run() {
						if(embed != null) {
							try {
								embed.stop();
							}
							catch(Exception e) {
								System.out.println("Error occured while " +
									"stopping Tomcat:");
								e.printStackTrace(System.out);
							}

							// This wakes the wait at the end of main.
							synchronized(SreeLauncher.class) {
								SreeLauncher.class.notify();
							}
						}
					}
				};

				addShutdownHook.invoke(Runtime.getRuntime(),
					new Object[] {shutdownThread});
			}
			catch(Exception exc) {
				// exit handler can't be set so this version probably
				// doesn't support it
			}
		}
		catch(Exception e) {
			System.out.println("Unable to start tomcat server:");
			e.printStackTrace(System.out);
			return;
		}

		try {
			// A browser failure is only reported, and the server keeps running.
			BrowserControl.displayURL(url.toExternalForm());
		}
		catch(Exception e) {
			System.out.println("Unable to launch browser:");
			e.printStackTrace(System.out);
		}

		synchronized(SreeLauncher.class) {
			try {
				// This keeps main blocked until the shutdown hook notifies; without a hook nothing
				// notifies here, so the wait lasts until the JVM exits.
				SreeLauncher.class.wait();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void usage() {
		System.out.println("Usage: java fendato.util.SreeLauncher [-help] " +
			"-installdir dir -url url");
		System.out.println("Starts the Style Report/EE server and browser.");
		System.out.println("\n\t-help\t\tShow this message.");
		System.out.println("\t-installdir dir\tDirectory in which Style " +
			"Report is installed.");
		System.out.println("\t-url url\tURL of the replet repository or " +
			"enterprise manager.");
		System.out.println("\nNote that the classpath should be set " +
			"properly in the CLASSPATH environment");
		System.out.println("variable or passed to the JVM using the " +
			"-classpath option.");
	}
}
