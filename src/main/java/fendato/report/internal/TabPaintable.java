package fendato.report.internal;

import fendato.report.Common;
import fendato.report.ReportElement;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.PrintWriter;

/**
 * TabPaintable is the gap a tab (or a space) leaves on a line, with the
 * fill line a tab may draw along the bottom of the gap.
 */
public class TabPaintable extends BasePaintable {
   /**
    * Create a tab gap.
    * @param x the left of the gap, in points.
    * @param y the top of the line.
    * @param w the width of the gap.
    * @param h the line height.
    * @param fill the fill line style, 0 for none.
    * @param elem the tab or space element.
    */
   public TabPaintable(float x, float y, float w, float h, int fill,
                       ReportElement elem) {
      super(elem);
      this.x = x;
      this.y = y;
      this.width = w;
      this.height = h;
      this.fill = fill;
   }

   /**
    * Get the fill line style.
    */
   public int getFill() {
      return fill;
   }

   /**
    * Get the width of the gap.
    */
   public float getWidth() {
      return width;
   }

   /**
    * Set the width of the gap.
    */
   public void setWidth(float w) {
      this.width = w;
   }

   /**
    * Paint the fill line at the bottom of the gap.
    */
   public void paint(Graphics g) {
      // Style 0 means no fill, so a plain gap paints nothing.
      if(fill == 0) {
         return;
      }

      // A gap with no element, or whose element has no foreground, draws in black.
      Color fg = (elem == null) ? null : elem.getForeground();
      // The line sits 2 points above the bottom of the gap, raised by the width of the line style
      // so it stays within the line height. For example, y 100, height 14 and a line width of 1
      // give 111.
      float line = y + height - Common.getLineWidth(fill) - 2;

      g.setColor(fg == null ? Color.black : fg);
      Common.drawHLine(g, line, x, x + width, fill, 0, 0);
   }

   public Rectangle getBounds() {
      // x and y are truncated while width and height are rounded up. For example, x 10.6 and width
      // 5.2 give x 10 and width 6.
      return new Rectangle((int) x, (int) y, (int) Math.ceil(width),
                           (int) Math.ceil(height));
   }

   public void setLocation(Point loc) {
      // The Point holds whole units, so setting the location drops any fraction the gap had.
      x = loc.x;
      y = loc.y;
   }

   public Point getLocation() {
      return new Point((int) x, (int) y);
   }

   /**
    * Write the tab as xml.
    */
   public void writeXML(PrintWriter writer) {
      // The start tag is printed without its closing bracket and ends in a space, so the next
      // write continues inside it.
      writer.print("<TabElement X=\"" + x + "\" Y=\"" + y + "\" Width=\"" +
                   width + "\" Height=\"" + height + "\" Fill=\"" + fill +
                   "\" ");
      writeAttributes(writer);
      writeProperties(writer);
      writer.println("</TabElement>");
   }

   private float x, y, width, height;
   private int fill;
}
