package fendato.report.lens;

import fendato.report.HeadingFormat;

/**
 * DefaultHeadingLens holds the text of a heading, its level (1 is the
 * top level) and the format its number is shown in.
 */
public class DefaultHeadingLens extends DefaultTextLens {
   /**
    * Create a heading lens.
    * @param text the heading text.
    * @param level the heading level, 1 for the top level.
    */
   public DefaultHeadingLens(String text, int level) {
      // The text, toString included, is handled by DefaultTextLens.
      super(text);
      // The level is kept as given and is not checked to be 1 or more.
      this.level = level;
   }

   /**
    * Get the heading level.
    */
   public int getLevel() {
      return level;
   }

   /**
    * Set the format of the heading number, null for plain numbers.
    */
   public void setFormat(HeadingFormat format) {
      this.format = format;
   }

   /**
    * Get the format of the heading number.
    */
   public HeadingFormat getFormat() {
      return format;
   }

   private int level;
   private HeadingFormat format;
}
