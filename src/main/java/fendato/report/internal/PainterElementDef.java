package fendato.report.internal;

import fendato.report.Hyperlink;
import fendato.report.Painter;
import fendato.report.PainterElement;
import fendato.report.Position;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.Size;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Shape;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A painter element paints its content with a Painter: an image, a chart,
 * a component, a form field. The element is printed in the flow of the
 * report, at its size or at the preferred size of the painter, or at an
 * anchor position with the text wrapped around it.
 */
public class PainterElementDef extends BaseElement implements PainterElement {
   /**
    * Create a painter element that belongs to no report.
    */
   public PainterElementDef() {
   }

   /**
    * Create a painter element printed at the preferred size of the painter.
    * @param report the report.
    * @param painter the painter.
    */
   public PainterElementDef(ReportSheet report, Painter painter) {
      this(report, painter, 0, 0);
   }

   /**
    * Create a painter element of a size.
    * @param report the report.
    * @param painter the painter.
    * @param winch the width in inches, 0 to use the preferred size of the
    * painter.
    * @param hinch the height in inches, 0 to use the preferred size of the
    * painter.
    */
   public PainterElementDef(ReportSheet report, Painter painter,
                            double winch, double hinch) {
      super(report, false);
      this.painter = painter;

      // The size is set only when both values are positive; (2, 0) keeps the preferred size of the
      // painter.
      if(winch > 0 && hinch > 0) {
         size = new Size((float) winch, (float) hinch);
      }
   }

   /**
    * Get the painter.
    */
   public Painter getPainter() {
      return painter;
   }

   /**
    * Set the painter.
    */
   public void setPainter(Painter painter) {
      this.painter = painter;
   }

   /**
    * Get the layout option: 0 to print the element on one page, 1 to split
    * an element taller than the page across pages.
    */
   public int getLayout() {
      return layout;
   }

   /**
    * Set the layout option.
    */
   public void setLayout(int layout) {
      this.layout = layout;
   }

   /**
    * Get the text wrapping of an anchored element: 0 none (the text is
    * printed over the element), 1 on the left side, 2 on the right side,
    * 3 on both sides, 256 above and below.
    */
   public int getWrapping() {
      return wrapping;
   }

   /**
    * Set the text wrapping.
    */
   public void setWrapping(int wrapping) {
      this.wrapping = wrapping;
   }

   /**
    * Get the rotation in degrees.
    */
   public int getRotation() {
      return rotation;
   }

   /**
    * Set the rotation in degrees (0, 90, 180, 270).
    */
   public void setRotation(int rotation) {
      this.rotation = rotation;
   }

   /**
    * Get the anchor position in inches, null for an element in the flow.
    */
   public Position getAnchor() {
      return anchor;
   }

   /**
    * Set the anchor position in inches.
    */
   public void setAnchor(Position anchor) {
      this.anchor = anchor;
   }

   /**
    * Get the size in inches, null to use the preferred size of the painter.
    */
   public Size getSize() {
      return size;
   }

   /**
    * Set the size in inches.
    */
   public void setSize(Size size) {
      this.size = size;
   }

   /**
    * Get the space kept around the element when text wraps around it, in
    * points.
    */
   public Insets getMargin() {
      return margin;
   }

   /**
    * Set the space kept around the element, in points.
    */
   public void setMargin(Insets margin) {
      this.margin = margin;
   }

   /**
    * Get the hyperlink of the element.
    */
   public Hyperlink getHyperlink() {
      return link;
   }

   /**
    * Set the hyperlink of the element.
    */
   public void setHyperlink(Hyperlink link) {
      this.link = link;
   }

   /**
    * Set the hyperlink of an area of the element. A null link removes the
    * area.
    * @param area the area in points, relative to the element.
    * @param link the hyperlink.
    */
   public void setHyperlink(Shape area, Hyperlink link) {
      for(int i = 0; i < areas.size(); i++) {
         // Areas are matched by Shape.equals. Rectangle compares bounds, but shapes without their
         // own equals match only the same instance.
         if(((Object[]) areas.elementAt(i))[0].equals(area)) {
            areas.removeElementAt(i);
            break;
         }
      }

      // A null link only removes the area. A new link for an existing area moves that area to the
      // end of the list.
      if(link != null) {
         areas.addElement(new Object[] {area, link});
      }
   }

   /**
    * Get the hyperlink of an area, null if the area has no link.
    */
   public Hyperlink getHyperlink(Shape area) {
      for(int i = 0; i < areas.size(); i++) {
         Object[] pair = (Object[]) areas.elementAt(i);

         // At most one entry exists per area, because setHyperlink removes the old entry before
         // adding a new one.
         if(pair[0].equals(area)) {
            return (Hyperlink) pair[1];
         }
      }

      return null;
   }

   /**
    * Get the areas (Shape) with a hyperlink.
    */
   public Enumeration getHyperlinkAreas() {
      // The caller gets a snapshot, so later changes to the areas do not affect an enumeration in
      // use.
      Vector vec = new Vector();

      for(int i = 0; i < areas.size(); i++) {
         vec.addElement(((Object[]) areas.elementAt(i))[0]);
      }

      return vec.elements();
   }

   /**
    * Get the size the element is printed at, in points: the size of the
    * element, or the preferred size of the painter. A rotation by 90 or 270
    * degrees swaps the width and the height.
    */
   public Size getPreferredSize() {
      Size psize;

      if(size != null) {
         // Inches to points at 72 per inch: 2 x 1.5 inches gives 144 x 108.
         psize = new Size(size.width * 72, size.height * 72);
      }
      else if(painter != null) {
         Dimension dim = painter.getPreferredSize();
         // The painter's preferred size is taken as points as it stands.
         psize = new Size(dim.width, dim.height);
      }
      else {
         psize = new Size(0, 0);
      }

      // Only exactly 90 and 270 swap the sides: 180 keeps them, and any other angle is sized as if
      // not rotated.
      if(rotation == 90 || rotation == 270) {
         psize = new Size(psize.height, psize.width);
      }

      return psize;
   }

   /**
    * Create the paintable that shows the element, or a part of it, on a
    * page. Elements with a paintable of their own override this.
    * @param x the x position on the page in points.
    * @param y the y position on the page in points.
    * @param w the width shown on the page in points.
    * @param h the height shown on the page in points.
    * @param psize the whole size of the painter in points.
    * @param a the x offset into the painter of the part shown.
    * @param b the y offset into the painter of the part shown.
    * @param elem the element.
    * @param painter the painter.
    * @param c the page index.
    * @param d passed on to the paintable.
    * @param e passed on to the paintable.
    */
   protected PainterPaintable createPaintable(float x, float y, float w, float h,
                                              Dimension psize, int a, int b,
                                              ReportElement elem,
                                              Painter painter,
                                              int c, int d, int e)
   {
      // Subclasses override this to supply their own paintable. The arguments are passed on
      // unchanged.
      return new PainterPaintable(x, y, w, h, psize, a, b, elem, painter,
                                  c, d, e);
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "Painter";
   }

   /**
    * Create a copy of the element. The painter is shared with the copy.
    */
   public Object clone() {
      // The painter, anchor, size and area shapes are shared with the copy; the links, the area
      // list and the margin are copied.
      PainterElementDef elem = (PainterElementDef) super.clone();

      if(link != null) {
         elem.link = (Hyperlink) link.clone();
      }

      // A new Vector is needed, so that adding or removing areas on the copy leaves the original
      // alone.
      elem.areas = new Vector();

      for(int i = 0; i < areas.size(); i++) {
         Object[] pair = (Object[]) areas.elementAt(i);
         elem.areas.addElement(new Object[] {
            pair[0], ((Hyperlink) pair[1]).clone()});
      }

      if(margin != null) {
         elem.margin = (Insets) margin.clone();
      }

      return elem;
   }

   private Painter painter;
   /**
    * The default 1 splits an element taller than the page.
    */
   private int layout = 1;
   private int wrapping = 0;
   private int rotation = 0;
   private Position anchor = null;
   private Size size = null;
   private Insets margin = null;
   private Hyperlink link = null;
   /**
    * Each entry is a two-element array.
    */
   private Vector areas = new Vector(); // {Shape, Hyperlink}
}
