package fendato.report.internal;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

/**
 * DimGraphics draws on another graphics in dimmed colors: every color is
 * mixed half way with light gray. It paints disabled form fields.
 */
public class DimGraphics extends ProxyGraphics {
   /**
    * Create a graphics drawing dimmed on a graphics.
    */
   public DimGraphics(Graphics g) {
      // The graphics passed in must be a Graphics2D, otherwise the cast throws.
      super((Graphics2D) g);
      // The undimmed color is kept so that getColor() returns what the caller set, not the dimmed
      // color.
      this.color = g.getColor();
   }

   /**
    * Mix a color half way with light gray.
    */
   static Color dim(Color c) {
      if(c == null) {
         return null;
      }

      Color gray = Color.lightGray;

      // For example, black (0, 0, 0) mixed with light gray (192, 192, 192) gives (96, 96, 96).
      // Alpha is kept.
      return new Color((c.getRed() + gray.getRed()) / 2,
                       (c.getGreen() + gray.getGreen()) / 2,
                       (c.getBlue() + gray.getBlue()) / 2, c.getAlpha());
   }

   public Graphics create() {
      // Graphics created from this one dim their colors too.
      return new DimGraphics(g.create());
   }

   public Color getColor() {
      return color;
   }

   public void setColor(Color a0) {
      color = a0;
      g.setColor(dim(a0));
   }

   public void setPaint(Paint a0) {
      g.setPaint((a0 instanceof Color) ? dim((Color) a0) : a0);
   }

   private Color color;
}
