package fendato.report;

import fendato.report.internal.ReportGenerator;
import fendato.report.internal.TextPaintable;
import fendato.report.io.Builder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Scanner;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The band flags of sections read from templates (section/*.srt) take
 * effect where the bands are laid out into pages; the page body is y 72 to
 * 720.
 */
public class SectionLayoutTest {
   /**
    * Read a template with parts of it replaced (each edit a part and its
    * replacement), lay it out and list its texts as "page:y text".
    */
   static String layout(String name, String... edits) throws Exception {
      InputStream in = SectionLayoutTest.class.getResourceAsStream(
         "section/" + name);
      String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();

      in.close();

      for(int i = 0; i < edits.length; i += 2) {
         xml = xml.replace(edits[i], edits[i + 1]);
      }

      ReportSheet sheet = Builder.getBuilder(Builder.TEMPLATE,
         new ByteArrayInputStream(xml.getBytes("UTF-8"))).read(".");
      Vector pages = ReportGenerator.generateAll(sheet);
      StringBuffer buf = new StringBuffer();

      for(int p = 0; p < pages.size(); p++) {
         StylePage page = (StylePage) pages.elementAt(p);

         for(int i = 0; i < page.getPaintableCount(); i++) {
            if(page.getPaintable(i) instanceof TextPaintable) {
               TextPaintable pt = (TextPaintable) page.getPaintable(i);

               buf.append(buf.length() > 0 ? ", " : "").append(p + 1)
                  .append(":").append(pt.getLocation().y).append(" ")
                  .append(pt.getText());
            }
         }
      }

      return buf.toString();
   }

   /**
    * Check the layout of a template, and of the template without its flags
    * (the old layout).
    */
   static void assertLayouts(String name, String on, String off,
                             String... flags) throws Exception
   {
      String[] edits = new String[flags.length * 2];

      for(int i = 0; i < flags.length; i++) {
         edits[i * 2] = flags[i];
         edits[i * 2 + 1] = "";
      }

      assertEquals(on, layout(name));
      assertEquals(off, layout(name, edits));
   }

   /**
    * A 1 in band holding 18 pt texts shrinks to them, and is left out in
    * the row where its bound texts are empty (an empty text and a null);
    * a null value prints as an empty text. A band script sets the flags
    * alike.
    */
   @Test
   public void shrinkToFitAndSuppressBlank() throws Exception {
      String flags = " ShrinkToFit=\"true\" SuppressBlank=\"true\"";

      assertLayouts("bands.srt", "1:72 Animal:, 1:72 Emu, 1:72 tall, " +
                    "1:90 Animal:, 1:90 Koala", "1:72 Animal:, 1:72 Emu, " +
                    "1:72 tall, 1:144 Animal:, 1:216 Animal:, 1:216 Koala",
                    flags);
      assertEquals(layout("bands.srt"), layout("bands.srt", flags, "",
         "</Section>", "</Section><script><![CDATA[band[0].shrinkToFit = " +
         "true; band[0].suppressBlank = true;]]></script>"));
   }

   /**
    * A breakable 5 in band after a 6 in band prints its texts that fit on
    * the first page, the rest on the next; a text its script moves up is
    * printed where it is moved.
    */
   @Test
   public void breakableBandGoesOnOnTheNextPage() throws Exception {
      assertLayouts("breakable.srt",
                    "1:72 Head, 1:504 Emu, 1:604 at100, 2:72 at200",
                    "1:72 Head, 2:72 Emu, 2:172 at100, 2:272 at200",
                    " Breakable=\"true\"");
      assertEquals("1:72 Head, 1:504 Emu, 1:604 at100, 1:648 at200",
         layout("breakable.srt", "<![CDATA[at200]]>",
                "<![CDATA[at200]]><script>bounds.y = 2;</script>"));
   }

   /**
    * The rows start at the top of an underlay band, over it; a footer band
    * at bottom is at the bottom of the page.
    */
   @Test
   public void underlayAndAtBottom() throws Exception {
      assertLayouts("footer.srt", "1:72 Under, 1:72 Emu, 1:90 Koala, 1:702 End",
                    "1:72 Under, 1:144 Emu, 1:162 Koala, 1:180 End",
                    " Underlay=\"true\"", " AtBottom=\"true\"");
   }

   /**
    * A header band with orphan control, and a group header keeping its
    * group together, go to the next page with the rows that do not fit.
    */
   @Test
   public void orphanControlAndKeepTogether() throws Exception {
      assertLayouts("orphan.srt", "1:72 Top, 2:72 Head, 2:90 Emu",
                    "1:72 Top, 1:702 Head, 2:72 Emu",
                    " OrphanControl=\"true\"");
      assertLayouts("keep.srt", "1:72 Top, 1:648 East, 1:666 Emu, 1:684 1, " +
                    "2:72 West, 2:90 Wombat, 2:108 1", "1:72 Top, 1:648 East, " +
                    "1:666 Emu, 1:684 1, 1:702 West, 2:72 Wombat, 2:90 1",
                    " KeepTogether=\"true\"");
   }

   /**
    * Rows with orphan control fill the page, but the last row does not
    * go on alone: the row before it goes with it.
    */
   @Test
   public void orphanControlOnContentBands() throws Exception {
      assertEquals("1:72 Top, 1:666 Head, 1:684 Emu, 2:72 Koala, 2:90 Wombat",
         layout("orphan.srt", "8.75", "8.25", "Rows=\"2\"", "Rows=\"4\"",
                "<SectionBand Height=\"0.25\">",
                "<SectionBand Height=\"0.25\" OrphanControl=\"true\">",
                "<TD>Emu</TD></TR>", "<TD>Emu</TD></TR><TR><TD>Koala</TD>" +
                "</TR><TR><TD>Wombat</TD></TR>"));
   }

   /**
    * A group footer without a summary is printed after each group, its
    * field bound to the last row of the group.
    */
   @Test
   public void groupFooterWithoutSummary() throws Exception {
      assertEquals("1:72 Top, 1:144 East, 1:162 Emu, 1:180 Emu, 1:198 West, " +
                   "1:216 Wombat, 1:234 Wombat",
                   layout("keep.srt", "formula=\"Count\"", "", "\"8\"",
                          "\"1\""));
   }

   /**
    * A section nested on a table of its own groups it on its leading
    * column, in the pages as in the writers.
    */
   @Test
   public void nestedSectionGroupsItsOwnTable() throws Exception {
      assertEquals("1:72 Dusk, 1:90 Rounds, 1:108 end, 1:126 Dawn, " +
                   "1:144 Deck, 1:162 Log, 1:180 end", layout("nested.srt"));
   }
}
