package fendato.report.internal;

import fendato.report.AreaBreakElement;
import fendato.report.ReportSheet;

/**
 * An area break moves the printing to the next page area, or to the next
 * page after the last area of a page.
 */
public class AreaBreakElementDef extends BaseElement
   implements AreaBreakElement
{
   /**
    * Create an area break that belongs to no report.
    */
   public AreaBreakElementDef() {
   }

   /**
    * Create an area break.
    */
   public AreaBreakElementDef(ReportSheet report) {
      // An area break is a block element, so it stands on a line of its own. It gets the next free
      // ID of its type in the report.
      super(report, true);
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "AreaBreak";
   }
}
