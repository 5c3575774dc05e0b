package fendato.report.internal;

import fendato.report.Common;
import fendato.report.Size;

import java.awt.Font;
import java.awt.FontMetrics;

/**
 * Core services of the report engine that do not depend on a report:
 * the size text takes, and the build of the engine.
 */
public class StyleCore {
   /**
    * Get the size of a text of one or more lines ('\n' ends a line).
    * @param text the text.
    * @param font the font of the text.
    * @param spacing the space between two lines.
    * @return the width of the widest line, and the height of all lines
    * with the spacing between them.
    */
   public static Size getTextSize(String text, Font font, int spacing) {
      FontMetrics fm = Common.getFontMetrics(font);
      // The limit -1 keeps trailing empty lines, so "a\n" counts as two lines. An empty text is
      // one line of width 0. The text must not be null.
      String[] lines = text.split("\n", -1);
      float width = 0;

      for(int i = 0; i < lines.length; i++) {
         width = Math.max(width, Common.stringWidth(lines[i], font, fm));
      }

      // For example, 3 lines of height 12 with spacing 2 give 36 + 4 = 40.
      return new Size(width, lines.length * Common.getHeight(font, fm) +
                      (lines.length - 1) * spacing);
   }

   /**
    * Get the build version of the engine, from the Implementation-Version
    * of the manifest of the jar that holds it.
    * @return the version, null if the engine does not run from a jar that
    * gives one.
    */
   public static String getBuildNumber() {
      Package pkg = StyleCore.class.getPackage();

      // A class may have no package info, and a manifest may lack the version. Both cases give
      // null.
      return (pkg == null) ? null : pkg.getImplementationVersion();
   }
}
