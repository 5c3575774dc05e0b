package fendato.report.script;

import fendato.report.PainterLayoutTest;
import fendato.report.ReportEnv;
import fendato.report.ReportSheet;
import fendato.report.StylePage;
import fendato.report.XSessionManager;
import fendato.report.internal.ReportGenerator;
import fendato.report.io.Builder;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.Vector;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Properties and functions of report scripts that take effect in the
 * report as it runs: element bounds, right tabs, a section's table, the
 * labels and values of charts, date functions and the locale.
 */
public class ScriptPropertyTest {
   static ReportSheet read(String name) throws Exception {
      return PainterLayoutTest.read("scriptprop/" + name);
   }

   /**
    * Run a report and write it in a format.
    */
   static byte[] run(ReportSheet sheet, int type) throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      // The report runs its scripts before the builder writes it, so the output shows their
      // effects.
      XSessionManager.getSessionManager().execute(sheet);
      Builder.getBuilder(type, out).write(sheet);
      return out.toByteArray();
   }

   /**
    * The bounds of the paintables of an element on the first page.
    */
   static Vector bounds(ReportSheet sheet, String id) {
      // Only the first generated page is searched.
      return PainterLayoutTest.bounds(
         (StylePage) ReportGenerator.generateAll(sheet).elementAt(0), id);
   }

   @Test
   public void boundsSetByAScriptPlaceTheElement() throws Exception {
      ReportSheet sheet = read("bounds.srt");
      Vector names = bounds(sheet, "Name");

      // the band text moved 2 in, in every band
      assertEquals(2, names.size());
      // An x of 0 lands at 72, the 1 inch margin. Moving 2 inches gives 72 + 144 = 216.
      assertEquals(216, ((Rectangle) names.elementAt(0)).x);
      assertEquals(216, ((Rectangle) names.elementAt(1)).x);
      // the page area text moved 200 points
      assertEquals(272, ((Rectangle) bounds(sheet, "Head").elementAt(0)).x);

      // a value that is not a number is taken as 0, the report goes on
      sheet = read("bounds.srt");
      sheet.getElement("Name").setScript("bounds.x = 'left';");
      assertEquals(72, ((Rectangle) bounds(sheet, "Name").elementAt(0)).x);
   }

   @Test
   public void textAfterARightTabEndsAtTheStop() throws Exception {
      Rectangle value = (Rectangle) bounds(read("tab.srt"), "Text2")
         .elementAt(0);

      // The right edge of the text is at 288 points, or 4 inches.
      assertEquals(288, value.x + value.width);
   }

   @Test
   public void sectionTableSetOnLoadIsPrinted() throws Exception {
      // Runs of white space collapse to one space, so the expected text does not depend on line
      // breaks or padding.
      String text = new String(run(read("table.srt"), Builder.TEXT), "UTF-8")
         .replaceAll("\\s+", " ");

      assertTrue(text, text.contains("rows 4 Kiwi 3 Fig 5 Plum 7"));
   }

   @Test
   public void chartLabelsAndValuesSetByScriptsArePainted() throws Exception {
      // The old home is restored in finally, so the tests that run later see it unchanged.
      String old = ReportEnv.getProperty("sree.home");

      ReportEnv.setProperty("sree.home", "src/test/resources/fendato/uql/home");

      try {
         PDDocument doc = Loader.loadPDF(run(read("chart.srt"), Builder.PDF));

         try {
            // the PDF spaces the letters of chart labels; lines end with |
            String text = new PDFTextStripper().getText(doc)
               .replaceAll(" ", "").replaceAll("\\s+", "|");

            // the chart bound to sales, 99 makes its axis go to 100 by 20
            assertTrue(text, text.contains("FIRST") && text.contains("SERIES"));
            // The bars around 80 make it match a whole line, an axis label of 0 to 100 by 20, and
            // not part of some other number.
            assertTrue(text, text.contains("|80|"));
            // the chart given data by onLoad
            assertTrue(text, text.contains("SECOND") && text.contains("OTHER"));
            assertTrue(text, text.contains("|300|"));
         }
         finally {
            doc.close();
         }
      }
      finally {
         ReportEnv.setProperty("sree.home", old);
      }
   }

   @Test
   public void nullLabelOfABoundChartIsNull() throws Exception {
      String old = ReportEnv.getProperty("sree.home");

      ReportEnv.setProperty("sree.home", "src/test/resources/fendato/uql/home");

      try {
         String text = new String(run(read("chart.srt"), Builder.TEXT),
                                  "UTF-8");

         // as on an unbound chart
         assertTrue(text, text.contains("label null"));
      }
      finally {
         ReportEnv.setProperty("sree.home", old);
      }
   }

   @Test
   public void dateFunctionsGiveNumbersAndGetLocaleTheReportLocale()
      throws Exception
   {
      String js = new String(run(read("dates.srt"), Builder.TEXT), "UTF-8");
      ReportSheet vb = read("dates-vb.srt");

      vb.setLocale(Locale.FRANCE);

      String text = new String(run(vb, Builder.TEXT), "UTF-8");

      // The JavaScript report prints its numbers, and the VBScript one prints its numbers and then
      // the locale of the run.
      assertEquals("2025 31", js.trim());
      assertEquals("12 2025 fr_FR", text.trim());
   }

   @Test
   public void getLocaleGivesTheLocaleOfTheRunAgain() throws Exception {
      ReportSheet vb = read("dates-vb.srt");

      vb.setLocale(Locale.ITALY);
      run(vb, Builder.TEXT);
      // The second run must pick up Japan and not keep the Italy of the first run.
      vb.setLocale(Locale.JAPAN);

      String text = new String(run(vb, Builder.TEXT), "UTF-8");

      assertEquals("12 2025 ja_JP", text.trim());
   }
}
