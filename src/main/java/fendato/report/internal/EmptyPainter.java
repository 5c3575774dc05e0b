package fendato.report.internal;

import fendato.report.Painter;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * EmptyPainter paints nothing. It is the painter of a painter element
 * before a painter is set.
 */
public class EmptyPainter implements Painter {
   /**
    * Create an empty painter.
    */
   public EmptyPainter() {
   }

   /**
    * An empty painter takes no space.
    */
   public Dimension getPreferredSize() {
      // A size of zero means the painter takes no space in the layout.
      return new Dimension(0, 0);
   }

   /**
    * Paint nothing.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
   }

   public boolean isScalable() {
      // With nothing to paint, any scale gives the same result.
      return true;
   }
}
