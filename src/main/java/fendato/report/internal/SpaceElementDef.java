package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.SpaceElement;

/**
 * A space element moves the print position to the right by a number of
 * spaces of its font.
 */
public class SpaceElementDef extends BaseElement implements SpaceElement {
   /**
    * Create a space that belongs to no report.
    */
   public SpaceElementDef() {
   }

   /**
    * Create a space.
    * @param report the report.
    * @param space the number of spaces.
    */
   public SpaceElementDef(ReportSheet report, int space) {
      super(report, false);
      // The count is stored as given. Space 0 elements are written by SectionPaintable to place
      // separator lines.
      this.space = space;
   }

   /**
    * Get the number of spaces.
    */
   public int getSpace() {
      return space;
   }

   /**
    * Set the number of spaces.
    */
   public void setSpace(int space) {
      this.space = space;
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "Space";
   }

   /**
    * An element made without a count moves one space.
    */
   private int space = 1;
}
