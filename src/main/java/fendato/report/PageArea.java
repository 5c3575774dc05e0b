package fendato.report;

import java.awt.Color;
import java.awt.Insets;
import java.io.Serializable;

/**
 * A page area is a part of a page that the report flows into. The
 * position and size are in inches, relative to the page (or, for a
 * relative area, to the printable area inside the margins). An area may
 * hold elements at fixed positions of its own.
 */
public class PageArea implements Serializable, Cloneable {
   /**
    * Create a page area.
    * @param x the left side, in inches.
    * @param y the top side, in inches.
    * @param width the width, in inches.
    * @param height the height, in inches.
    */
   public PageArea(double x, double y, double width, double height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   /**
    * Get the bounds of the area in points.
    */
   public java.awt.Rectangle getBounds() {
      // Inches to points at 72 an inch, truncated by the cast: x 1.25 gives 90, and a width of
      // 0.51 gives 36 (36.72 cut down).
      return new java.awt.Rectangle((int) (x * 72), (int) (y * 72),
                                    (int) (width * 72), (int) (height * 72));
   }

   /**
    * Check if the area is relative to the printable area inside the page
    * margins.
    */
   public boolean isRelative() {
      return relative;
   }

   /**
    * Set whether the area is relative to the printable area.
    */
   public void setRelative(boolean relative) {
      this.relative = relative;
   }

   /**
    * Check if the report flows into this area. An area that is not a flow
    * area only shows its own elements.
    */
   public boolean isFlow() {
      return flow;
   }

   /**
    * Set whether the report flows into this area.
    */
   public void setFlow(boolean flow) {
      this.flow = flow;
   }

   /**
    * Check if the elements of the area are printed on every page with the
    * layout, or only on the first one.
    */
   public boolean isRepeat() {
      return repeat;
   }

   /**
    * Set whether the elements of the area are printed on every page.
    */
   public void setRepeat(boolean repeat) {
      this.repeat = repeat;
   }

   /**
    * Get the border line style.
    */
   public int getBorder() {
      return border;
   }

   /**
    * Set the border line style.
    */
   public void setBorder(int border) {
      this.border = border;
   }

   /**
    * Get the border color.
    */
   public Color getBorderColor() {
      return borderColor;
   }

   /**
    * Set the border color.
    */
   public void setBorderColor(Color color) {
      this.borderColor = color;
   }

   /**
    * Get the space between the border and the contents, in points.
    */
   public Insets getInsets() {
      return insets;
   }

   /**
    * Set the space between the border and the contents, in points.
    */
   public void setInsets(Insets insets) {
      this.insets = insets;
   }

   /**
    * Get the elements placed in the area, null if none.
    */
   public FixedContainer getElements() {
      return elems;
   }

   /**
    * Set the elements placed in the area.
    */
   public void setElements(FixedContainer elems) {
      this.elems = elems;
   }

   /**
    * Create a copy of the area and its elements.
    */
   public Object clone() {
      try {
         // super.clone copies fields shallowly, so the mutable container and insets would be
         // shared with the copy without the steps below. The border color stays shared.
         PageArea area = (PageArea) super.clone();

         if(elems != null) {
            area.elems = (FixedContainer) elems.clone();
         }

         if(insets != null) {
            area.insets = (Insets) insets.clone();
         }

         return area;
      }
      catch(CloneNotSupportedException ex) {
         // Not thrown while the class implements Cloneable; if it were, the failure is only logged
         // and the caller gets null.
         ReportLog.print(ex, 4);
         return null;
      }
   }

   /**
    * The left side in inches.
    */
   public double x;
   /**
    * The top side in inches.
    */
   public double y;
   /**
    * The width in inches.
    */
   public double width;
   /**
    * The height in inches.
    */
   public double height;

   private boolean relative = false;
   /**
    * A new area takes the flow, repeats its elements on every page, and has no border, insets or
    * elements.
    */
   private boolean flow = true;
   private boolean repeat = true;
   private int border = 0;
   private Color borderColor = Color.black;
   private Insets insets = null;
   private FixedContainer elems = null;
}
