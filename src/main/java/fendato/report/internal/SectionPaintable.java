package fendato.report.internal;

import fendato.report.Common;
import fendato.report.ReportElement;
import fendato.report.SectionBand;
import fendato.report.io.TemplateFormatter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * SectionPaintable paints the section bands of a section element printed
 * on a page: the band backgrounds, borders and the separator lines
 * between the band elements. The elements of the bands are printed as
 * their own paintables inside the band bounds.
 */
public class SectionPaintable extends BasePaintable {
   /**
    * Create the paintable of a band.
    * @param x the left of the band, in points.
    * @param y the top of the band.
    * @param w the band width.
    * @param h the band height.
    * @param band the section band.
    * @param elem the section element.
    */
   public SectionPaintable(int x, int y, int w, int h, SectionBand band,
                           ReportElement elem) {
      super(elem);
      this.x = x;
      this.y = y;
      this.width = w;
      addSectionBand(band, h, 0);
   }

   /**
    * Add a band below the bands of the paintable.
    * @param band the band.
    * @param h the band height in points.
    * @param advance the gap above the band.
    */
   public void addSectionBand(SectionBand band, int h, int advance) {
      // A new band starts below the bands added so far plus its gap. For example, with height 40
      // and advance 5, the band's top is y + 45. The float height is cut to an int here.
      int by = (int) (height + advance);

      bands.addElement(band);
      bounds.addElement(new Rectangle(x, y + by, width, h));
      advances.addElement(Integer.valueOf(advance));

      // An underlay band does not grow the height, so the next band starts at the same top and is
      // painted over it. The first band always counts, so height is never 0 after the constructor.
      if(!band.isUnderlay() || bands.size() == 1) {
         height = by + h;
      }
   }

   /**
    * Get the number of bands.
    */
   public int getSectionBandCount() {
      return bands.size();
   }

   private SectionBand band(int k) {
      return (SectionBand) bands.elementAt(k);
   }

   /**
    * Get the bounds of a band on the page.
    */
   public Rectangle getSectionBandBounds(int k) {
      // A copy is returned, because setLocation moves the stored rectangles in place.
      return new Rectangle((Rectangle) bounds.elementAt(k));
   }

   /**
    * Get the height of a band in points.
    */
   public float getHeight(int k) {
      return ((Rectangle) bounds.elementAt(k)).height;
   }

   /**
    * Get the gap above a band in points.
    */
   public float getAdvance(int k) {
      return ((Integer) advances.elementAt(k)).intValue();
   }

   /**
    * Check if a band is painted under the next band.
    */
   public boolean isUnderlay(int k) {
      return band(k).isUnderlay();
   }

   /**
    * Get the background of a band.
    */
   public Color getBackground(int k) {
      return band(k).getBackground();
   }

   public int getTopBorder(int k) {
      return band(k).getTopBorder();
   }

   public int getLeftBorder(int k) {
      return band(k).getLeftBorder();
   }

   public int getBottomBorder(int k) {
      return band(k).getBottomBorder();
   }

   public int getRightBorder(int k) {
      return band(k).getRightBorder();
   }

   public Color getTopBorderColor(int k) {
      return band(k).getTopBorderColor();
   }

   public Color getLeftBorderColor(int k) {
      return band(k).getLeftBorderColor();
   }

   public Color getBottomBorderColor(int k) {
      return band(k).getBottomBorderColor();
   }

   public Color getRightBorderColor(int k) {
      return band(k).getRightBorderColor();
   }

   /**
    * Get the separators of a band (the lines on the right of its
    * elements), sorted by position.
    */
   private Vector getSeparators(int k) {
      SectionBand band = band(k);
      Vector seps = new Vector();

      for(int i = 0; i < band.getElementCount(); i++) {
         SectionBand.Separator sep = band.getSeparator(i);

         if(sep == null) {
            continue;
         }

         int idx = 0;

         // This is an insertion sort. The "<=" puts separators with the same x after earlier ones,
         // so they keep the order of their elements.
         while(idx < seps.size() &&
               ((SectionBand.Separator) seps.elementAt(idx)).getX() <=
               sep.getX())
         {
            idx++;
         }

         seps.insertElementAt(sep, idx);
      }

      return seps;
   }

   /**
    * Get the number of separators of a band.
    */
   public int getSeparatorCount(int k) {
      // Each call builds the sorted list again from the band, so the count and the separators at
      // each index always match the band's current elements.
      return getSeparators(k).size();
   }

   /**
    * Get the position of a separator from the left of the band.
    */
   public int getSeparatorPosition(int k, int i) {
      return ((SectionBand.Separator) getSeparators(k).elementAt(i)).getX();
   }

   /**
    * Get the line style of a separator.
    */
   public int getSeparatorBorder(int k, int i) {
      return ((SectionBand.Separator) getSeparators(k).elementAt(i))
         .getBorder();
   }

   /**
    * Get the color of a separator.
    */
   public Color getSeparatorColor(int k, int i) {
      Color c = ((SectionBand.Separator) getSeparators(k).elementAt(i))
         .getColor();
      // A separator without a color is drawn in black, the same as the band borders.
      return c == null ? Color.black : c;
   }

   /**
    * Paint the band backgrounds, borders and separators.
    */
   public void paint(Graphics g) {
      // The color is restored at the end, so the paintables after this one start with the color
      // they were given.
      Color oc = g.getColor();

      for(int k = 0; k < bands.size(); k++) {
         Rectangle b = getSectionBandBounds(k);
         Color bg = getBackground(k);

         if(bg != null) {
            g.setColor(bg);
            g.fillRect(b.x, b.y, b.width, b.height);
         }

         // Borders come after the background, so the fill never covers them.
         line(g, getTopBorder(k), getTopBorderColor(k), b.x, b.y,
              b.x + b.width, b.y);
         line(g, getBottomBorder(k), getBottomBorderColor(k), b.x,
              b.y + b.height, b.x + b.width, b.y + b.height);
         line(g, getLeftBorder(k), getLeftBorderColor(k), b.x, b.y, b.x,
              b.y + b.height);
         line(g, getRightBorder(k), getRightBorderColor(k), b.x + b.width,
              b.y, b.x + b.width, b.y + b.height);

         // A separator position is an offset from the band's left, not a page x.
         for(int i = 0; i < getSeparatorCount(k); i++) {
            int sx = b.x + getSeparatorPosition(k, i);

            line(g, getSeparatorBorder(k, i), getSeparatorColor(k, i), sx,
                 b.y, sx, b.y + b.height);
         }
      }

      g.setColor(oc);
   }

   private static void line(Graphics g, int style, Color color, int x1,
                            int y1, int x2, int y2) {
      // Style 0 means no line. The color is only changed when something is drawn.
      if(style == 0) {
         return;
      }

      g.setColor(color == null ? Color.black : color);

      // A line is horizontal when both ends share y. Otherwise it is drawn vertically at x1, and
      // x2 is not used.
      if(y1 == y2) {
         Common.drawHLine(g, y1, x1, x2, style, 0, 0);
      }
      else {
         Common.drawVLine(g, x1, y1, y2, style, 0, 0);
      }
   }

   public Rectangle getBounds() {
      // Like the band tops, the height is cut to whole points.
      return new Rectangle(x, y, width, (int) height);
   }

   public void setLocation(Point loc) {
      // The move is a delta, so every band keeps its place relative to the paintable.
      int dx = loc.x - x;
      int dy = loc.y - y;

      x = loc.x;
      y = loc.y;

      for(int k = 0; k < bounds.size(); k++) {
         ((Rectangle) bounds.elementAt(k)).translate(dx, dy);
      }
   }

   public Point getLocation() {
      return new Point(x, y);
   }

   /**
    * Write the section bands as xml, as SectionElementHelper reads them: a
    * section whose content bands have the background, borders, shapes and
    * height (in inches) of the bands printed. A separator line is read on
    * the right of an element, so each line is written on the right of an
    * empty space element.
    */
   public void writeXML(PrintWriter writer) {
      writer.print("<SectionElement X=\"" + x + "\" Y=\"" + y +
                   "\" Width=\"" + width + "\" Height=\"" + height +
                   "\" ");
      writeAttributes(writer);
      writeProperties(writer);
      writer.println("<Section>");
      writer.println("<SectionContent>");

      for(int k = 0; k < bands.size(); k++) {
         Rectangle b = getSectionBandBounds(k);

         // The band height is written in inches, at 72 points per inch. For example, 36 points is
         // written as 0.5.
         writer.print("<SectionBand Height=\"" + (b.height / 72f) +
                      "\" TopBorder=\"" + getTopBorder(k) +
                      "\" LeftBorder=\"" + getLeftBorder(k) +
                      "\" BottomBorder=\"" + getBottomBorder(k) +
                      "\" RightBorder=\"" + getRightBorder(k) + "\"");
         writeColor(writer, "Background", getBackground(k));
         writeColor(writer, "TopColor", getTopBorderColor(k));
         writeColor(writer, "LeftColor", getLeftBorderColor(k));
         writeColor(writer, "BottomColor", getBottomBorderColor(k));
         writeColor(writer, "RightColor", getRightBorderColor(k));
         writer.println(">");

         TemplateFormatter.writeShapes(writer, band(k));

         for(int i = 0; i < getSeparatorCount(k); i++) {
            // A separator with style 0 draws nothing, so it gets no element in the xml.
            if(getSeparatorBorder(k, i) == 0) {
               continue;
            }

            // The line is read on the right of an element. A zero space element whose width is the
            // separator offset puts the line at that offset.
            writer.println("<SpaceElement Space=\"0\"/>");
            // Unlike the band Height above, this Height is in points.
            writer.print("<FieldProperty X=\"0\" Y=\"0\" Width=\"" +
                         getSeparatorPosition(k, i) + "\" Height=\"" +
                         b.height + "\" VLine=\"" +
                         getSeparatorBorder(k, i) + "\"");
            writeColor(writer, "VLineColor", getSeparatorColor(k, i));
            writer.println("/>");
         }

         writer.println("</SectionBand>");
      }

      writer.println("</SectionContent>");
      writer.println("</Section>");
      writer.println("</SectionElement>");
   }

   private int x, y, width;
   /**
    * This is the sum of the band gaps and the heights of the bands that are not underlays, in
    * points.
    */
   private float height = 0;
   /**
    * These three vectors run in parallel and are indexed by band number.
    */
   private transient Vector bands = new Vector(); // SectionBand
   private Vector bounds = new Vector(); // Rectangle
   private Vector advances = new Vector(); // Integer
}
