package fendato.report;

import java.awt.Font;
import java.io.Serializable;

/**
 * TOC defines the look of a table of contents: the font, the indentation
 * and the leader line of the entries of each heading level. A different
 * look is made by a subclass; a template names the TOC by its class, so a
 * subclass must have a public constructor without arguments.
 */
public class TOC implements Serializable {
   /**
    * The default table of contents style.
    */
   public static final TOC DEFAULT = new TOC();

   /**
    * Get the font of the entries of a heading level. The top level (0) is
    * bold.
    */
   public Font getFont(int level) {
      return (level == 0) ?
         new StyleFont("Serif", Font.BOLD, 12) :
         new StyleFont("Serif", Font.PLAIN, 10);
   }

   /**
    * Get the indentation of the entries of a heading level, in inches.
    */
   public double getIndent(int level) {
      return level * 0.25;
   }

   /**
    * Get the line style of the leader between an entry and its page
    * number.
    */
   public int getFillStyle(int level) {
      return StyleConstants.DOT_LINE;
   }
}
