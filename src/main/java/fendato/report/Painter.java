package fendato.report;

import java.awt.Dimension;
import java.awt.Graphics;
import java.io.Serializable;

/**
 * A Painter paints its content into a rectangle. Painter elements, charts
 * and form fields use painters for their content.
 */
public interface Painter extends Serializable {
   /**
    * Return the preferred size of the painter, in pixels (points).
    */
   public Dimension getPreferredSize();

   /**
    * Paint the content at the specified location and size.
    * @param g the graphics context.
    * @param x the x position.
    * @param y the y position.
    * @param w the width of the area.
    * @param h the height of the area.
    */
   public void paint(Graphics g, int x, int y, int w, int h);

   /**
    * Check if the painter can be scaled. A painter that can not be scaled
    * is painted at its preferred size.
    */
   public boolean isScalable();
}
