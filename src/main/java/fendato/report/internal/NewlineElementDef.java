package fendato.report.internal;

import fendato.report.NewlineElement;
import fendato.report.ReportSheet;

/**
 * A newline ends the current line; a count of more than one adds empty
 * lines.
 */
public class NewlineElementDef extends BaseElement implements NewlineElement {
   /**
    * Create a newline that belongs to no report.
    */
   public NewlineElementDef() {
   }

   /**
    * Create a newline.
    * @param report the report.
    * @param count the number of lines.
    * @param linefeed true for a line break that does not start a new
    * paragraph.
    */
   public NewlineElementDef(ReportSheet report, int count, boolean linefeed) {
      // A newline passes false to the base constructor, where page breaks and page layout elements
      // pass true.
      super(report, false);
      this.count = count;
      this.linefeed = linefeed;
   }

   /**
    * Get the number of lines.
    */
   public int getCount() {
      return count;
   }

   /**
    * Set the number of lines.
    */
   public void setCount(int count) {
      this.count = count;
   }

   /**
    * Check if this is a line break.
    */
   public boolean isBreak() {
      // True means a line break inside the paragraph, false the end of a paragraph.
      return linefeed;
   }

   /**
    * Set the line break flag.
    */
   public void setBreak(boolean linefeed) {
      this.linefeed = linefeed;
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "Newline";
   }

   /**
    * Defaults used by the no-argument constructor are one line and a paragraph end.
    */
   private int count = 1;
   private boolean linefeed = false;
}
