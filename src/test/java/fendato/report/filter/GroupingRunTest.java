/*
 * Runs report templates from the grouping test resources through XSessionManager and checks how
 * their groups, crosstabs, charts, top N and page breaks come out in the built tables and in text,
 * CSV, RTF and PDF output. setUp points the report home property at that resource folder and
 * clears the data source and query registries before any template runs, and tearDown undoes both.
 * run reads and executes a template, while write, rows and labels turn the result into flat
 * strings for comparison.
 */
package fendato.report.filter;

import fendato.report.ChartLens;
import fendato.report.ReportEnv;
import fendato.report.ReportSheet;
import fendato.report.TableLens;
import fendato.report.XSessionManager;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.io.Builder;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.QueryRegistry;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Groups, crosstabs and top N as templates, old templates and scripts set
 * them, run by XSessionManager over the query orders of grouping/: nine
 * orders of the regions East 90, West 115, North 130 and South 90 (in the
 * order they first come), and the products Apple 110, Pear 45, Plum 180
 * and Kiwi 90.
 */
public class GroupingRunTest {
   @BeforeClass
   public static void setUp() {
      // The templates and their queries are found through this property, and the registries are
      // cleared so nothing left by another test is used.
      ReportEnv.setProperty("sree.home", "src/test/resources/fendato/report/grouping");
      DataSourceRegistry.clear();
      QueryRegistry.clear();
   }

   @AfterClass
   public static void tearDown() {
      ReportEnv.setProperty("sree.home", null);
      DataSourceRegistry.clear();
      QueryRegistry.clear();
   }

   static ReportSheet run(String name) throws Exception {
      InputStream in = GroupingRunTest.class.getResourceAsStream(
         "/fendato/report/grouping/" + name);
      ReportSheet sheet = Builder.getBuilder(Builder.TEMPLATE, in).read(".");

      in.close();
      // Executing the sheet runs its queries and fills its tables and charts, so rows and labels
      // read executed data.
      XSessionManager.getSessionManager().execute(sheet);
      return sheet;
   }

   /**
    * Write the report, with its white space as single spaces.
    */
   static String write(ReportSheet sheet, int type) throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      Builder.getBuilder(type, out).write(sheet);
      // Every run of white space becomes one space, so layout spacing does not affect the
      // comparisons.
      return out.toString("ISO-8859-1").replaceAll("\\s+", " ");
   }

   /**
    * The rows of a table as printed, separated by |.
    */
   static String rows(ReportSheet sheet, String id) {
      TableLens table = ((TableElementDef) sheet.getElement(id)).getTopTable();
      StringBuffer buf = new StringBuffer();

      for(int r = 0; table.moreRows(r); r++) {
         // Rows are joined by " |". Null cells are skipped, so a row whose region is blank shows
         // only its other values.
         buf.append(r > 0 ? " |" : "");

         for(int c = 0; c < table.getColCount(); c++) {
            Object obj = table.getObject(r, c);

            if(obj != null) {
               // Doubles are printed as whole numbers, so 90.0 reads as 90.
               buf.append(" " + (obj instanceof Double ?
                  "" + ((Double) obj).intValue() : obj));
            }
         }
      }

      return buf.toString().trim();
   }

   /**
    * The labels of a chart with their values.
    */
   static String labels(ReportSheet sheet, String id) {
      ChartLens chart = ((ChartElementDef) sheet.getElement(id)).getChart();
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < chart.getDatasetSize(); i++) {
         // Only dataset 0 is read, with each value cut to an int.
         buf.append(" " + chart.getLabel(i) + " " +
                    chart.getData(0, i).intValue());
      }

      return buf.toString().trim();
   }

   @Test
   public void pageBreakAfterEachGroup() throws Exception {
      ReportSheet sheet = run("break.srt");
      // Splitting on the column header leaves the text before the first page in pages[0], so 5
      // pieces mean 4 pages, one per region in alphabetical order (East first, West last).
      String[] pages = write(sheet, Builder.TEXT).split("region product Day Amount");

      assertEquals(5, pages.length);
      assertEquals(" East Apple 2023-01-10 50 Kiwi 2024-04-13 40 East 90 ", pages[1]);
      assertEquals(" West Plum 2024-02-11 95 Pear 2024-06-15 20 West 115 ", pages[4]);
      // In a PDF page tree, /Count 4 means four pages.
      assertTrue(write(sheet, Builder.PDF).contains("/Count 4"));
   }

   /**
    * CSV and RTF of a section bound to the query, grouped on region, write
    * each group's header, rows and footer.
    */
   @Test
   public void groupedSectionOfAQueryInCsvAndRtf() throws Exception {
      String groups = "East Apple Kiwi End of East West Plum Pear End of " +
         "West North Plum Pear Kiwi End of North South Apple Kiwi End of South";

      assertEquals(groups, write(run("footer.srt"), Builder.CSV)
                   .replace(',', ' ').trim());
      // The pattern keeps only the text that follows each \cf1 control word up to its closing
      // brace and drops everything else.
      assertEquals(groups, write(run("footer.srt"), Builder.RTF)
                   .replaceAll(".*?\\\\cf1 ([^}]*)}|.+", "$1 ").trim());
   }

   @Test
   public void crosstabHeaderOrder() throws Exception {
      ReportSheet sheet = run("orders.srt");

      assertEquals("Plum Pear Kiwi Apple | West 95 20 | South 30 60 | " +
                   "North 85 25 20 | East 40 50",
                   rows(sheet, "Cross"));
      // descending in both the group order and the crosstab option
      assertEquals("Amount | West 115 | South 90 | North 130 | East 90",
                   rows(sheet, "Both"));
   }

   @Test
   public void crosstabAndChartHeadersSortedByValue() throws Exception {
      ReportSheet sheet = run("orders.srt");

      // Regions are ranked by their sum, largest first. East and South tie at 90 and keep their
      // group order.
      assertEquals("Amount | North 130 | West 115 | East 90 | South 90",
                   rows(sheet, "Ranked"));
      assertEquals("North 130 West 115 East 90 South 90",
                   labels(sheet, "Chart"));
   }

   @Test
   public void portedTopN() throws Exception {
      ReportSheet sheet = run("old.srt");

      // Top 2 regions by sum: North 130 and West 115. Only the first row of each group shows the
      // region.
      assertEquals("region product Day Amount | North Plum 2023-03-12 85 | " +
                   "Pear 2023-07-16 25 | Kiwi 2024-09-18 20 | North 130 | " +
                   "West Plum 2024-02-11 95 | Pear 2024-06-15 20 | West 115",
                   rows(sheet, "Top"));
      assertEquals("North 130 West 115", labels(sheet, "Chart"));
   }

   @Test
   public void portedCrosstabGroupTotals() throws Exception {
      // Regions follow the order in which they first occur, each followed by its own Total, with
      // 425 for all.
      assertEquals("Amount | East Apple 50 | Kiwi 40 | Total 90 | " +
                   "West Plum 95 | Pear 20 | Total 115 | North Plum 85 | " +
                   "Kiwi 20 | Pear 25 | Total 130 | South Apple 60 | " +
                   "Kiwi 30 | Total 90 | Total 425",
                   rows(run("old.srt"), "Cross"));
   }

   @Test
   public void namedGroupsOnAFieldThatIsNotADate() throws Exception {
      // Pome is Apple 110 + Pear 45 = 155, Stone is Plum 180, and Kiwi 90 falls into Others.
      assertEquals("product Amount | Pome 155 | Stone 180 | Others 90",
                   rows(run("orders.srt"), "Named"));
   }

   @Test
   public void descendingYearInterval() throws Exception {
      // The later year comes first, and 205 + 220 = 425 is the grand total.
      assertTrue(write(run("orders.srt"), Builder.TEXT).contains(
         " 2024-01-01 205 2023-01-01 220 "));
   }

   @Test
   public void originalOrderOrNoOrder() throws Exception {
      assertEquals("region Amount | East 90 | West 115 | North 130 | South 90",
                   rows(run("orders.srt"), "Original"));
      // the script adds the group with no order, and sets its top N to 2,
      // then back to 0, which keeps all
      assertEquals(" East 90 West 115 North 130 South 90 ",
                   write(run("script.srt"), Builder.TEXT));
   }

   @Test
   public void topNOfZeroKeepsAll() throws Exception {
      ReportSheet sheet = run("orders.srt");

      // With top N 0 all four regions stay, in ascending order.
      assertEquals("Amount | East 90 | North 130 | South 90 | West 115",
                   rows(sheet, "Zero"));
      assertEquals("region Amount | East 90 | North 130 | South 90 | West 115",
                   rows(sheet, "Summary"));
   }
}
