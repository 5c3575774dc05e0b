package fendato.report.internal;

import fendato.report.HeadingElement;
import fendato.report.ReportSheet;
import fendato.report.TextLens;

/**
 * A heading is a block text with a level. The headings of a report are
 * numbered by their heading lens and listed in the table of contents.
 */
public class HeadingElementDef extends TextElementDef
   implements HeadingElement
{
   /**
    * Create a heading element that belongs to no report.
    */
   public HeadingElementDef() {
   }

   /**
    * Create a heading.
    * @param report the report.
    * @param text the lens supplying the heading text, usually a heading
    * lens that numbers the headings.
    */
   public HeadingElementDef(ReportSheet report, TextLens text) {
      // The text lens usually numbers the headings. Level and number display are set apart from
      // the constructor.
      super(report, text);
      // Only this constructor makes the heading a block; the no-argument constructor leaves block
      // as TextElementDef sets it.
      setBlock(true);
   }

   /**
    * Get the heading level, 0 for the top level.
    */
   public int getLevel() {
      return level;
   }

   /**
    * Set the heading level.
    */
   public void setLevel(int level) {
      // The level is not range checked.
      this.level = level;
   }

   /**
    * Check if the heading number is printed before the heading text.
    */
   public boolean isShowNumber() {
      return showNumber;
   }

   /**
    * Set whether the heading number is printed before the heading text.
    */
   public void setShowNumber(boolean show) {
      this.showNumber = show;
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "Heading";
   }

   /**
    * Headings start at the top level and without their number.
    */
   private int level = 0;
   private boolean showNumber = false;
}
