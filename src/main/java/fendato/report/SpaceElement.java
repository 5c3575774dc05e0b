package fendato.report;

/**
 * A space element moves the print position to the right by a number of
 * spaces.
 */
public interface SpaceElement extends ReportElement {
   /**
    * Get the number of spaces.
    */
   public int getSpace();

   /**
    * Set the number of spaces.
    */
   public void setSpace(int space);
}
