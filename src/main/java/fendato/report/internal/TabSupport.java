package fendato.report.internal;

/**
 * TabSupport is implemented by the elements that carry tab stops: the tab
 * element and the text elements.
 */
public interface TabSupport {
   /**
    * Get the fill style, the line style drawn in the space a tab skips.
    */
   public int getFillStyle();

   /**
    * Set the fill style.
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
}
