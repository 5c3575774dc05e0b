package fendato.report;

/**
 * A tab element moves the print position to the next tab stop. The space
 * skipped may be filled with a line (the fill style).
 */
public interface TabElement extends ReportElement {
   /**
    * Get the fill style, a line style in StyleConstants.
    */
   public int getFillStyle();

   /**
    * Set the fill style, a line style in StyleConstants.
    */
   public void setFillStyle(int fill);

   /**
    * Get the tab stops in inches.
    */
   public double[] getTabStops();

   /**
    * Set the tab stops in inches.
    */
   public void setTabStops(double[] stops);

   /**
    * Check if this is a right tab. The element following a right tab is
    * right aligned at the next tab stop.
    */
   public boolean isRightTab();

   /**
    * Set the right tab flag.
    */
   public void setRightTab(boolean right);
}
