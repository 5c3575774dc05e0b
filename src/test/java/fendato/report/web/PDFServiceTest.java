/*
 * Builds an install in a temporary folder from the web app sources, starts SreeLauncher on it in a
 * separate JVM on a free loopback port, and waits until the root URL answers. It then checks over
 * HTTP a chart page and its image, 24 concurrent page requests, a later page request, the PDF
 * form, a missing template and a resource that no page links to. The server process is destroyed
 * in the finally block whatever the outcome.
 */
package fendato.report.web;

import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.regex.*;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

import fendato.util.SreeLauncher;

/**
 * The web service in the server SreeLauncher starts: the web app's example
 * templates asked for as HTML (with its images) and PDF over HTTP.
 */
public class PDFServiceTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void servesTemplatesAsHTMLAndPDF() throws Exception {
      File home = makeInstall();
      int port;

      // Port 0 lets the system pick a free port; the socket is closed at once so the server can
      // bind that port.
      try(ServerSocket sock = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
         port = sock.getLocalPort();
      }

      File log = new File(tmp.getRoot(), "server.log");
      // The server runs on the same Java and class path as the test, headless, with its output and
      // errors written to the log that waitFor prints on failure.
      Process proc = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
         "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
         SreeLauncher.class.getName(), "-installdir", home.getPath(),
         "-url", "http://localhost:" + port + "/")
         .redirectErrorStream(true).redirectOutput(log).start();
      String service = "http://127.0.0.1:" + port + "/PDFService";

      try {
         waitFor("http://127.0.0.1:" + port + "/", log);

         // the chart comes as an image served by the service
         String html = new String(get(service + "?templateFile=chart.srt&type=html", 200),
                                  "UTF-8");
         assertTrue(html, html.contains("Pears catch up in March."));
         // The image URL is taken from the SRC attribute of the page, so the next request fetches
         // exactly what the page links.
         Matcher img = Pattern.compile("SRC=\"(/PDFService\\?op=ImageFile[^\"]+)\"")
            .matcher(html);
         assertTrue(html, img.find());
         byte[] png = get("http://127.0.0.1:" + port + img.group(1), 200);
         // A PNG file starts with one byte followed by the letters PNG, so bytes 1 to 3 identify
         // the format.
         assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));

         // six reports' pages 1, 2, 1, 2 asked for at once: every request gets its page
         final String[] pages = new String[24];
         Thread[] threads = new Thread[pages.length];

         for(int i = 0; i < pages.length; i++) {
            // i / 4 gives rounds 0 to 5 with four requests each, and i % 2 + 1 alternates pages 1
            // and 2; for example, i = 5 asks for round 1, page 2.
            final String url = service + "?templateFile=orders.srt&type=html&round=" + i / 4 +
               "&page=" + (i % 2 + 1);
            final int n = i;
            // Each thread writes only its own slot, and a failed request stores the exception text
            // so the assertion message shows it.
            threads[i] = new Thread(() -> {
               try {
                  pages[n] = new String(get(url, 200), "UTF-8");
               }
               catch(IOException ex) {
                  pages[n] = ex.toString();
               }
            });
            // A daemon thread that hangs does not keep the JVM alive after the test.
            threads[i].setDaemon(true);
            threads[i].start();
         }

         for(int i = 0; i < pages.length; i++) {
            // A thread still running after 60 seconds leaves its slot null, which fails the
            // assertion below.
            threads[i].join(60000);
            // Even requests asked for page 1, which holds "Ames"; odd ones asked for page 2, which
            // holds the shipping note.
            assertTrue("request " + i + ": " + pages[i], pages[i] != null &&
                       pages[i].contains((i % 2 == 0) ? "Ames" : "All orders ship on Monday."));
         }

         // the page asked for from the kept pages
         html = new String(get(service + "?templateFile=orders.srt&type=html&page=2", 200),
                           "UTF-8");
         assertTrue(html, html.contains("All orders ship on Monday.") && !html.contains("Ames"));

         // Without a type the service answers with PDF, loaded here straight from the response
         // bytes.
         try(PDDocument doc = Loader.loadPDF(get(service + "?templateFile=orders.srt", 200))) {
            assertEquals(2, doc.getNumberOfPages());
            String text = new PDFTextStripper().getText(doc);
            assertTrue(text, text.contains("Orders") && text.contains("Apple"));
         }

         // A missing template is answered with status 500 and the error text in the body.
         String err = new String(get(service + "?templateFile=nothere.srt&type=pdf", 500),
                                 "UTF-8");
         assertTrue(err, err.contains("Template not found: nothere.srt"));
         // a resource that no page links is not served
         get(service + "?op=Resource&name=/fendato/report/web/PDFService.class", 404);
      }
      finally {
         proc.destroy();
      }
   }

   /**
    * An install as the build lays it out: the web app with its templates.
    */
   private File makeInstall() throws IOException {
      // Files.walk visits a directory before its contents, so every directory is created under
      // Tomcat before files are copied into it.
      final Path home = tmp.newFolder("install").toPath();
      final Path src = Paths.get("src/main/tomcat");
      Files.walk(src).forEach(p -> {
         try {
            Path to = home.resolve("Tomcat").resolve(src.relativize(p).toString());

            if(Files.isDirectory(p)) {
               Files.createDirectories(to);
            }
            else {
               Files.copy(p, to);
            }
         }
         catch(IOException ex) {
            // The forEach lambda cannot throw the checked IOException, so it is wrapped and
            // rethrown unchecked.
            throw new UncheckedIOException(ex);
         }
      });
      // An empty sree_pro.jar is created so that the file exists in the install.
      Files.createFile(home.resolve("sree_pro.jar"));
      return home.toFile();
   }

   private static byte[] get(String url, int status) throws IOException {
      HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
      // The status is checked before the body is read, so a wrong status fails with the URL as the
      // message.
      assertEquals(url, status, conn.getResponseCode());

      // HttpURLConnection throws on getInputStream for statuses of 400 and above, so their body is
      // read from the error stream.
      try(InputStream in = (status < 400) ? conn.getInputStream() : conn.getErrorStream()) {
         return in.readAllBytes();
      }
   }

   /**
    * Wait up to a minute for the server to answer.
    */
   private static void waitFor(String url, File log) throws Exception {
      // 120 tries with 500 ms between them gives the server about a minute.
      for(int i = 0; i < 120; i++) {
         try(InputStream in = new URL(url).openStream()) {
            return;
         }
         catch(IOException ex) {
            Thread.sleep(500);
         }
      }

      fail("no answer from " + url + ":\n" + new String(Files.readAllBytes(log.toPath())));
   }
}
