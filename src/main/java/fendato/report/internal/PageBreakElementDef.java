package fendato.report.internal;

import fendato.report.PageBreakElement;
import fendato.report.ReportSheet;

/**
 * A page break moves the printing to the next page.
 */
public class PageBreakElementDef extends BaseElement
   implements PageBreakElement
{
   /**
    * Create a page break that belongs to no report.
    */
   public PageBreakElementDef() {
   }

   /**
    * Create a page break.
    */
   public PageBreakElementDef(ReportSheet report) {
      // Passes true to the base constructor, as the page layout element does.
      super(report, true);
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "PageBreak";
   }
}
