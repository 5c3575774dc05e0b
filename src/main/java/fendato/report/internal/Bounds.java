package fendato.report.internal;

import java.awt.Rectangle;
import java.io.Serializable;

/**
 * A rectangle with fractional position and size, in points.
 */
public class Bounds implements Serializable, Cloneable {
   /**
    * Create an empty bounds at (0, 0).
    */
   public Bounds() {
   }

   /**
    * Create a bounds.
    */
   public Bounds(float x, float y, float width, float height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   /**
    * Create a bounds of a rectangle.
    */
   public Bounds(Rectangle rect) {
      this(rect.x, rect.y, rect.width, rect.height);
   }

   /**
    * Get the smallest integer rectangle holding the bounds.
    */
   public Rectangle getRectangle() {
      // Floor the left and top and ceil the right and bottom so partial points stay covered, e.g.
      // x 1.5 and width 2.2 give x 1 and width 3 (ceil 3.7 = 4, minus 1).
      int x1 = (int) Math.floor(x);
      int y1 = (int) Math.floor(y);
      int x2 = (int) Math.ceil(x + width);
      int y2 = (int) Math.ceil(y + height);

      return new Rectangle(x1, y1, x2 - x1, y2 - y1);
   }

   /**
    * Get the bounds with the position and size rounded to whole points.
    */
   public Bounds round() {
      // Each value rounds to a whole number and is stored back as a float.
      return new Bounds(Math.round(x), Math.round(y), Math.round(width),
                        Math.round(height));
   }

   public Object clone() {
      // Always builds a plain Bounds of the four values.
      return new Bounds(x, y, width, height);
   }

   public String toString() {
      return "Bounds[" + x + "," + y + "," + width + "," + height + "]";
   }

   /**
    * The left side.
    */
   public float x;
   /**
    * The top side.
    */
   public float y;
   /**
    * The width.
    */
   public float width;
   /**
    * The height.
    */
   public float height;
}
