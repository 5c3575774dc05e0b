package fendato.report.painter;

import fendato.report.Painter;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * BulletPainter paints a bullet, a filled circle, for the items of a
 * list. The bullet is painted in the current color of the graphics.
 */
public class BulletPainter implements Painter {
   /**
    * Create a bullet painter.
    */
   public BulletPainter() {
   }

   /**
    * The bullet and the space around it.
    */
   public Dimension getPreferredSize() {
      // The preferred size is 5 + 2 * 3 = 11 pixels each way, with the bullet in the middle.
      return new Dimension(SIZE + 2 * GAP, SIZE + 2 * GAP);
   }

   /**
    * Paint the bullet centered in the area.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      // The bullet shrinks to fit an area smaller than 5 pixels, but it never grows beyond 5.
      int d = Math.min(SIZE, Math.min(w, h));

      g.fillOval(x + (w - d) / 2, y + (h - d) / 2, d, d);
   }

   /**
    * A bullet keeps its size.
    */
   public boolean isScalable() {
      return false;
   }

   private static final int SIZE = 5;
   private static final int GAP = 3;
}
