package fendato.report.css;

import fendato.report.StyleSheet;
import fendato.report.internal.TextElementDef;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

/**
 * A style sheet applied to a report through CSSProcessor.
 */
public class CSSTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * Writes the text as UTF-8 to report.css in the test's temporary folder. A second call in the
    * same test fails, because newFile refuses a file that already exists.
    */
   private File writeCSS(String css) throws IOException {
      File file = tmp.newFile("report.css");
      FileOutputStream out = new FileOutputStream(file);

      out.write(css.getBytes("UTF8"));
      out.close();
      return file;
   }

   /**
    * Rules select elements by ID (an element selector) and by CSS class
    * (.class); they set the colors and font they name and leave the rest;
    * a selector that matches no element changes nothing.
    */
   @Test
   public void rulesStyleTheElementsTheirSelectorsMatch() throws IOException {
      StyleSheet report = new StyleSheet();
      TextElementDef title = new TextElementDef(report, "Sales");
      TextElementDef total = new TextElementDef(report, "Total");
      TextElementDef note = new TextElementDef(report, "Note");
      TextElementDef plain = new TextElementDef(report, "Plain");
      Font font = new Font("Serif", Font.PLAIN, 10);

      report.addElement(title);
      report.addElement(total);
      report.addElement(note);
      report.addElement(plain);
      total.setCSSClass("total");
      plain.setCSSClass("plain");
      // Plain and note get a font and a gray color first. The asserts below then show which rules
      // left them alone.
      plain.setFont(font);
      plain.setForeground(Color.gray);
      note.setFont(font);
      note.setForeground(Color.gray);
      // No element has the class none. This sheet sets rgb(0, 0, 255), yellow and red, which must
      // equal Color.blue, (255, 255, 0) and (255, 0, 0).
      report.setProperty("css.location", writeCSS(
         title.getID() + " { color: rgb(0, 0, 255); font-family: \"Arial\";" +
         " font-weight: bold; font-size: 18pt }\n" +
         ".total { background: yellow; color: red }\n" +
         "Chart9 { color: green; font-size: 30pt }\n" +
         ".none { background: black }\n" +
         ".plain { text-align: center; background-color: rgb(0, 255, 0) }\n")
         .getPath());

      new CSSProcessor().applyCSS(report);

      assertEquals(Color.blue, title.getForeground());
      assertEquals("Arial", title.getFont().getName());
      assertEquals(Font.BOLD, title.getFont().getStyle());
      assertEquals(18, title.getFont().getSize());
      assertEquals(new Color(255, 255, 0), total.getBackground());
      assertEquals(new Color(255, 0, 0), total.getForeground());
      // colors alone leave the font of the element
      assertEquals(new TextElementDef(report, "x").getFont(), total.getFont());
      assertEquals(font, note.getFont());
      assertEquals(Color.gray, note.getForeground());
      // other properties leave the font, and background-color the text color
      assertEquals(font, plain.getFont());
      assertEquals(Color.gray, plain.getForeground());

      // a style sheet that cannot be found leaves the report as it is
      report.setProperty("css.location", new File(tmp.getRoot(), "none.css")
                         .getPath());
      // Black is set first. If the earlier sheet were applied again, total would turn red, and the
      // assert would fail.
      total.setForeground(Color.black);
      new CSSProcessor().applyCSS(report);
      assertEquals(Color.black, total.getForeground());
   }
}
