/*
 * Checks the two launchers. SreeLauncher's argument and installation checks run in-process with
 * their printed output captured. SreeLauncher's server and EnterpriseLauncher run as separate JVMs
 * against an install copied from src/main/tomcat into a temporary folder. Each server test picks a
 * free loopback port, starts the process with its output in server.log, polls the page until it
 * answers, then destroys the process.
 */
package fendato.util;

import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

/**
 * The program's starts: SreeLauncher's checks and server, and
 * EnterpriseLauncher running the Tomcat start class as a child process.
 */
public class LauncherTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void sreeLauncherChecksItsArguments() throws Exception {
      String out = runMain("-installdir", tmp.getRoot().getPath());
      assertTrue(out, out.startsWith("Usage: java fendato.util.SreeLauncher"));

      out = runMain("-installdir", tmp.getRoot().getPath() + "/none",
                    "-url", "http://localhost:1/");
      assertTrue(out, out.contains("installation directory specified does not exist"));

      out = runMain("-installdir", tmp.getRoot().getPath(), "-url", "http://localhost:1/");
      assertTrue(out, out.contains("is not installed in the specified directory"));

      // Each step adds the one part the previous check reported missing, so the next check is
      // reached: first the jar, then the Tomcat folder, then a URL that is not well formed.
      new File(tmp.getRoot(), "sree_lite.jar").createNewFile();
      out = runMain("-installdir", tmp.getRoot().getPath(), "-url", "http://localhost:1/");
      assertTrue(out, out.contains("embedded Tomcat server has not been installed"));

      new File(tmp.getRoot(), "Tomcat").mkdir();
      out = runMain("-installdir", tmp.getRoot().getPath(), "-url", "no url");
      assertTrue(out, out.contains("The URL must be well formed."));
   }

   @Test
   public void sreeLauncherServesTheWebApp() throws Exception {
      // server.xml gets port 0 here, and the page is fetched from the port given in -url.
      File home = makeInstall(0);
      int port = freePort();
      Process proc = java(SreeLauncher.class.getName(), "-installdir", home.getPath(),
                          "-url", "http://localhost:" + port + "/");

      try {
         String page = fetch("http://127.0.0.1:" + port + "/");
         assertTrue(page, page.contains("fendato report server"));
      }
      finally {
         proc.destroy();
      }
   }

   @Test
   public void enterpriseLauncherStartsTomcatAsAChild() throws Exception {
      int port = freePort();
      // The free port goes into server.xml, since this launcher gets no URL.
      File home = makeInstall(port);
      // no URL: the launcher opens no browser and only runs the server
      Process proc = java(EnterpriseLauncher.class.getName(), home.getPath());

      try {
         String page = fetch("http://127.0.0.1:" + port + "/sree/");
         assertTrue(page, page.contains("fendato report server"));
      }
      finally {
         // the child Tomcat first: the launcher stops it only after its 9-second wait
         for(ProcessHandle child : proc.descendants().toArray(ProcessHandle[]::new)) {
            child.destroy();
            // Waits up to a minute for each child to end before the launcher itself is destroyed.
            child.onExit().get(1, TimeUnit.MINUTES);
         }

         proc.destroy();
         // The launcher has exited before the rule removes the folder holding its install.
         proc.waitFor();
      }
   }

   private static String runMain(String... args) {
      PrintStream old = System.out;
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      // The original output stream is restored in finally, even when main throws.
      System.setOut(new PrintStream(buf, true));

      try {
         SreeLauncher.main(args);
      }
      finally {
         System.setOut(old);
      }

      return buf.toString();
   }

   /**
    * An install as the build lays it out, the Tomcat 3 start listening on port.
    */
   private File makeInstall(int port) throws IOException {
      final Path home = tmp.newFolder("install").toPath();
      final Path src = Paths.get("src/main/tomcat");
      Files.walk(src).forEach(p -> {
         try {
            // Each path under src/main/tomcat is copied to the same relative path under Tomcat.
            // Files.walk lists a directory before its contents, so parent folders exist before
            // files are copied into them.
            Path to = home.resolve("Tomcat").resolve(src.relativize(p).toString());
            if(Files.isDirectory(p)) {
               Files.createDirectories(to);
            }
            else {
               Files.copy(p, to);
            }
         }
         catch(IOException ex) {
            throw new UncheckedIOException(ex);
         }
      });
      Files.createFile(home.resolve("sree_pro.jar"));
      Path conf = home.resolve("Tomcat/conf/server.xml");
      // Each quoted "8080" in server.xml becomes the given port. The file is read and written as
      // ISO-8859-1 so its bytes pass through unchanged.
      Files.write(conf, new String(Files.readAllBytes(conf), "ISO-8859-1")
         .replace("\"8080\"", "\"" + port + "\"").getBytes("ISO-8859-1"));
      return home.toFile();
   }

   private Process java(String main, String... args) throws IOException {
      // Four fixed entries come before the arguments, so two arguments give a six-entry command
      // with the arguments at indexes 4 and 5.
      String[] cmd = new String[args.length + 4];
      cmd[0] = System.getProperty("java.home") + "/bin/java";
      cmd[1] = "-cp";
      cmd[2] = System.getProperty("java.class.path");
      cmd[3] = main;
      System.arraycopy(args, 0, cmd, 4, args.length);
      // Standard error joins standard output in server.log, which fetch prints when the server
      // never answers.
      return new ProcessBuilder(cmd).redirectErrorStream(true)
         .redirectOutput(new File(tmp.getRoot(), "server.log")).start();
   }

   private static int freePort() throws IOException {
      // Port 0 asks the system for a free port. The socket is closed on return, so the number is
      // free again for the child to bind.
      try(ServerSocket sock = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
         return sock.getLocalPort();
      }
   }

   /**
    * Read a page, waiting up to a minute for the server to come up.
    */
   private String fetch(String url) throws Exception {
      // Tries 120 times, 500 ms apart, which is about a minute. Any IOException, including a
      // refused connection, means try again.
      for(int i = 0; i < 120; i++) {
         try(InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "ISO-8859-1");
         }
         catch(IOException ex) {
            Thread.sleep(500);
         }
      }

      // fail throws, so the return below is never reached.
      fail("no answer from " + url + ":\n" +
           new String(Files.readAllBytes(tmp.getRoot().toPath().resolve("server.log"))));
      return null;
   }
}
