package fendato.report;

/**
 * A conditional page break moves the printing to the next page when less
 * than a given height is left on the current page.
 */
public interface CondPageBreakElement extends ReportElement {
   /**
    * Get the minimum height left on a page, in inches.
    */
   public double getCondHeight();

   /**
    * Set the minimum height left on a page, in inches.
    */
   public void setCondHeight(double inch);
}
