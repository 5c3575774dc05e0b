package fendato.report;

import fendato.report.internal.ChartElementDef;
import fendato.report.io.Builder;
import fendato.uql.VariableTable;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A template read by Builder and run by XSessionManager over the registry
 * of fendato/uql/home, as PDFService runs it: run/run.srt.
 */
public class ReportRunTest {
   @BeforeClass
   public static void setUp() throws Exception {
      ReportEnv.setProperty("sree.home", "src/test/resources/fendato/uql/home");
      LibManager.getManager().setBean("Signature", (BeanSheet) read("signature.srt"));
   }

   static ReportSheet read(String name) throws Exception {
      InputStream in = ReportRunTest.class.getResourceAsStream("run/" + name);
      ReportSheet sheet = Builder.getBuilder(Builder.TEMPLATE, in).read(".");

      in.close();
      return sheet;
   }

   /**
    * Run the report with the parameter farm, and write it as text, with
    * its white space as single spaces.
    */
   static String run(ReportSheet sheet) throws Exception {
      VariableTable vars = new VariableTable();
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      vars.put("farm", "Kilbrannan");
      XSessionManager.getSessionManager().execute(sheet, vars);
      Builder.getBuilder(Builder.TEXT, out).write(sheet);
      return out.toString("UTF-8").replaceAll("\\s+", " ");
   }

   static void assertShows(String part) throws Exception {
      String text = run(read("run.srt"));

      assertTrue(text, text.contains(part));
   }

   @Test
   public void chartAndTextBoundToAQueryGetItsRows() throws Exception {
      ReportSheet sheet = read("run.srt");

      run(sheet);
      assertEquals("West", ((ChartElementDef) sheet.getElement("Chart1"))
                   .getTable().getObject(4, 0));
      // the first value of the query
      assertEquals("North",
                   ((TextElement) sheet.getElement("Total")).getText());
   }

   @Test
   public void scriptsSeeTheReportParameters() throws Exception {
      assertShows(" Farm: Kilbrannan ");
   }

   /**
    * The subreport of each row lists the products up to the price of the
    * row.
    */
   @Test
   public void subreportIsFilteredByTheFieldOfItsRow() throws Exception {
      assertShows(" 1 id name price stock 4 Eraser 0.8 200 5 id name price stock" +
                  " 1 Pencil 1.5 120 2 Notebook");
   }

   @Test
   public void beanScriptsSeeTheReport() throws Exception {
      assertShows(" Signed for Farm: Kilbrannan ");
   }

   @Test
   public void styleSheetOfTheReportIsApplied() throws Exception {
      ReportSheet sheet = read("run.srt");

      run(sheet);
      assertEquals(new Color(0, 128, 0), sheet.getElement("Farm").getForeground());
   }
}
