package fendato.report;

/**
 * A position with fractional coordinates, such as an element's anchor in
 * inches.
 */
public class Position implements java.io.Serializable {
   /**
    * Create a position.
    * @param x the x coordinate.
    * @param y the y coordinate.
    */
   public Position(float x, float y) {
      // Floats, unlike the doubles of PageArea. No unit is fixed here; an anchor uses inches.
      this.x = x;
      this.y = y;
   }

   /**
    * The x coordinate.
    */
   public float x;
   /**
    * The y coordinate.
    */
   public float y;
}
