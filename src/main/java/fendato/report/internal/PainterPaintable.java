package fendato.report.internal;

import fendato.report.Common;
import fendato.report.Hyperlink;
import fendato.report.HyperlinkSupport;
import fendato.report.Painter;
import fendato.report.PainterElement;
import fendato.report.ReportElement;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * PainterPaintable paints a painter (an image, a chart, a text box, a
 * form field ...) of a painter element at a location of a page. A
 * painter taller than a page area is split over several areas; each
 * paintable then shows the part of the painter starting getYOffset()
 * points from its top.
 */
public class PainterPaintable extends BasePaintable {
   /**
    * Create an empty painter paintable, e.g. for parsing.
    */
   public PainterPaintable() {
      super();
   }

   /**
    * Create an empty painter paintable of an element.
    */
   protected PainterPaintable(ReportElement elem) {
      super(elem);

      if(elem instanceof PainterElement) {
         // Only a PainterElement supplies a painter; any other element leaves painter null, and
         // paint then draws nothing.
         painter = ((PainterElement) elem).getPainter();
      }
   }

   /**
    * Create a painter paintable.
    * @param x the left of the paintable on the page, in points.
    * @param y the top of the paintable on the page, in points.
    * @param w the width shown.
    * @param h the height shown.
    * @param psize the whole size of the painter, in points.
    * @param xoff the horizontal offset of the part shown, in the painter.
    * @param yoff the vertical offset of the part shown, in the painter.
    * @param elem the painter element.
    * @param painter the painter.
    * @param page not used (the index of the page, for the subclasses).
    * @param spanw not used (for the subclasses).
    * @param spanh not used (for the subclasses).
    */
   public PainterPaintable(float x, float y, float w, float h,
                           Dimension psize, int xoff, int yoff,
                           ReportElement elem, Painter painter, int page,
                           int spanw, int spanh) {
      super(elem);
      this.x = x;
      this.y = y;
      this.width = w;
      this.height = h;
      this.psize = psize;
      this.xoff = xoff;
      this.yoff = yoff;
      this.painter = painter;

      if(elem instanceof PainterElement) {
         // Elements that are not a PainterElement leave the rotation at 0.
         rotation = ((PainterElement) elem).getRotation();
      }

      // The links are copied once here, so later link changes on the element do not reach this
      // paintable.
      processHyperlink();
   }

   /**
    * Create the paintable of a painter element, by the element's own kind
    * of paintable (PainterElementDef.createPaintable).
    * @see #PainterPaintable(float, float, float, float, Dimension, int,
    * int, ReportElement, Painter, int, int, int)
    */
   public static PainterPaintable create(PainterElement elem, float x,
                                         float y, float w, float h,
                                         Dimension psize, int xoff,
                                         int yoff, int page) {
      Painter painter = elem.getPainter();

      // a text box in a band is bound to each row in turn: the paintable
      // keeps the text of its own row
      if(painter instanceof TextPainter) {
         // Other painters are shared with the element.
         painter = (Painter) ((TextPainter) painter).clone();
      }

      if(elem instanceof PainterElementDef) {
         // Width and height spans are always 0 from here.
         return ((PainterElementDef) elem).createPaintable(
            x, y, w, h, psize, xoff, yoff, elem, painter, page, 0, 0);
      }

      return new PainterPaintable(x, y, w, h, psize, xoff, yoff, elem,
                                  painter, page, 0, 0);
   }

   /**
    * Set the hyperlinks from the element: the element's hyperlink and
    * the hyperlinks of the areas of the painter.
    */
   protected void processHyperlink() {
      if(elem instanceof HyperlinkSupport) {
         Hyperlink link = ((HyperlinkSupport) elem).getHyperlink();

         if(link != null) {
            hyperlink = new Hyperlink.Ref(link);
         }
      }

      if(elem instanceof PainterElementDef) {
         PainterElementDef pdef = (PainterElementDef) elem;
         Enumeration areas = pdef.getHyperlinkAreas();

         // The area shapes are used as they stand, in the element's coordinates.
         while(areas != null && areas.hasMoreElements()) {
            Shape area = (Shape) areas.nextElement();
            Hyperlink link = pdef.getHyperlink(area);

            if(link != null) {
               setHyperlink(area, new Hyperlink.Ref(link));
            }
         }
      }
   }

   /**
    * Set the bound object of the paintable: with the binding of a group
    * header row of a section band, the paintable is the target of the
    * group.
    */
   public void setUserObject(Object obj) {
      super.setUserObject(obj);
      // The level is recomputed each time a user object is set.
      level = getGroupLevel(obj);
   }

   /**
    * Get the group level of the header row the paintable is bound to, -1
    * if none.
    */
   public short getGroupLevel() {
      return level;
   }

   /**
    * Get the painter.
    */
   public Painter getPainter() {
      return painter;
   }

   /**
    * Get the painter of the part shown: the painter itself, or for a
    * painter split over several areas, a painter that paints the part
    * starting at the offsets.
    */
   public Painter preparePainter() {
      // && binds tighter than ||: the painter itself is returned when it is null or when both
      // offsets are 0.
      if(painter == null || xoff == 0 && yoff == 0) {
         return painter;
      }

      // The shown size is truncated to whole points: a height of 100.7 gives 100.
      return new PartPainter(painter, psize, xoff, yoff, (int) width,
                             (int) height);
   }

   /**
    * PartPainter paints a part of a painter.
    */
   static class PartPainter implements Painter {
      PartPainter(Painter painter, Dimension psize, int xoff, int yoff,
                  int w, int h) {
         this.painter = painter;
         this.psize = psize;
         this.xoff = xoff;
         this.yoff = yoff;
         this.w = w;
         this.h = h;
      }

      public Dimension getPreferredSize() {
         // Only the size of the part is reported, not the whole painter.
         return new Dimension(w, h);
      }

      public void paint(Graphics g, int x, int y, int width, int height) {
         java.awt.Shape clip = g.getClip();

         // Clipping hides the rest of the painter, which is painted outside the part.
         g.clipRect(x, y, width, height);

         try {
            // Without psize, the whole painter is taken to end at the part: a height of 300 at
            // yoff 500 gives 800.
            int pw = (psize == null) ? width + xoff : psize.width;
            int ph = (psize == null) ? height + yoff : psize.height;

            // The origin is shifted by the offsets, so with yoff 500, painter row 500 lands on y.
            painter.paint(g, x - xoff, y - yoff, pw, ph);
         }
         finally {
            // The caller's clip is restored even when the painter throws.
            g.setClip(clip);
         }
      }

      public boolean isScalable() {
         return false;
      }

      private Painter painter;
      private Dimension psize;
      private int xoff, yoff, w, h;
   }

   /**
    * Get the vertical offset, in the painter, of the part shown.
    */
   public int getYOffset() {
      return yoff;
   }

   /**
    * Get the rotation of the painter in degrees.
    */
   public int getRotation() {
      return rotation;
   }

   /**
    * Check if the painter is painted as it is: not rotated, not split and
    * at its own size.
    */
   public boolean isIdentityTransform() {
      // && binds tighter than ||: a null psize counts as painting at the painter's own size. The
      // comparison uses the truncated size.
      return rotation == 0 && yoff == 0 && xoff == 0 &&
         (psize == null || psize.width == (int) width &&
          psize.height == (int) height);
   }

   /**
    * Get the background of the element.
    */
   public Color getBackground() {
      return elem == null ? null : elem.getBackground();
   }

   /**
    * Get the foreground of the element.
    */
   public Color getForeground() {
      // Black is used only when there is no element. A null from the element is handled in
      // paintFg.
      return elem == null ? Color.black : elem.getForeground();
   }

   /**
    * Get the hyperlink of the whole painter.
    */
   public Hyperlink.Ref getHyperlink() {
      return hyperlink;
   }

   /**
    * Set the hyperlink of the whole painter.
    */
   public void setHyperlink(Hyperlink.Ref link) {
      this.hyperlink = link;
   }

   /**
    * Set the hyperlink of an area of the painter, in painter
    * coordinates.
    */
   public void setHyperlink(Shape area, Hyperlink.Ref link) {
      if(link == null) {
         areaLinks.remove(area);
         // The areas Vector keeps the order, and areaLinks holds the links; both must change
         // together.
         areas.removeElement(area);
      }
      else {
         // A replaced link keeps its area's place and does not list the area twice.
         if(areaLinks.get(area) == null) {
            areas.addElement(area);
         }

         areaLinks.put(area, link);
      }
   }

   /**
    * Get the hyperlink of an area.
    */
   public Hyperlink.Ref getHyperlink(Shape area) {
      return (Hyperlink.Ref) areaLinks.get(area);
   }

   /**
    * Get the areas with hyperlinks (Shape, in painter coordinates).
    */
   public Enumeration getHyperlinkAreas() {
      return areas.elements();
   }

   /**
    * Get all the hyperlinks.
    */
   public Enumeration getHyperlinks() {
      Vector links = new Vector();

      if(hyperlink != null) {
         links.addElement(hyperlink);
      }

      // The area links follow the Hashtable's order, not the order of getHyperlinkAreas.
      links.addAll(areaLinks.values());
      return links.elements();
   }

   /**
    * Get the bounds on the page.
    */
   public Rectangle getBounds() {
      // The position is truncated and the size rounded up: x 10.6 with width 20.2 gives 10 and 21.
      return new Rectangle((int) x, (int) y, (int) Math.ceil(width),
                           (int) Math.ceil(height));
   }

   /**
    * Set the location on the page.
    */
   public void setLocation(Point loc) {
      // The location is whole points, so any fraction is lost.
      x = loc.x;
      y = loc.y;
   }

   /**
    * Get the location on the page.
    */
   public Point getLocation() {
      return new Point((int) x, (int) y);
   }

   /**
    * Paint the painter: the background, then the painter, clipped to the
    * part shown.
    */
   public void paint(Graphics g) {
      if(painter == null) {
         return;
      }

      java.awt.Shape clip = g.getClip();
      Color oc = g.getColor();

      // The clip matches getBounds.
      g.clipRect((int) x, (int) y, (int) Math.ceil(width),
                 (int) Math.ceil(height));

      try {
         // For a split painter, only the part at the offsets is painted.
         paint(g, preparePainter(), x, y);
      }
      finally {
         // The clip and color are restored even when painting throws.
         g.setClip(clip);
         g.setColor(oc);
      }
   }

   /**
    * Paint the background and the painter at a location.
    */
   protected void paint(Graphics g, Painter painter, float x, float y) {
      Color bg = getBackground();

      // The background is filled first so the painter draws over it; a null background leaves what
      // is underneath.
      if(bg != null) {
         g.setColor(bg);
         Common.fillRect(g, x, y, width, height);
      }

      paintFg(g, painter, x, y);
   }

   /**
    * Paint the painter at a location, rotated by the element rotation.
    */
   protected void paintFg(Graphics g, Painter painter, float x, float y) {
      Color fg = getForeground();

      g.setColor(fg == null ? Color.black : fg);

      if(elem != null && elem.getFont() != null) {
         g.setFont(elem.getFont());
      }

      // Without Graphics2D, a rotated painter is painted unrotated.
      if(rotation != 0 && g instanceof Graphics2D) {
         // A copy of the graphics keeps the translate and rotate away from the caller's graphics;
         // it is disposed in finally.
         Graphics2D g2 = (Graphics2D) g.create();

         try {
            // The rotation turns about the centre of the box.
            g2.translate(x + width / 2, y + height / 2);
            g2.rotate(Math.toRadians(rotation));

            // the painter is painted in the rotated box
            boolean side = (rotation / 90) % 2 != 0;
            // At 90 degrees, a box 100 wide and 50 high has the painter paint 50 x 100, and the
            // turn makes it fill 100 x 50.
            int rw = side ? (int) height : (int) width;
            int rh = side ? (int) width : (int) height;

            painter.paint(g2, -rw / 2, -rh / 2, rw, rh);
         }
         finally {
            g2.dispose();
         }

         return;
      }

      painter.paint(g, (int) x, (int) y, (int) width, (int) height);
   }

   /**
    * Write the hyperlinks as xml.
    */
   protected void writeHyperlink(PrintWriter writer) {
      if(hyperlink != null) {
         hyperlink.writeXML(writer);
      }
   }

   /**
    * Parse the hyperlink from xml.
    */
   protected void parseHyperlink(Element elem)
      throws IOException, XMLException {
      NodeList nodes = Tool.getChildNodesByTagName(elem, "Hyperlink");

      if(nodes != null && nodes.getLength() > 0) {
         hyperlink = new Hyperlink.Ref();
         hyperlink.parseXML((Element) nodes.item(0));
      }
   }

   /**
    * Write the location and size, then the element attributes.
    */
   protected void writeAttributes(PrintWriter writer) {
      // xoff and psize are not written, so a paintable read back is never split on x.
      writer.print("X=\"" + x + "\" Y=\"" + y + "\" Width=\"" + width +
                   "\" Height=\"" + height + "\" YOffset=\"" + yoff +
                   "\" Rotation=\"" + rotation + "\" ");
      super.writeAttributes(writer);
   }

   /**
    * Parse the location and size, then the element attributes.
    */
   protected void parseAttributes(Element tag)
      throws IOException, XMLException {
      String str;

      // A missing attribute keeps the current value. A malformed number throws
      // NumberFormatException.
      if((str = Tool.getAttribute(tag, "X")) != null) {
         x = Float.parseFloat(str);
      }

      if((str = Tool.getAttribute(tag, "Y")) != null) {
         y = Float.parseFloat(str);
      }

      if((str = Tool.getAttribute(tag, "Width")) != null) {
         width = Float.parseFloat(str);
      }

      if((str = Tool.getAttribute(tag, "Height")) != null) {
         height = Float.parseFloat(str);
      }

      if((str = Tool.getAttribute(tag, "YOffset")) != null) {
         yoff = Integer.parseInt(str);
      }

      if((str = Tool.getAttribute(tag, "Rotation")) != null) {
         rotation = Integer.parseInt(str);
      }

      super.parseAttributes(tag);
   }

   /**
    * Write the painter paintable as xml, the painter as an image.
    */
   public void writeXML(PrintWriter writer) {
      int rotation0 = rotation;

      // the image is painted rotated, so it is read back without rotation
      rotation = 0;
      writer.print("<PainterElement ");
      writeAttributes(writer);
      rotation = rotation0;
      writeProperties(writer);
      writeHyperlink(writer);

      // BufferedImage throws for a size of 0, so no image is written without a positive size.
      if(painter != null && width > 0 && height > 0) {
         // transparent where the painter paints nothing
         java.awt.Image img = new java.awt.image.BufferedImage(
            (int) Math.ceil(width), (int) Math.ceil(height),
            java.awt.image.BufferedImage.TYPE_INT_ARGB);
         Graphics g = img.getGraphics();

         // The image is painted at 0,0 and its bounds clip it, so it holds only the part shown,
         // already rotated.
         paint(g, preparePainter(), 0, 0);
         g.dispose();
         writeImage(writer, img);
      }

      writer.println("</PainterElement>");
   }

   /**
    * Parse the painter paintable from xml, the painter from its image.
    */
   public void parseXML(Element tag) throws IOException, XMLException {
      // The paintable is given a new element that holds only the parsed painter.
      this.elem = new PainterElementDef();
      parseAttributes(tag);
      parseHyperlink(tag);

      NodeList nodes = Tool.getChildNodesByTagName(tag, "Image");

      if(nodes != null && nodes.getLength() > 0) {
         painter = new fendato.report.painter.ImagePainter(
            parseImage((Element) nodes.item(0)));
         // the image holds only the part shown, so it starts at offset 0
         yoff = 0;
         ((PainterElementDef) this.elem).setPainter(painter);
      }
   }

   /**
    * The painter.
    */
   protected Painter painter;
   /**
    * The location on the page, in points.
    */
   protected float x, y;
   /**
    * The size shown, in points.
    */
   protected float width, height;
   private Dimension psize;
   private int xoff, yoff;
   private int rotation = 0;
   /**
    * -1 means the paintable is not bound to a group header row.
    */
   private short level = -1;
   private Hyperlink.Ref hyperlink;
   private Vector areas = new Vector();
   private Hashtable areaLinks = new Hashtable();
}
