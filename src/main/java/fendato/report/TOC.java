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
    * The classic style: serif fonts, the top level bold, dotted leaders.
    */
   public static final TOC CLASSIC = new Classic();
   /**
    * The distinctive style: sans serif fonts, the top level large and
    * bold without a leader, the other levels italic with dashed leaders.
    */
   public static final TOC DISTINCTIVE = new Distinctive();
   /**
    * The fancy style: italic serif fonts, deep indents, double line
    * leaders at the top level and dotted ones below.
    */
   public static final TOC FANCY = new Fancy();
   /**
    * The modern style: sans serif fonts, the top level bold, no leaders.
    */
   public static final TOC MODERN = new Modern();
   /**
    * The formal style: serif fonts, the top level bold, solid leaders.
    */
   public static final TOC FORMAL = new Formal();
   /**
    * The simple style: one plain font for all levels, small indents, no
    * leaders.
    */
   public static final TOC SIMPLE = new Simple();

   /**
    * Get the font of the entries of a heading level. The top level (0) is
    * bold.
    */
   public Font getFont(int level) {
      // Level 0 is bold 12 point; every other level is plain 10 point.
      return (level == 0) ?
         new StyleFont("Serif", Font.BOLD, 12) :
         new StyleFont("Serif", Font.PLAIN, 10);
   }

   /**
    * Get the indentation of the entries of a heading level, in inches.
    */
   public double getIndent(int level) {
      // The indent is 0.25 inch per level: level 2 is indented 0.5 inch.
      return level * 0.25;
   }

   /**
    * Get the line style of the leader between an entry and its page
    * number.
    */
   public int getFillStyle(int level) {
      // A dotted leader is used at every level.
      return StyleConstants.DOT_LINE;
   }

   /**
    * The classic table of contents style.
    */
   public static class Classic extends TOC {
      public Font getFont(int level) {
         return new StyleFont("Serif", (level == 0) ? Font.BOLD : Font.PLAIN,
                              (level == 0) ? 12 : 11);
      }

      public double getIndent(int level) {
         // The indent is half an inch per level: level 3 is indented 1.5 inches.
         return level * 0.5;
      }
   }

   /**
    * The distinctive table of contents style.
    */
   public static class Distinctive extends TOC {
      public Font getFont(int level) {
         return (level == 0) ?
            new StyleFont("SansSerif", Font.BOLD, 14) :
            new StyleFont("SansSerif", Font.ITALIC, 10);
      }

      public int getFillStyle(int level) {
         // The top level has no leader; the lower levels have dashed leaders.
         return (level == 0) ? StyleConstants.NONE :
            StyleConstants.DASH_LINE;
      }
   }

   /**
    * The fancy table of contents style.
    */
   public static class Fancy extends TOC {
      public Font getFont(int level) {
         return new StyleFont("Serif", (level == 0) ?
                              Font.BOLD | Font.ITALIC : Font.ITALIC,
                              (level == 0) ? 14 : 11);
      }

      public double getIndent(int level) {
         // The indent is 0.75 inch per level: level 2 is indented 1.5 inches.
         return level * 0.75;
      }

      public int getFillStyle(int level) {
         return (level == 0) ? StyleConstants.DOUBLE_LINE :
            StyleConstants.DOT_LINE;
      }
   }

   /**
    * The modern table of contents style.
    */
   public static class Modern extends TOC {
      public Font getFont(int level) {
         return new StyleFont("SansSerif", (level == 0) ? Font.BOLD :
                              Font.PLAIN, (level == 0) ? 12 : 10);
      }

      public int getFillStyle(int level) {
         // There is no leader at any level.
         return StyleConstants.NONE;
      }
   }

   /**
    * The formal table of contents style.
    */
   public static class Formal extends TOC {
      public Font getFont(int level) {
         return new StyleFont("Serif", (level == 0) ? Font.BOLD : Font.PLAIN,
                              (level == 0) ? 13 : 11);
      }

      public double getIndent(int level) {
         // The indent is 0.375 inch per level: level 2 is indented 0.75 inch.
         return level * 0.375;
      }

      public int getFillStyle(int level) {
         return StyleConstants.THIN_LINE;
      }
   }

   /**
    * The simple table of contents style.
    */
   public static class Simple extends TOC {
      public Font getFont(int level) {
         // Every level gets the same font; the level is ignored.
         return new StyleFont("SansSerif", Font.PLAIN, 10);
      }

      public double getIndent(int level) {
         // The indent is 0.125 inch per level: level 4 is indented half an inch.
         return level * 0.125;
      }

      public int getFillStyle(int level) {
         return StyleConstants.NONE;
      }
   }
}
