package fendato.report.internal.binding;

import fendato.report.ReportEnv;
import fendato.report.ReportSheet;
import fendato.report.TableLens;
import fendato.report.XSessionManager;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.io.Builder;
import fendato.uql.VariableTable;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.QueryRegistry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Templates bound to the sales of the registry of binding30 (a CSV query
 * and the same rows in H2), run by XSessionManager and written as text:
 * the formula columns, sort orders, row limits, aggregates, parameters and
 * hidden columns of their bindings reach the output.
 */
public class BindingRunTest {
   @BeforeClass
   public static void setHome() {
      // Every test here reads its templates and registry from this folder.
      home("src/test/resources/fendato/report/binding30");
   }

   @AfterClass
   public static void clearHome() {
      // Resetting the home to null and clearing the registries keeps later test classes from
      // reading the binding30 registry.
      home(null);
   }

   /**
    * Set the home of the registry, and read the registry from it again.
    */
   private static void home(String dir) {
      ReportEnv.setProperty("sree.home", dir);
      // The clears come after the new home is set, so the next lookup reads the registries from
      // that home rather than keeping ones read before.
      DataSourceRegistry.clear();
      QueryRegistry.clear();
   }

   private static ReportSheet read(String name) throws Exception {
      InputStream in = BindingRunTest.class.getResourceAsStream(
         "/fendato/report/binding30/" + name);
      ReportSheet sheet = Builder.getBuilder(Builder.TEMPLATE, in).read(".");

      in.close();
      return sheet;
   }

   /**
    * Run a report with the parameter r, and write it as text with its
    * white space as single spaces.
    */
   private static String run(ReportSheet sheet, String r) throws Exception {
      VariableTable vars = new VariableTable();
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      vars.put("r", r);
      XSessionManager.getSessionManager().execute(sheet, vars);
      Builder.getBuilder(Builder.TEXT, out).write(sheet);
      // Line breaks and padding in the text output vary, so runs of white space become one space
      // and the asserts match a single line.
      return out.toString("UTF-8").replaceAll("\\s+", " ");
   }

   private static String run(String name) throws Exception {
      return run(read(name), "West");
   }

   @Test
   public void formulaColumnsAreComputed() throws Exception {
      String text = run("formula.srt");

      // Twice is AMOUNT doubled and Plus1 is AMOUNT plus one: 30 gives 60 and 31, 70 gives 140 and
      // 71.
      assertTrue(text, text.contains(
         " AMOUNT Twice Plus1 30 60 31 25 50 26 40 80 41 70 140 71 "));
      // the West rows leave their cell empty
      assertTrue(text, text.contains(
         " product Bonus Apple 30 Pear 25 Plum Fig 70 Kiwi Lime 80 "));
   }

   @Test
   public void sortOnlyOrderSortsTheTable() throws Exception {
      String text = run("sortonly.srt");

      // Rows come in descending order of Amount, from 90 down to 10.
      assertTrue(text, text.contains(" product Amount Kiwi 90 Lime 80 Fig 70 " +
         "Date 60 Plum 40 Apple 30 Pear 25 Nut 20 Yam 10 "));
   }

   @Test
   public void rowLimitReachesTheQuery() throws Exception {
      String text = run("limit.srt");

      // the limit that is not a number leaves all rows
      assertTrue(text, text.contains(" West Plum 2 40 REGION "));
      // The last row of the data still reaches the output, so no row was cut.
      assertTrue(text, text.endsWith(" South Yam 1 10 "));
   }

   @Test
   public void textShowsTheAggregate() throws Exception {
      // 425 is the sum of all nine amounts: 30+25+40+70+80+90+60+20+10.
      assertEquals(" 425 ", run("aggregate.srt"));
   }

   @Test
   public void conditionTakesTheReportParameter() throws Exception {
      ReportSheet sheet = read("parameter.srt");

      assertTrue(run(sheet, "West").endsWith(
         " Amount West Plum 2 40 West Kiwi 9 90 West Date 6 60 "));
      assertTrue(run(sheet, "East").endsWith(
         " Amount East Apple 3 30 East Pear 5 25 "));
      // a number given as text compares as a number, not as text
      String below = run(read("number.srt"), "100");

      assertTrue(below, below.startsWith(" region product Units Amount " +
         "East Apple 3 30 East Pear 5 25 West Plum 2 40 "));
   }

   @Test
   public void hiddenColumnLeavesTheOthers() throws Exception {
      ReportSheet sheet = read("hidden.srt");
      // This template takes no parameter, so r is null.
      String text = run(sheet, null);
      TableLens table =
         ((SectionElementDef) sheet.getElement("Products")).getTopTable();

      // Of the selected columns only three are left once the hidden one is gone, and Amount moves
      // to column 2 of the header row.
      assertEquals(3, table.getColCount());
      assertEquals("Amount", table.getObject(0, 2));
      assertTrue(text, text.startsWith(" Apple Pear Plum "));
      assertTrue(text, text.contains(" region product Amount East Apple 30 "));
   }

   @Test
   public void hiddenColumnBesideAMissingOne() throws Exception {
      ReportSheet sheet = read("hidden.srt");

      // The tables are only filled by running the report, so the run comes before reading Missing.
      run(sheet, null);
      assertEquals("Amount", ((TableElementDef) sheet.getElement("Missing"))
                   .getTopTable().getObject(0, 2));
   }

   @Test
   public void savedFormKeepsItsHiddenColumn() throws Exception {
      ReportSheet sheet = read("form.srt");
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      // The template is saved before it runs, so the saved form is the one read from the file,
      // hidden column included.
      Builder.getBuilder(Builder.TEMPLATE, out).write(sheet);

      String text = run(sheet, null);

      assertTrue(text, text.startsWith(" region product Amount East "));
      // Reading the saved form back must print exactly the same text.
      assertEquals(text, run(Builder.getBuilder(Builder.TEMPLATE,
         new ByteArrayInputStream(out.toByteArray())).read("."), null));
   }
}
