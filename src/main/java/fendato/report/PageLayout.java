package fendato.report;

import java.awt.Color;
import java.awt.Graphics;
import java.io.Serializable;

/**
 * PageLayout divides a page into page areas. The report flows through the
 * areas in their order; an area may also hold elements of its own at
 * fixed positions. Shapes (lines, rectangles, ovals) are drawn on every
 * page with the layout.
 */
public class PageLayout implements Serializable, Cloneable {
   /**
    * Create a page layout.
    * @param areas the page areas, in the order the report flows through
    * them.
    */
   public PageLayout(PageArea[] areas) {
      // Goes through the setter so a null array becomes empty; clone relies on areas never being
      // null.
      setPageAreas(areas);
   }

   /**
    * Get the page areas.
    */
   public PageArea[] getPageAreas() {
      return areas;
   }

   /**
    * Set the page areas.
    */
   public void setPageAreas(PageArea[] areas) {
      // The caller's array is kept, not copied, so later changes to it show in this layout.
      this.areas = (areas == null) ? new PageArea[0] : areas;
   }

   /**
    * Get the shapes drawn on the page.
    */
   public Shape[] getShapes() {
      return shapes;
   }

   /**
    * Set the shapes drawn on the page.
    */
   public void setShapes(Shape[] shapes) {
      // Same rule as the areas: never null afterwards, and the array is kept as given.
      this.shapes = (shapes == null) ? new Shape[0] : shapes;
   }

   /**
    * Get the page orientation of the layout, null if the layout uses the
    * orientation of the report.
    */
   public Integer getOrientation() {
      return orientation;
   }

   /**
    * Set the page orientation of the layout, null to use the orientation of
    * the report.
    */
   public void setOrientation(Integer orientation) {
      this.orientation = orientation;
   }

   /**
    * Create a copy of the layout, its areas and its shapes.
    */
   public Object clone() {
      try {
         // super.clone shares both arrays; fresh arrays with copied entries keep edits to the copy
         // off this layout.
         PageLayout layout = (PageLayout) super.clone();

         layout.areas = new PageArea[areas.length];

         for(int i = 0; i < areas.length; i++) {
            // Areas must not be null. Unlike the shapes below, a null entry is not skipped and
            // throws here.
            layout.areas[i] = (PageArea) areas[i].clone();
         }

         layout.shapes = new Shape[shapes.length];

         for(int i = 0; i < shapes.length; i++) {
            layout.shapes[i] = (shapes[i] == null) ?
               null : (Shape) shapes[i].clone();
         }

         return layout;
      }
      catch(CloneNotSupportedException ex) {
         // Only logged; the caller gets null.
         ReportLog.print(ex, 4);
         return null;
      }
   }

   /**
    * A shape drawn on a page or in a section band. The coordinates are in
    * points. A shape is painted at a scale, so a page drawn at another
    * resolution draws the shape at the same place.
    */
   public static abstract class Shape implements Serializable, Cloneable {
      /**
       * Get the line color.
       */
      public Color getColor() {
         return color;
      }

      /**
       * Set the line color, null for the default (black).
       */
      public void setColor(Color color) {
         this.color = color;
      }

      /**
       * Get the line style.
       */
      public int getStyle() {
         return style;
      }

      /**
       * Set the line style.
       */
      public void setStyle(int style) {
         this.style = style;
      }

      /**
       * Set the scale the shape is painted at.
       */
      public void setScale(double xscale, double yscale) {
         this.xscale = xscale;
         this.yscale = yscale;
      }

      /**
       * Get the horizontal scale the shape is painted at.
       */
      public double getXScale() {
         return xscale;
      }

      /**
       * Get the vertical scale the shape is painted at.
       */
      public double getYScale() {
         return yscale;
      }

      /**
       * Get the bounds of the shape in points, at the current scale.
       */
      public abstract java.awt.Rectangle getBounds();

      /**
       * Paint the shape.
       */
      public abstract void paint(Graphics g);

      /**
       * Get the color the line is painted in.
       */
      Color getLineColor() {
         // A color set to null paints black, while getColor still returns null.
         return (color == null) ? Color.black : color;
      }

      public Object clone() {
         try {
            // The fields of every shape here are numbers or a Color, so this shallow copy leaves
            // nothing shared that can change.
            return super.clone();
         }
         catch(CloneNotSupportedException ex) {
            return null;
         }
      }

      private Color color = Color.black;
      private int style = StyleConstants.THIN_LINE;
      /**
       * Package access lets the subclasses read the scale directly in getBounds and paint. A scale
       * of 1 draws in points.
       */
      double xscale = 1;
      double yscale = 1;
   }

   /**
    * A line.
    */
   public static class Line extends Shape {
      /**
       * Create a line from (0, 0) to (0, 0).
       */
      public Line() {
      }

      /**
       * Create a line.
       */
      public Line(double x1, double y1, double x2, double y2) {
         this.x1 = x1;
         this.y1 = y1;
         this.x2 = x2;
         this.y2 = y2;
      }

      public double getX1() {
         return x1;
      }

      public void setX1(double x1) {
         this.x1 = x1;
      }

      public double getY1() {
         return y1;
      }

      public void setY1(double y1) {
         this.y1 = y1;
      }

      public double getX2() {
         return x2;
      }

      public void setX2(double x2) {
         this.x2 = x2;
      }

      public double getY2() {
         return y2;
      }

      public void setY2(double y2) {
         this.y2 = y2;
      }

      public java.awt.Rectangle getBounds() {
         // Position is scaled and truncated, and size is rounded up so a fractional line is not
         // cut short. For x1 0.5 and x2 10.2 at scale 2 this gives x 1 and w ceil(19.4) = 20.
         int x = (int) (Math.min(x1, x2) * xscale);
         int y = (int) (Math.min(y1, y2) * yscale);
         int w = (int) Math.ceil(Math.abs(x2 - x1) * xscale);
         int h = (int) Math.ceil(Math.abs(y2 - y1) * yscale);

         // A horizontal or vertical line has no extent on one axis. The minimum of 1 keeps the
         // rectangle from being empty, so it still counts when bounds are tested for overlap.
         return new java.awt.Rectangle(x, y, Math.max(w, 1), Math.max(h, 1));
      }

      public void paint(Graphics g) {
         g.setColor(getLineColor());
         // Drawn from the scaled float coordinates, not from getBounds, so the line keeps its
         // fractional position.
         Common.drawLine(g, (float) (x1 * xscale), (float) (y1 * yscale),
                         (float) (x2 * xscale), (float) (y2 * yscale),
                         getStyle());
      }

      private double x1, y1, x2, y2;
   }

   /**
    * A box shape (rectangle or oval) with a fill color.
    */
   public static abstract class Box extends Shape {
      Box() {
      }

      Box(double x, double y, double width, double height) {
         this.x = x;
         this.y = y;
         this.width = width;
         this.height = height;
      }

      public double getX() {
         return x;
      }

      public void setX(double x) {
         this.x = x;
      }

      public double getY() {
         return y;
      }

      public void setY(double y) {
         this.y = y;
      }

      public double getWidth() {
         return width;
      }

      public void setWidth(double width) {
         this.width = width;
      }

      public double getHeight() {
         return height;
      }

      public void setHeight(double height) {
         this.height = height;
      }

      /**
       * Get the fill color, null if the box is not filled.
       */
      public Color getFillColor() {
         return fill;
      }

      /**
       * Set the fill color, null if the box is not filled.
       */
      public void setFillColor(Color fill) {
         this.fill = fill;
      }

      public java.awt.Rectangle getBounds() {
         // Unlike Line, there is no minimum of 1 here: a box with zero width or height has empty
         // bounds.
         return new java.awt.Rectangle((int) (x * xscale), (int) (y * yscale),
                                       (int) Math.ceil(width * xscale),
                                       (int) Math.ceil(height * yscale));
      }

      private double x, y, width, height;
      private Color fill = null;
   }

   /**
    * A rectangle.
    */
   public static class Rectangle extends Box {
      /**
       * Create an empty rectangle.
       */
      public Rectangle() {
      }

      /**
       * Create a rectangle.
       */
      public Rectangle(double x, double y, double width, double height) {
         super(x, y, width, height);
      }

      public void paint(Graphics g) {
         // Fill and outline use the same scaled bounds, so the border lies on the edge of the
         // filled area.
         java.awt.Rectangle box = getBounds();

         // Fill first and outline after, so the fill does not cover the border.
         if(getFillColor() != null) {
            g.setColor(getFillColor());
            g.fillRect(box.x, box.y, box.width, box.height);
         }

         // Style NONE leaves a filled box without an outline.
         if(getStyle() != StyleConstants.NONE) {
            g.setColor(getLineColor());
            Common.drawRect(g, box.x, box.y, box.width, box.height, getStyle());
         }
      }
   }

   /**
    * An oval.
    */
   public static class Oval extends Box {
      /**
       * Create an empty oval.
       */
      public Oval() {
      }

      /**
       * Create an oval in a box.
       */
      public Oval(double x, double y, double width, double height) {
         super(x, y, width, height);
      }

      public void paint(Graphics g) {
         java.awt.Rectangle box = getBounds();

         if(getFillColor() != null) {
            g.setColor(getFillColor());
            g.fillOval(box.x, box.y, box.width, box.height);
         }

         if(getStyle() != StyleConstants.NONE) {
            g.setColor(getLineColor());
            // The style is not passed on here: any style other than NONE draws one outline with
            // the current stroke of g.
            g.drawOval(box.x, box.y, box.width, box.height);
         }
      }
   }

   private PageArea[] areas;
   /**
    * Starts empty so clone and getShapes work before setShapes is called.
    */
   private Shape[] shapes = new Shape[0];
   private Integer orientation = null;
}
