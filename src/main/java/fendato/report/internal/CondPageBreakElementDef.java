package fendato.report.internal;

import fendato.report.CondPageBreakElement;
import fendato.report.ReportSheet;

/**
 * A conditional page break starts a new page when less than a minimum
 * height is left on the current page.
 */
public class CondPageBreakElementDef extends BaseElement
   implements CondPageBreakElement
{
   /**
    * Create a conditional page break that belongs to no report.
    */
   public CondPageBreakElementDef() {
   }

   /**
    * Create a conditional page break.
    * @param report the report.
    * @param inch the minimum height left on a page, in inches.
    */
   public CondPageBreakElementDef(ReportSheet report, double inch) {
      super(report, true);
      // Stored in inches as given; no range check is made here.
      this.inch = inch;
   }

   /**
    * Get the minimum height in inches.
    */
   public double getCondHeight() {
      return inch;
   }

   /**
    * Set the minimum height in inches.
    */
   public void setCondHeight(double inch) {
      this.inch = inch;
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "CondPageBreak";
   }

   /**
    * Minimum height left on a page, in inches; 0 when made by the no-argument constructor.
    */
   private double inch;
}
