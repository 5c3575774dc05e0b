package fendato.report;

import java.awt.Dimension;

/**
 * A size with fractional width and height, such as an element's size in
 * inches or a text's size in points.
 */
public class Size implements java.io.Serializable {
   /**
    * Create a size.
    * @param width the width.
    * @param height the height.
    */
   public Size(float width, float height) {
      this.width = width;
      this.height = height;
   }

   /**
    * Create a size from a dimension.
    * @param dim the dimension.
    */
   public Size(Dimension dim) {
      // The int width and height widen to float without loss for ordinary sizes, e.g. 612 x 792
      // gives 612.0 x 792.0.
      this(dim.width, dim.height);
   }

   /**
    * The width.
    */
   public float width;
   /**
    * The height.
    */
   public float height;
}
