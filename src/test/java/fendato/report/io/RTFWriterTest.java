package fendato.report.io;

import fendato.report.Paintable;
import fendato.report.ReportSheet;
import fendato.report.StylePage;
import fendato.report.internal.PainterPaintable;
import fendato.report.internal.ReportGenerator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Templates written with Builder as RTF, the flowing document, and read
 * back as RTF text.
 */
public class RTFWriterTest {
   /**
    * Read a template of the writers' test data and write it as RTF.
    */
   static String writeRTF(String name) throws Exception {
      return writeRTF(read(name));
   }

   /**
    * Read a template of the writers' test data.
    */
   static ReportSheet read(String name) throws Exception {
      return Builder.getBuilder(Builder.TEMPLATE,
         RTFWriterTest.class.getResourceAsStream(
            "/fendato/report/writers/" + name)).read(".");
   }

   /**
    * Write a report as RTF.
    */
   static String writeRTF(ReportSheet sheet) throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      Builder.getBuilder(Builder.RTF, out).write(sheet);
      // ISO-8859-1 maps each byte to one char, so the RTF bytes come through unchanged.
      return out.toString("ISO-8859-1");
   }

   /**
    * The group of an RTF control word, from its brace to the closing one,
    * or null.
    */
   static String group(String rtf, String word) {
      // The word must be followed by a newline or a space, so \header never matches \headerf or
      // \headerl. A newline is looked for first.
      int start = rtf.indexOf("{" + word + "\n");

      if(start < 0) {
         start = rtf.indexOf("{" + word + " ");
      }

      if(start < 0) {
         return null;
      }

      int depth = 0;

      for(int i = start; i < rtf.length(); i++) {
         char ch = rtf.charAt(i);

         // A backslash skips the next char, so \{ and \} in text do not change the depth.
         if(ch == '\\') {
            i++;
         }
         else if(ch == '{') {
            depth++;
         }
         else if(ch == '}' && --depth == 0) {
            // Depth returns to 0 at the brace matching the opening one. Text that never balances
            // gives null.
            return rtf.substring(start, i + 1);
         }
      }

      return null;
   }

   /**
    * The page numbering starts where the report's does; the first, even
    * and odd pages have their headers and the default footer; a tab goes
    * to the report's tab stop, given once for two tabs, as does a tab in a
    * text.
    */
   @Test
   public void pageNumbersHeadersAndTabStops() throws Exception {
      String rtf = writeRTF("rtf-pages.srt");

      // Numbering restarts at 5.
      assertTrue(rtf.contains("\\pgnstarts5\\pgnrestart"));
      assertTrue(group(rtf, "\\headerf").contains("First page header"));
      assertTrue(group(rtf, "\\headerl").contains("Even header"));
      assertTrue(group(rtf, "\\headerr").contains("Odd header"));
      // the default header stands for none of the pages
      assertNull(group(rtf, "\\header"));

      String[] footers = {"\\footerf", "\\footerl", "\\footerr"};

      for(int i = 0; i < footers.length; i++) {
         assertTrue(footers[i], group(rtf, footers[i]).contains("Footer page"));
      }

      // (?s) lets .* cross lines, while [^\n]* keeps the tab on the paragraph's line. \tx4320 is
      // 4320 twips, 3 inches.
      assertTrue(rtf.matches("(?s).*\\\\pard\\\\plain\\\\ql\\\\tx4320 [^\\n]*" +
                             "Body one[^\\n]*\\\\tab [^\\n]*Tabelem.*"));
      // a tab in a text too
      assertTrue(rtf, rtf.contains("\\pard\\plain\\ql\\tx4320 " +
                                   "{\\f0\\fs20\\cf1 Name\\tab Value}"));
   }

   /**
    * The flowing document shows what the pages show: the table of contents
    * with leaders and page numbers, a right tab with its fill at its stop,
    * page fields and their formats, page breaks after a table or text box,
    * indent and justification, row heights, the shapes of section bands,
    * the page background, a rotated chart, and the header of an element.
    */
   @Test
   public void flowingDocument() throws Exception {
      ReportSheet sheet = read("rtf-flow.srt");

      sheet.setBackground(Color.yellow);

      String rtf = writeRTF(sheet);
      String year = new SimpleDateFormat("yyyy").format(new Date());

      // the table of contents refers to the bookmarks of the headings, a
      // heading with its number
      assertTrue(rtf.contains("\\tldot\\tqr\\tx9360{\\f0\\fs24\\b 2 Beta chapter" +
         "\\tab }{\\f0\\fs24{\\field{\\*\\fldinst PAGEREF _Toc1 }"));
      assertTrue(rtf.contains("{\\*\\bkmkstart _Toc1}{\\f0\\fs20\\cf1 2 Beta chapter}"));
      assertTrue(rtf.contains("\\tldot\\tqr\\tx5760 {\\f0\\fs20\\cf1 Left}\\tab "));
      // page fields in the header with their formats, and in the body
      assertTrue(group(rtf, "\\header").contains(
         "Head {\\field{\\*\\fldinst PAGE \\\\# \"000\" }{\\fldrslt 001}} year " +
         year));
      assertTrue(rtf.contains("Body page {\\field{\\*\\fldinst PAGE }"));
      assertTrue(rtf.contains("Box page {\\field{\\*\\fldinst PAGE }"));
      assertTrue(rtf.contains("\\ql\\li1440 {\\f0\\fs20\\cf1 Indented text}"));
      assertTrue(rtf.contains("\\ql\\qj {\\f0\\fs20\\cf1 Justified text"));
      // 800 twips is a row 40 pt high.
      assertTrue(rtf.contains("\\trrh800"));
      // the text box ends in a row, the page break follows a paragraph
      assertTrue(rtf.contains("Box page {\\field{\\*\\fldinst PAGE }{\\fldrslt 1}}}" +
                              "\\cell\n\\row\n\\pard\\plain\\par\n\\page "));
      // the red line of the band, at 20 pt in each band row
      assertEquals(2, rtf.split("\\\\shptop400\\\\shpright6000\\\\shpbottom400[^}]*" +
         "\\{\\\\sp\\{\\\\sn shapeType\\}\\{\\\\sv 20\\}\\}", -1).length - 1);
      // Shape colors are BGR numbers: 255 is red, and 65535 below is red plus green, the yellow
      // set by setBackground.
      assertTrue(rtf.contains("{\\sp{\\sn lineColor}{\\sv 255}}"));
      assertTrue(rtf.contains("{\\*\\background{\\shp{\\*\\shpinst" +
                              "{\\sp{\\sn fillColor}{\\sv 65535}}}}}"));
      // the table after the page break is in a section with its header
      assertTrue(rtf.contains("\\sect\\sectd\\headery720\\footery720\n{\\header\n" +
         "\\pard\\plain\\ql {\\f0\\fs20\\cf1 TABLE PAGE HEADER}"));

      // the rotated chart is the picture the page shows
      Matcher m = Pattern.compile("\\\\picw288\\\\pich144\\\\picwgoal2880" +
         "\\\\pichgoal1440\\s*([0-9a-f\\s]+)\\}").matcher(rtf);

      assertTrue(m.find());

      String hex = m.group(1).replaceAll("\\s", "");
      byte[] png = new byte[hex.length() / 2];

      for(int i = 0; i < png.length; i++) {
         png[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
      }

      BufferedImage pict = ImageIO.read(new ByteArrayInputStream(png));
      // A fresh read without the yellow background, painted on white.
      Vector pages = ReportGenerator.generateAll(read("rtf-flow.srt"));
      StylePage last = (StylePage) pages.lastElement();
      BufferedImage page = new BufferedImage(288, 144, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = page.createGraphics();

      g.setColor(Color.white);
      g.fillRect(0, 0, 288, 144);
      // Scale 2 makes the 144-pt-wide chart fill the 288-pixel picture, matching \picw288 with
      // \picwgoal2880 (144 pt).
      g.scale(2, 2);

      for(int i = 0; i < last.getPaintableCount(); i++) {
         Paintable pt = last.getPaintable(i);

         if(pt instanceof PainterPaintable && pt.getElement() != null &&
            "Rot".equals(pt.getElement().getID()))
         {
            Rectangle box = pt.getBounds();

            assertEquals(144, box.width);
            // Moves the chart's top-left corner to the origin.
            g.translate(-box.x, -box.y);
            pt.paint(g);
         }
      }

      g.dispose();

      int same = 0;

      for(int y = 0; y < 144; y++) {
         for(int x = 0; x < 288; x++) {
            same += (pict.getRGB(x, y) == page.getRGB(x, y)) ? 1 : 0;
         }
      }

      // 95% of 288 × 144 = 41472 pixels is 39398; the rest may differ by rendering.
      assertTrue(same > 288 * 144 * 95 / 100);
   }
}
