package fendato.report.io;

import fendato.report.ReportEnv;
import fendato.report.ReportSheet;
import fendato.report.StyleSheet;
import fendato.report.XSessionManager;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.QueryRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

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

      assertEquals("jdbc:odbc:sample", ds.getURL());
      ds.setURL("jdbc:h2:mem:migrator");
      ds.setDriver("org.h2.Driver");
      reg.setDataSource(ds);
      reg.save();
      DataSourceRegistry.clear();
      QueryRegistry.clear();

      String migrated = run(sheet);
      InputStream in = new FileInputStream(out);
      ReportSheet template =
         Builder.getBuilder(Builder.TEMPLATE, in).read(work.getPath());

      in.close();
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

      assertNull(migrator.migrate(new File(work, "none.txt").getPath(),
                                  out.getPath()));
      assertFalse(out.exists());
   }

   private static String run(ReportSheet sheet) throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      XSessionManager.getSessionManager().execute(sheet);
      Builder.getBuilder(Builder.TEXT, out).write(sheet);
      return out.toString("UTF-8");
   }

   private File work;
   private Migrator migrator;
}
