package fendato.report.internal;

import fendato.report.Common;
import fendato.report.ReportElement;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.PrintWriter;

/**
 * SeparatorPaintable paints the line of a separator element across its
 * print area.
 */
public class SeparatorPaintable extends BasePaintable {
   /**
    * Create a separator line.
    * @param x the left of the line, in points.
    * @param y the top of the line.
    * @param w the length of the line.
    * @param h the line width.
    * @param style the line style (StyleConstants line styles).
    * @param elem the separator element.
    */
   public SeparatorPaintable(float x, float y, float w, float h, int style,
                             ReportElement elem) {
      super(elem);
      this.x = x;
      this.y = y;
      this.width = w;
      this.height = h;
      this.style = style;
   }

   /**
    * Get the line style.
    */
   public int getStyle() {
      return style;
   }

   /**
    * Paint the line in the element foreground.
    */
   public void paint(Graphics g) {
      // Style 0 means no line, so the graphics color is left unchanged.
      if(style == 0) {
         return;
      }

      // A paintable may have no element. Its line is then drawn in black.
      Color fg = (elem == null) ? null : elem.getForeground();

      g.setColor(fg == null ? Color.black : fg);
      // The height is not used for drawing. It only sizes the bounds.
      Common.drawHLine(g, y, x, x + width, style, 0, 0);
   }

   /**
    * Get the bounds of the line.
    */
   public Rectangle getBounds() {
      // The height is at least 1, so a thin line still has bounds with area. For example, a height
      // of 0.4 gives 1.
      return new Rectangle((int) x, (int) y, (int) Math.ceil(width),
                           (int) Math.max(1, Math.ceil(height)));
   }

   public void setLocation(Point loc) {
      // A Point only holds whole numbers, so any fraction of the old position is lost.
      x = loc.x;
      y = loc.y;
   }

   public Point getLocation() {
      return new Point((int) x, (int) y);
   }

   /**
    * Write the separator as xml.
    */
   public void writeXML(PrintWriter writer) {
      writer.print("<SeparatorElement X=\"" + x + "\" Y=\"" + y +
                   "\" Width=\"" + width + "\" Height=\"" + height +
                   "\" Style=\"" + style + "\" ");
      writeAttributes(writer);
      writeProperties(writer);
      writer.println("</SeparatorElement>");
   }

   private float x, y, width, height;
   private int style;
}
