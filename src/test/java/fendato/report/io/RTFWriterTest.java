package fendato.report.io;

import fendato.report.ReportSheet;

import java.io.ByteArrayOutputStream;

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
      ReportSheet sheet = Builder.getBuilder(Builder.TEMPLATE,
         RTFWriterTest.class.getResourceAsStream(
            "/fendato/report/writers/" + name)).read(".");
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      Builder.getBuilder(Builder.RTF, out).write(sheet);
      return out.toString("ISO-8859-1");
   }

   /**
    * The group of an RTF control word, from its brace to the closing one,
    * or null.
    */
   static String group(String rtf, String word) {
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

         if(ch == '\\') {
            i++;
         }
         else if(ch == '{') {
            depth++;
         }
         else if(ch == '}' && --depth == 0) {
            return rtf.substring(start, i + 1);
         }
      }

      return null;
   }

   /**
    * The page numbering starts where the report's does; the first, even
    * and odd pages have their headers and the default footer; a tab goes
    * to the report's tab stop.
    */
   @Test
   public void pageNumbersHeadersAndTabStops() throws Exception {
      String rtf = writeRTF("rtf-pages.srt");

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

      assertTrue(rtf.matches("(?s).*\\\\pard\\\\plain\\\\ql\\\\tx4320 [^\\n]*" +
                             "Body one[^\\n]*\\\\tab [^\\n]*Tabelem.*"));
   }
}
