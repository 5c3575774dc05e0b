package fendato.report.internal;

import fendato.report.PageLayout;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * ShapePaintable paints a shape (line, rectangle or oval) of a page
 * layout or a section band on a page.
 */
public class ShapePaintable extends BasePaintable {
   /**
    * Create the paintable of a shape at its own position.
    */
   public ShapePaintable(PageLayout.Shape shape) {
      // Shapes of a page layout are already at their page position, so they need no offset.
      this(shape, 0, 0);
   }

   /**
    * Create the paintable of a shape moved by an offset, in points (the
    * position of the band the shape is in).
    */
   public ShapePaintable(PageLayout.Shape shape, int dx, int dy) {
      // A shape has no report element of its own.
      super(null);
      this.shape = shape;
      this.dx = dx;
      this.dy = dy;
   }

   /**
    * Get the shape.
    */
   public PageLayout.Shape getShape() {
      return shape;
   }

   /**
    * Paint the shape, moved by the offset at the scale the shape is
    * painted at.
    */
   public void paint(Graphics g) {
      // The offset is in points while the shape paints at its own scale. For example, dx 10 at x
      // scale 2 moves the shape 20 units.
      int tx = (int) Math.round(dx * shape.getXScale());
      int ty = (int) Math.round(dy * shape.getYScale());

      g.translate(tx, ty);

      // The translation is undone even if paint throws, so later paintables are not shifted.
      try {
         shape.paint(g);
      }
      finally {
         g.translate(-tx, -ty);
      }
   }

   /**
    * Get the bounds of the shape on the page, in points.
    */
   public Rectangle getBounds() {
      Rectangle b = shape.getBounds();
      double xs = shape.getXScale();
      double ys = shape.getYScale();
      // The shape bounds are at its scale and are divided back to points before the offset is
      // added. For example, x 100 at scale 2 with dx 5 gives 55.
      return new Rectangle((int) Math.round(b.x / xs) + dx,
                           (int) Math.round(b.y / ys) + dy,
                           (int) Math.round(b.width / xs),
                           (int) Math.round(b.height / ys));
   }

   public void setLocation(Point loc) {
      Rectangle b = shape.getBounds();

      // the bounds of the shape are at its scale, the offset in points
      dx = loc.x - (int) Math.round(b.x / shape.getXScale());
      dy = loc.y - (int) Math.round(b.y / shape.getYScale());
   }

   public Point getLocation() {
      // The location is taken from the bounds, so it already includes the offset.
      Rectangle b = getBounds();
      return new Point(b.x, b.y);
   }

   private PageLayout.Shape shape;
   private int dx, dy;
}
