package fendato.report.io;

import fendato.report.PreviewPane;
import fendato.report.ReportElement;
import fendato.report.ReportEnv;
import fendato.report.ReportSheet;
import fendato.report.StylePage;
import fendato.report.StyleSheet;
import fendato.report.TextBoxElement;
import fendato.report.XSessionManager;
import fendato.report.internal.ReportGenerator;
import fendato.report.internal.ShapePaintable;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.QueryRegistry;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Migrator job: a report description read through the MigratorVc
 * stand-in (stubs/native, loaded from java.library.path) becomes a template
 * and a query on the registries; the template, read back, runs to the text
 * of the migrated report.
 */
public class MigratorTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Before
   public void setUp() throws Exception {
      // Each test gets its own folder for the registry files, the log and the migrated templates.
      work = tmp.getRoot();
      DataSourceRegistry.clear();
      QueryRegistry.clear();
      migrator = new Migrator();
      migrator.setEnv(new File(work, "datasource.xml").getPath(),
                      new File(work, "query.xml").getPath(), null, null, null,
                      new File(work, "migrator.log").getPath(), false);
   }

   @After
   public void tearDown() {
      // The registry properties and the cached registries are cleared, so later tests do not read
      // files from this test's temporary folder.
      ReportEnv.setProperty("query.registry.file", null);
      ReportEnv.setProperty("datasource.registry.file", null);
      DataSourceRegistry.clear();
      QueryRegistry.clear();
   }

   /**
    * The README's example (a page header, details with a database field and
    * a text, a page footer) migrates to a template whose query, pointed at a
    * database, fills the details; read back, the template runs to the same
    * text as the migrated report.
    */
   @Test
   public void migratesADescriptionToATemplate() throws Exception {
      File out = new File(work, "customers.srt");
      StyleSheet sheet =
         migrator.migrate("examples/migrator/sample.txt", out.getPath());

      assertTrue(out.exists());

      // the data source named after the template, pointed at a database
      Connection conn = DriverManager.getConnection(
         "jdbc:h2:mem:migrator;DB_CLOSE_DELAY=-1");
      Statement stmt = conn.createStatement();
      stmt.execute("create table CUSTOMERS(NAME varchar(40))");
      stmt.execute("insert into CUSTOMERS values('Ann'), ('Bob')");

      DataSourceRegistry reg = DataSourceRegistry.getRegistry();
      JDBCDataSource ds = (JDBCDataSource) reg.getDataSource("_CR_customers_0");

      // The URL taken from the description is replaced by the H2 database before anything runs.
      assertEquals("jdbc:odbc:sample", ds.getURL());
      ds.setURL("jdbc:h2:mem:migrator");
      ds.setDriver("org.h2.Driver");
      reg.setDataSource(ds);
      // The registry is saved and the caches cleared, so the runs read the edited data source from
      // the file.
      reg.save();
      DataSourceRegistry.clear();
      QueryRegistry.clear();

      // The sheet returned by migrate runs first, and the template read back must print the same
      // text.
      String migrated = run(sheet);
      InputStream in = new FileInputStream(out);
      ReportSheet template =
         Builder.getBuilder(Builder.TEMPLATE, in).read(work.getPath());

      in.close();
      // The database lives on after conn closes because of DB_CLOSE_DELAY=-1.
      conn.close();

      String text = run(template);

      assertEquals(migrated, text);
      assertTrue(text, text.matches(
         "(?s)\\s*Customer List\\s+Customer: Ann\\s+Customer: Bob\\s+" +
         "End of page\\s*"));
   }

   /**
    * A description that does not exist is no report: nothing is written.
    */
   @Test
   public void missingInputWritesNothing() throws Exception {
      File out = new File(work, "none.srt");

      // migrate gives null for a missing description.
      assertNull(migrator.migrate(new File(work, "none.txt").getPath(),
                                  out.getPath()));
      assertFalse(out.exists());
   }

   /**
    * A running sum and count reset for each group count the data rows of
    * the group only, not its header and footer rows, also when the report
    * is printed again (as the preview prints after the PDF).
    */
   @Test
   public void runningTotalsCountTheRowsOfEachGroup() throws Exception {
      ReportSheet sheet = migrateOnData("rota");
      String text = run(sheet);

      assertTrue(text, text.replaceAll("\\s+", " ").contains(
         "Alpha 5 5 1 7 12 2 8 20 3 20 Beta 10 10 1 20 30 2 30"));
      // A second run prints the same text only if the totals start again at zero.
      assertEquals(text, run(sheet));
   }

   /**
    * A group on a formula is kept: the report computes the formula's
    * script for each row and prints the group's header.
    */
   @Test
   public void groupOnAFormulaPrintsItsHeader() throws Exception {
      String text = run(migrateOnData("formula"));

      assertTrue(text, text.replaceAll("\\s+", " ").contains(
         "@Shift 5 7 8 10 20"));
   }

   /**
    * A subreport saved beside the migrated report is found in its folder
    * and prints the rows linked to each row of the report.
    */
   @Test
   public void subreportBesideTheReportPrintsItsLinkedRows() throws Exception {
      String text = run(migrateOnData("sub"));

      assertTrue(new File(work, "sub_SUB0.srt").exists());
      assertTrue(text, text.replaceAll("\\s+", " ").contains(
         "Alpha 5 7 8 Beta 10 20"));
   }

   /**
    * The page header of a Legal landscape report prints on every page; the
    * box filled under a text leaves the text seen, a double line is two
    * lines, a right aligned text ends in its box in the PDF, "Times" is a
    * serif font, and the printed pages are Legal landscape.
    */
   @Test
   public void migratedPagesKeepTheirLayout() throws Exception {
      ReportSheet sheet = migrateOnData("page");
      XSessionManager.getSessionManager().execute(sheet);
      Vector pages = ReportGenerator.generateAll(sheet);
      String text = run(sheet);

      assertTrue(pages.size() > 1);
      // The -1 limit keeps trailing empty strings, so the pieces minus one count every occurrence,
      // one at the very end included.
      assertEquals(pages.size(),
                   text.split("text in the filled box", -1).length - 1);

      StylePage page = (StylePage) pages.elementAt(0);
      // Legal landscape is 14 by 8.5 inches, 1008 by 612 points at 72 points an inch.
      BufferedImage img = new BufferedImage(1008, 612,
                                            BufferedImage.TYPE_INT_RGB);
      Graphics2D g = img.createGraphics();
      g.setColor(Color.white);
      g.fillRect(0, 0, 1008, 612);
      page.paint(g);
      g.dispose();

      Rectangle inbox = getBounds(page, "text in the filled box");
      Rectangle line = null;

      // The last shape on the page at most 3 high is taken as the line.
      for(int i = 0; i < page.getPaintableCount(); i++) {
         if(page.getPaintable(i) instanceof ShapePaintable &&
            page.getPaintable(i).getBounds().height <= 3)
         {
            line = page.getPaintable(i).getBounds();
         }
      }

      // More than 20 black pixels inside the text's box show the text painted over the fill.
      assertTrue(count(img, inbox, 0x000000) > 20);
      // down across the double line: dark, light, dark
      String across = "";

      // The scan runs from 3 pixels above the line to 5 below it, 20 pixels in from its left end,
      // and a blue value under 128 counts as dark.
      for(int y = line.y - 3; y < line.y + 6; y++) {
         across += (img.getRGB(line.x + 20, y) & 0xff) < 128 ? "#" : ".";
      }

      // At least one light pixel must lie between two dark runs.
      assertTrue(across, across.matches("\\.*#+\\.+#+\\.*"));

      ByteArrayOutputStream pdf = new ByteArrayOutputStream();
      Builder.getBuilder(Builder.PDF, pdf).write(sheet);
      final Rectangle wbox = getBounds(page, "WWWWWWWWWWW");
      // One-element arrays let the anonymous stripper hand values back.
      final float[] end = {0};
      final String[] times = {null};
      PDFTextStripper stripper = new PDFTextStripper() {
         protected void writeString(String str, List positions) {
            TextPosition last = (TextPosition) positions.get(
               positions.size() - 1);

            // Only the first string starting with WWW counts.
            if(str.startsWith("WWW") && end[0] == 0) {
               end[0] = last.getX() + last.getWidth();
            }
            else if(str.startsWith("Times")) {
               times[0] = last.getFont().getName();
            }
         }
      };

      // Only the first page is read, the one whose bounds were taken.
      stripper.setEndPage(1);
      stripper.getText(Loader.loadPDF(pdf.toByteArray()));
      // Text positions are in points like the page bounds, so the right edges must agree to within
      // half a point.
      assertEquals(wbox.x + wbox.width, end[0], 0.5);
      assertTrue(times[0], times[0].startsWith("Times"));

      // printed on the report's paper: Legal landscape, 2 pixels a point
      File dir = new File(work, "print");
      ReportEnv.setProperty("print.image.dir", dir.getPath());

      try {
         PreviewPane pane = new PreviewPane();
         pane.print(sheet);
         pane.printAction();

         File png = new File(dir, "page1.png");

         // Printing writes the image later, so the test polls for up to 100 times 100 ms, ten
         // seconds.
         for(int i = 0; i < 100 && !png.exists(); i++) {
            Thread.sleep(100);
         }

         BufferedImage printed = ImageIO.read(png);

         // 2 pixels a point: 1008 by 612 points become 2016 by 1224 pixels.
         assertEquals(2016, printed.getWidth());
         assertEquals(1224, printed.getHeight());
      }
      finally {
         // The image folder is cleared even when an assert fails, so later prints write no images.
         ReportEnv.setProperty("print.image.dir", null);
      }
   }

   /**
    * Migrate a description of src/test/resources/fendato/report/io/migrator
    * into the work folder, point its data sources at a database holding
    * its tables, and read the template back.
    */
   private ReportSheet migrateOnData(String name) throws Exception {
      File out = new File(work, name + ".srt");

      migrator.migrate("src/test/resources/fendato/report/io/migrator/" +
                       name + ".txt", out.getPath());

      // conn is static and the database outlives it, so the tables are created only once, and a
      // second create table would fail.
      if(conn == null) {
         conn = DriverManager.getConnection(DB + ";DB_CLOSE_DELAY=-1");
         Statement stmt = conn.createStatement();
         stmt.execute("create table ROTA(TEAM varchar(20), HOURS double)");
         stmt.execute("insert into ROTA values('Alpha', 5), ('Alpha', 7), " +
                      "('Alpha', 8), ('Beta', 10), ('Beta', 20)");
         stmt.execute("create table TEAMS(TEAM varchar(20))");
         stmt.execute("insert into TEAMS values('Alpha'), ('Beta')");
         stmt.execute("create table NUMS(N int)");
         stmt.execute("insert into NUMS select x from system_range(1, 80)");
      }

      DataSourceRegistry reg = DataSourceRegistry.getRegistry();
      String[] names = reg.getDataSourceNames();

      // Every data source in the registry must be a JDBCDataSource, and all of them point at the
      // same database.
      for(int i = 0; i < names.length; i++) {
         JDBCDataSource ds = (JDBCDataSource) reg.getDataSource(names[i]);
         ds.setURL(DB);
         ds.setDriver("org.h2.Driver");
         reg.setDataSource(ds);
      }

      reg.save();
      DataSourceRegistry.clear();
      QueryRegistry.clear();

      InputStream in = new FileInputStream(out);

      try {
         // The work folder is given to the reader, so a subreport saved there beside the template
         // is found.
         return Builder.getBuilder(Builder.TEMPLATE, in).read(work.getPath());
      }
      finally {
         in.close();
      }
   }

   private static Rectangle getBounds(StylePage page, String text) {
      for(int i = 0; i < page.getPaintableCount(); i++) {
         ReportElement elem = page.getPaintable(i).getElement();

         if(elem instanceof TextBoxElement &&
            text.equals(((TextBoxElement) elem).getText()))
         {
            return page.getPaintable(i).getBounds();
         }
      }

      // The test fails when no text box has exactly this text.
      throw new AssertionError("no " + text);
   }

   private static int count(BufferedImage img, Rectangle box, int rgb) {
      int n = 0;

      for(int x = box.x; x < box.x + box.width; x++) {
         for(int y = box.y; y < box.y + box.height; y++) {
            // The mask drops the alpha bits, so only the colour is compared.
            n += ((img.getRGB(x, y) & 0xffffff) == rgb) ? 1 : 0;
         }
      }

      return n;
   }

   private static String run(ReportSheet sheet) throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      XSessionManager.getSessionManager().execute(sheet);
      Builder.getBuilder(Builder.TEXT, out).write(sheet);
      // White space is left as it is, and callers collapse it where they need to.
      return out.toString("UTF-8");
   }

   private static final String DB = "jdbc:h2:mem:migrated";
   private static Connection conn;
   private File work;
   private Migrator migrator;
}
