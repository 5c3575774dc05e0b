package fendato.report;

/**
 * A separator draws a horizontal line across the print area.
 */
public interface SeparatorElement extends ReportElement {
   /**
    * Get the line style.
    */
   public int getStyle();

   /**
    * Set the line style.
    */
   public void setStyle(int style);

   /**
    * Get the space after the separator, in points.
    */
   public int getSeparatorAdvance();

   /**
    * Set the space after the separator, in points.
    */
   public void setSeparatorAdvance(int adv);
}
