package fendato.report;

import fendato.report.chart.ChartDescriptor;
import fendato.report.internal.Bounds;
import fendato.report.internal.FontMetrics2;
import fendato.report.internal.MetaImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Paint;
import java.awt.PrintGraphics;
import java.awt.PrintJob;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterGraphics;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Common holds the drawing and formatting helpers shared by the painters,
 * the paintables, the charts and the output generators: text measured
 * and drawn with fractional positions, lines drawn in the report line
 * styles (see StyleConstants), images loaded, waited for and written,
 * formats stored as a type and a pattern, and the chart palette.
 */
public class Common {
   /**
    * The type of a java.text.DecimalFormat, for getFormat.
    */
   public static final String DECIMALFORMAT = "DecimalFormat";
   /**
    * The type of a java.text.SimpleDateFormat, for getFormat.
    */
   private static final String DATEFORMAT = "DateFormat";
   /**
    * The type of a java.text.MessageFormat, for getFormat.
    */
   private static final String MESSAGEFORMAT = "MessageFormat";

   // --------------------------------------------------------------------
   // fonts and text

   /**
    * Get the metrics of a font.
    */
   public static FontMetrics getFontMetrics(Font font) {
      // Two threads missing the same font may both measure it, and the later put replaces the
      // earlier entry.
      FontMetrics fm = (FontMetrics) fmcache.get(font);

      if(fm == null) {
         // fmgraphics is created on first use and used only while holding this lock.
         synchronized(fmcache) {
            if(fmgraphics == null) {
               // A 1x1 image is enough, since only the graphics' font metrics are used.
               fmgraphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB)
                  .createGraphics();
            }

            fm = fmgraphics.getFontMetrics(font);
         }

         fmcache.put(font, fm);
      }

      return fm;
   }

   /**
    * Get the width of a string in a font.
    */
   public static float stringWidth(String str, Font font) {
      return stringWidth(str, font, getFontMetrics(font));
   }

   /**
    * Get the width of a string in a font, with the font's metrics. Metrics
    * that measure in fractions (FontMetrics2) give a fractional width.
    * @param fm the metrics of the font, null to get them from the font.
    */
   public static float stringWidth(String str, Font font, FontMetrics fm) {
      if(str == null || str.length() == 0) {
         return 0;
      }

      if(fm == null) {
         fm = getFontMetrics(font);
      }

      if(fm instanceof FontMetrics2) {
         return ((FontMetrics2) fm).stringWidth2(str);
      }

      return fm.stringWidth(str);
   }

   /**
    * Get the width of a string as a graphics draws it in its font: the PDF
    * and the printer measure in fractions, where the metrics above round
    * each character.
    */
   public static float stringWidth(Graphics g, String str) {
      // g must be a Graphics2D; any other Graphics fails the cast.
      return (float) g.getFont().getStringBounds(str,
         ((Graphics2D) g).getFontRenderContext()).getWidth();
   }

   /**
    * Get the height of a line of text in a font.
    * @param fm the metrics of the font, null to get them from the font.
    */
   public static float getHeight(Font font, FontMetrics fm) {
      if(fm == null) {
         fm = getFontMetrics(font);
      }

      return fm.getHeight();
   }

   /**
    * Get the ascent of a font: the distance from the top of a line to its
    * baseline.
    */
   public static float getAscent(FontMetrics fm) {
      return fm.getAscent();
   }

   /**
    * Draw a string with its baseline at a fractional position. A StyleFont
    * in the graphics draws its underline and strikethrough in their line
    * styles, and ALLCAPS in capitals.
    */
   public static void drawString(Graphics g, String str, float x, float y) {
      if(str == null || str.length() == 0) {
         return;
      }

      Font font = g.getFont();
      // A plain Font's style holds only BOLD and ITALIC, so it is read as 0 here.
      int style = (font instanceof StyleFont) ? font.getStyle() : 0;

      if((style & StyleFont.ALLCAPS) != 0) {
         str = str.toUpperCase();
      }

      ((Graphics2D) g).drawString(str, x, y);

      if((style & (StyleFont.UNDERLINE | StyleFont.STRIKETHROUGH)) != 0) {
         FontMetrics fm = getFontMetrics(font);
         // str is already upper-cased for ALLCAPS, so the line spans the capitals actually drawn.
         float w = stringWidth(str, font, fm);

         if((style & StyleFont.UNDERLINE) != 0) {
            // The underline sits half the descent below the baseline. With descent 4 it is drawn
            // at y + 2.
            drawHLine(g, y + fm.getDescent() / 2f, x, x + w,
                      ((StyleFont) font).getUnderlineStyle(), 0, 0);
         }

         if((style & StyleFont.STRIKETHROUGH) != 0) {
            // The strikethrough sits a third of the ascent above the baseline. With ascent 12 it
            // is drawn at y - 4.
            drawHLine(g, y - fm.getAscent() / 3f, x, x + w,
                      ((StyleFont) font).getStrikelineStyle(), 0, 0);
         }
      }
   }

   /**
    * Draw a string stretched to a width: the space left is shared out
    * between its words. A string without spaces, or as wide as the width,
    * is drawn as it is.
    */
   public static void drawString(Graphics g, String str, float x, float y,
                                 float width) {
      Font font = g.getFont();
      FontMetrics fm = getFontMetrics(font);
      // A limit of -1 keeps the empty strings between two spaces and at the ends, so each space in
      // the text is one gap.
      String[] words = str.split(" ", -1);
      float extra = width - stringWidth(str, font, fm);

      if(words.length < 2 || extra <= 0) {
         drawString(g, str, x, y);
         return;
      }

      // Each gap is a normal space plus an equal share of the extra. For example, a text 80 wide
      // of 3 words in width 100 has extra 20, so each of its 2 gaps gets a space plus 10.
      float gap = stringWidth(" ", font, fm) + extra / (words.length - 1);

      for(int i = 0; i < words.length; i++) {
         drawString(g, words[i], x, y);
         // Spaces are not drawn, so an underline breaks between words.
         x += stringWidth(words[i], font, fm) + gap;
      }
   }

   /**
    * Break a text into lines and place them in an area. Lines end at each
    * '\n', and with wrap also where the next word (or, for a word wider
    * than the area, the next character) would not fit the width.
    * @param bounds the area of the text.
    * @param align the alignment in the area, H_LEFT, H_CENTER or H_RIGHT
    * or-ed with V_TOP, V_CENTER or V_BOTTOM.
    * @param wrap true to wrap lines wider than the area.
    * @param font the font of the text.
    * @param textBounds set to the area all the lines take.
    * @param lineBounds a Bounds is added for each line: its place in the
    * area.
    * @param spacing the space between two lines.
    * @param fm the metrics of the font.
    * @return an int[] {start, end} for each line: its part of the text.
    */
   public static Vector processText(String text, Bounds bounds, int align,
                                    boolean wrap, Font font, Bounds textBounds,
                                    Vector lineBounds, int spacing,
                                    FontMetrics fm) {
      Vector lines = new Vector();
      int len = text.length();

      // The loop step skips the '\n' at pend: start = pend below, then start++ moves past it.
      for(int start = 0; ; start++) {
         int pend = text.indexOf('\n', start);

         // The last paragraph runs to the end of the text. A text ending in '\n' therefore gets a
         // final empty line, and an empty text gets one empty line {0, 0}.
         pend = (pend < 0) ? len : pend;

         // the lines of one paragraph
         do {
            int end = pend;

            if(wrap && stringWidth(text.substring(start, pend), font, fm) >
               bounds.width)
            {
               // as many characters as fit, at least one
               for(end = start + 1; end < pend; end++) {
                  if(stringWidth(text.substring(start, end + 1), font, fm) >
                     bounds.width)
                  {
                     break;
                  }
               }

               // break at the last space, unless a word is wider than the area
               int space = text.lastIndexOf(' ', end);

               // end < pend holds only when the line was cut. A space at start would give an empty
               // line and no progress, so the word is cut by character instead.
               if(end < pend && space > start) {
                  end = space;
               }
            }

            lines.addElement(new int[] {start, end});

            // Spaces after a break belong to neither line, so a wrapped line never starts with
            // blanks.
            for(start = end; start < pend && text.charAt(start) == ' ';
                start++) {
            }
         }
         while(start < pend);

         if(pend == len) {
            break;
         }

         start = pend;
      }

      float lh = getHeight(font, fm);
      float height = lines.size() * lh + (lines.size() - 1) * spacing;
      float y = bounds.y;
      float minx = bounds.x + bounds.width;
      float maxx = bounds.x;

      // V_CENTER wins when both bits are set. A text taller than the area gets a negative offset
      // and starts above its top.
      if((align & StyleConstants.V_CENTER) != 0) {
         y += (bounds.height - height) / 2;
      }
      else if((align & StyleConstants.V_BOTTOM) != 0) {
         y += bounds.height - height;
      }

      textBounds.y = y;
      textBounds.height = height;

      for(int i = 0; i < lines.size(); i++, y += lh + spacing) {
         int[] line = (int[]) lines.elementAt(i);
         float w = stringWidth(text.substring(line[0], line[1]), font, fm);
         float x = bounds.x;

         // H_CENTER wins over H_RIGHT, the same order paintText uses.
         if((align & StyleConstants.H_CENTER) != 0) {
            x += (bounds.width - w) / 2;
         }
         else if((align & StyleConstants.H_RIGHT) != 0) {
            x += bounds.width - w;
         }

         lineBounds.addElement(new Bounds(x, y, w, lh));
         minx = Math.min(minx, x);
         maxx = Math.max(maxx, x + w);
      }

      textBounds.x = minx;
      textBounds.width = Math.max(maxx - minx, 0);

      return lines;
   }

   /**
    * Paint a text in an area, in the font of the graphics. Lines that do
    * not fit the area are clipped.
    * @see #processText
    * @param justify true to stretch every line but the last of each
    * paragraph to the width of the area.
    */
   public static void paintText(Graphics g, String text, Bounds bounds,
                                int align, boolean wrap, boolean justify,
                                int spacing) {
      paintText(g, text, bounds, align, wrap, justify, spacing, 0);
   }

   /**
    * Paint a text in an area, in the font of the graphics. Lines that do
    * not fit the area are clipped.
    * @see #processText
    * @param justify true to stretch every line but the last of each
    * paragraph to the width of the area.
    * @param dec with the decimal alignment bit (0x80) in align, the number
    * of decimal places: the lines are placed so their decimal points line
    * up, dec digits from the right side.
    */
   public static void paintText(Graphics g, String text, Bounds bounds,
                                int align, boolean wrap, boolean justify,
                                int spacing, int dec) {
      Font font = g.getFont();
      FontMetrics fm = getFontMetrics(font);
      Vector lineBounds = new Vector();
      Vector lines = processText(text, bounds, align, wrap, font, new Bounds(),
                                 lineBounds, spacing, fm);
      Graphics2D g2 = (Graphics2D) g.create();
      String decimals = ".";

      for(int i = 0; i < dec; i++) {
         decimals += "8";
      }

      // added is the width of "." and dec '8' digits, kept to the right of every decimal point.
      // With dec 2 it is the width of ".88". With dec 0 nothing is kept.
      float added = (dec > 0) ? stringWidth(decimals, font, fm) : 0;

      // The clip is set on the copy g2, so the caller's graphics keeps its own clip.
      g2.clip(new Rectangle2D.Float(bounds.x, bounds.y, bounds.width,
                                    bounds.height));

      for(int i = 0; i < lines.size(); i++) {
         int[] range = (int[]) lines.elementAt(i);
         String line = text.substring(range[0], range[1]);
         Bounds lb = (Bounds) lineBounds.elementAt(i);
         // Lines are placed by their top, and drawString takes the baseline, so the ascent is
         // added.
         float y = lb.y + getAscent(fm);

         // Decimal alignment is tested first, so it overrides both justify and the horizontal
         // alignment bits.
         if((align & 0x80) != 0) {
            // The text before the last '.' ends at the same x on every line. A line without '.' is
            // measured whole, so its end lines up with the points.
            int idx = line.lastIndexOf('.');
            float w = stringWidth((idx < 0) ? line : line.substring(0, idx),
                                  font, fm);

            // A fraction with more than dec digits runs past the right edge and is clipped.
            drawString(g2, line, bounds.x + bounds.width - added - w, y);
         }
         else if(justify && range[1] < text.length() &&
                 text.charAt(range[1]) != '\n')
         {
            // Reached only when the character after the line is neither the end of the text nor
            // '\n', that is, for a line ended by wrapping. Without wrap, no line is stretched.
            drawString(g2, line, bounds.x, y, bounds.width);
         }
         else if((align & (StyleConstants.H_CENTER | StyleConstants.H_RIGHT))
                 != 0)
         {
            // placed by the width it is drawn in, so its end is not clipped
            float w = bounds.width - stringWidth(g2, line);

            drawString(g2, line, bounds.x +
               ((align & StyleConstants.H_CENTER) != 0 ? w / 2 : w), y);
         }
         else {
            drawString(g2, line, lb.x, y);
         }
      }

      g2.dispose();
   }

   /**
    * Round a width or position to the nearest whole number.
    */
   public static int round(double val) {
      // Math.round rounds halves up: 2.5 gives 3 and -2.5 gives -2.
      return (int) Math.round(val);
   }

   // --------------------------------------------------------------------
   // lines and shapes

   /**
    * Get the width of a line style in points: the lowest four bits of the
    * style, or for a line thinner than a point (ULTRA_THIN_LINE,
    * THIN_THIN_LINE) sixteenths of a point in bits 16-19.
    */
   public static float getLineWidth(int style) {
      // A nonzero fraction wins over the low bits. 0x20000 in bits 16-19 gives 2/16 = 0.125 point.
      // With those bits clear, low bits of 3 give 3 points.
      int fraction = (style & 0xF0000) >> 16;

      return (fraction != 0) ? fraction / 16f : (style & 0xF);
   }

   /**
    * Get the amount to add to a line position so lines fall on the same
    * pixels on a printer as on the screen: a printer draws a line centered
    * on its position, the screen below it, so half a point on a printer and
    * nothing elsewhere.
    */
   public static float getLineAdjustment(Graphics g) {
      return (g instanceof PrintGraphics || g instanceof PrinterGraphics) ?
         0.5f : 0f;
   }

   /**
    * Draw a horizontal line in a line style. The line covers y to y plus
    * its width.
    * @param lstyle the style of the line crossing at x1; the line starts
    * after it.
    * @param rstyle the style of the line crossing at x2; the line ends
    * before it.
    */
   public static void drawHLine(Graphics g, float y, float x1, float x2,
                                int style, int lstyle, int rstyle) {
      // After the swap the crossing widths are always trimmed inward, x1 on the left and x2 on the
      // right.
      if(x2 < x1) {
         float t = x1;
         x1 = x2;
         x2 = t;
      }

      // Style 0 means no crossing line, so nothing is trimmed. A 2-point line crossing at x1 = 10
      // makes the line start at 12.
      x1 += (lstyle == 0) ? 0 : getLineWidth(lstyle);
      x2 -= (rstyle == 0) ? 0 : getLineWidth(rstyle);
      drawStrip(g, x1, y, x2, y, style, false);
   }

   /**
    * Draw a vertical line in a line style. The line covers x to x plus its
    * width.
    * @param tstyle the style of the line crossing at y1; the line starts
    * below it.
    * @param bstyle the style of the line crossing at y2; the line ends
    * above it.
    */
   public static void drawVLine(Graphics g, float x, float y1, float y2,
                                int style, int tstyle, int bstyle) {
      if(y2 < y1) {
         float t = y1;
         y1 = y2;
         y2 = t;
      }

      y1 += (tstyle == 0) ? 0 : getLineWidth(tstyle);
      y2 -= (bstyle == 0) ? 0 : getLineWidth(bstyle);
      drawStrip(g, x, y1, x, y2, style, true);
   }

   /**
    * Draw a line between two points in a line style, centered on them.
    */
   public static void drawLine(Graphics g, float x1, float y1, float x2,
                               float y2, int style) {
      if(style == 0) {
         return;
      }

      // The stroke is changed on a copy, so the caller's stroke is left as it was.
      Graphics2D g2 = (Graphics2D) g.create();

      // a double line is two thin lines at the two edges of its width
      if((style & 0x2000) != 0) {
         // (dx, dy) is the normal to the line, scaled by off. Example: a 3-point double line from
         // (0,0) to (10,0) has off 1, so its 1-point lines lie at y -1 and 1 and cover -1.5 to
         // 1.5.
         double len = Math.hypot(x2 - x1, y2 - y1);
         float off = (getLineWidth(style) - 1) / 2;
         float dx = (float) ((y1 - y2) / len * off);
         float dy = (float) ((x2 - x1) / len * off);

         g2.setStroke(new BasicStroke(1));
         g2.draw(new Line2D.Float(x1 + dx, y1 + dy, x2 + dx, y2 + dy));
         g2.draw(new Line2D.Float(x1 - dx, y1 - dy, x2 - dx, y2 - dy));
      }
      else {
         g2.setStroke(getStroke(style));
         g2.draw(new Line2D.Float(x1, y1, x2, y2));
      }

      g2.dispose();
   }

   /**
    * Draw lines joining the first n points in a line style.
    */
   public static void drawPolyline(Graphics g, float[] x, float[] y, int n,
                                   int style) {
      if(style == 0 || n < 2) {
         return;
      }

      GeneralPath path = new GeneralPath();

      path.moveTo(x[0], y[0]);

      for(int i = 1; i < n; i++) {
         path.lineTo(x[i], y[i]);
      }

      Graphics2D g2 = (Graphics2D) g.create();

      g2.setStroke(getStroke(style));
      g2.draw(path);
      g2.dispose();
   }

   /**
    * Draw an arc of an ellipse in a line style.
    * @param start the start angle in degrees.
    * @param extent the angle the arc spans, in degrees.
    */
   public static void drawArc(Graphics g, float x, float y, float w, float h,
                              float start, float extent, int style) {
      if(style == 0) {
         return;
      }

      Graphics2D g2 = (Graphics2D) g.create();

      g2.setStroke(getStroke(style));
      g2.draw(new Arc2D.Float(x, y, w, h, start, extent, Arc2D.OPEN));
      g2.dispose();
   }

   /**
    * Draw a rectangle in a line style, the line centered on its edges.
    */
   public static void drawRect(Graphics g, float x, float y, float w, float h,
                               int style) {
      drawRect(g, x, y, w, h, style, style, style, style);
   }

   /**
    * Draw a rectangle with a line style for each side, the lines centered
    * on its edges.
    */
   public static void drawRect(Graphics g, float x, float y, float w, float h,
                               int top, int left, int bottom, int right) {
      // Each side moves out by half its width, because drawHLine and drawVLine draw from the
      // position inward by the full width. A 2-point top at y = 10 covers y 9 to 11.
      float tw = getLineWidth(top) / 2;
      float lw = getLineWidth(left) / 2;
      float bw = getLineWidth(bottom) / 2;
      float rw = getLineWidth(right) / 2;

      // The top and bottom span the full outer width. The sides run between them, so the corners
      // are drawn once.
      drawHLine(g, y - tw, x - lw, x + w + rw, top, 0, 0);
      drawHLine(g, y + h - bw, x - lw, x + w + rw, bottom, 0, 0);
      drawVLine(g, x - lw, y + tw, y + h - bw, left, 0, 0);
      drawVLine(g, x + w - rw, y + tw, y + h - bw, right, 0, 0);
   }

   /**
    * Fill a rectangle at a fractional position.
    */
   public static void fillRect(Graphics g, float x, float y, float w,
                               float h) {
      ((Graphics2D) g).fill(new Rectangle2D.Float(x, y, w, h));
   }

   /**
    * Fill a shape with a color or another paint (a chart pattern). The
    * graphics keeps its own color and paint.
    * @param paint a Color or Paint; nothing is filled for anything else.
    */
   public static void fill(Graphics g, Shape shape, Object paint) {
      // Color is a Paint. A null or any other value leaves the shape unfilled.
      if(!(paint instanceof Paint)) {
         return;
      }

      Graphics2D g2 = (Graphics2D) g.create();

      g2.setPaint((Paint) paint);
      g2.fill(shape);
      g2.dispose();
   }

   /**
    * Draw a chart point symbol, centered on x, y, in the graphics color.
    * @param size the width and height of the symbol.
    * @param style 900 circle, 901 triangle, 902 square, 903 cross (+),
    * 904 star, 905 diamond, 906 x, 907 filled circle, 908 filled triangle,
    * 909 filled square, 910 filled diamond. Other styles draw nothing.
    */
   public static void drawPoint(Graphics g, float x, float y, int size,
                                int style) {
      float r = size / 2f;
      Graphics2D g2 = (Graphics2D) g.create();
      Shape shape = null;

      switch(style) {
      case 900:
      case 907:
         shape = new java.awt.geom.Ellipse2D.Float(x - r, y - r, size, size);
         break;
      case 901:
      case 908:
         shape = polygon(new float[] {x, x + r, x - r},
                         new float[] {y - r, y + r, y + r});
         break;
      case 902:
      case 909:
         shape = new Rectangle2D.Float(x - r, y - r, size, size);
         break;
      case 905:
      case 910:
         shape = polygon(new float[] {x, x + r, x, x - r},
                         new float[] {y - r, y, y + r, y});
         break;
      case 903:
      case 904:
         g2.draw(new Line2D.Float(x - r, y, x + r, y));
         g2.draw(new Line2D.Float(x, y - r, x, y + r));

         if(style == 903) {
            break;
         }
         // the star is a cross and an x
      case 906:
         g2.draw(new Line2D.Float(x - r, y - r, x + r, y + r));
         g2.draw(new Line2D.Float(x - r, y + r, x + r, y - r));
         break;
      }

      if(shape != null) {
         // Styles 907-910 are the filled forms of the same shapes, filled and then outlined.
         // Styles above 910 have no shape and draw nothing.
         if(style >= 907) {
            g2.fill(shape);
         }

         g2.draw(shape);
      }

      g2.dispose();
   }

   /**
    * Rotate a graphics around its origin.
    * @param angle the angle in radians.
    */
   public static void rotate(Graphics g, double angle) {
      ((Graphics2D) g).rotate(angle);
   }

   /**
    * Make the stroke of a line style: its width, dashes, and for chart
    * lines the cap (bits 20-23) and join (bits 24-27) of
    * java.awt.BasicStroke.
    */
   private static BasicStroke getStroke(int style) {
      float w = getLineWidth(style);
      // The dash length is used for both dash and gap: 3 gives 3 on and 3 off. Cap and join are
      // raw BasicStroke constants, so 0 gives CAP_BUTT and JOIN_MITER. A value above 2 makes
      // BasicStroke throw IllegalArgumentException.
      int dash = (style & 0xF0) >> 4;
      int cap = (style & 0xF00000) >> 20;
      int join = (style & 0xF000000) >> 24;

      return (dash == 0) ? new BasicStroke(w, cap, join) :
         new BasicStroke(w, cap, join, 10f, new float[] {dash, dash}, 0f);
   }

   /**
    * Draw a line that covers the points and its width to the right (a
    * vertical line) or below (a horizontal line).
    */
   private static void drawStrip(Graphics g, float x1, float y1, float x2,
                                 float y2, int style, boolean vertical) {
      if(style == 0) {
         return;
      }

      // A double style (0x2000) makes two 1-point lines at the two edges of the width; any other
      // style makes one stroke filling it. A 3-point double line gets strokes at offsets 0.5 and
      // 2.5.
      float w = getLineWidth(style);
      // the lines making the style: offset from the top/left and width
      float[][] lines = ((style & 0x2000) != 0) ?
         new float[][] {{0, 1}, {w - 1, 1}} : new float[][] {{0, w}};
      Color color = g.getColor();
      Graphics2D g2 = (Graphics2D) g.create();
      int dash = (style & 0xF0) >> 4;

      for(int i = 0; i < lines.length; i++) {
         // A stroke is centered on its path, so adding half its width makes it cover off to off +
         // width, right of or below the position.
         float off = lines[i][0] + lines[i][1] / 2;

         // raised: light above/left and dark below/right; lowered: the reverse
         if((style & 0xC000) != 0 && color != null) {
            boolean light = ((style & 0x4000) != 0) == (i == 0);

            g2.setColor(light ? color.brighter() : color.darker());
         }

         g2.setStroke((dash == 0) ? new BasicStroke(lines[i][1]) :
                      new BasicStroke(lines[i][1], BasicStroke.CAP_BUTT,
                                      BasicStroke.JOIN_MITER, 10f,
                                      new float[] {dash, dash}, 0f));

         if(vertical) {
            g2.draw(new Line2D.Float(x1 + off, y1, x2 + off, y2));
         }
         else {
            g2.draw(new Line2D.Float(x1, y1 + off, x2, y2 + off));
         }
      }

      g2.dispose();
   }

   /**
    * Closed path through the corners. xs and ys have the same length, at least one point.
    */
   private static GeneralPath polygon(float[] xs, float[] ys) {
      GeneralPath path = new GeneralPath();

      path.moveTo(xs[0], ys[0]);

      for(int i = 1; i < xs.length; i++) {
         path.lineTo(xs[i], ys[i]);
      }

      path.closePath();
      return path;
   }

   // --------------------------------------------------------------------
   // chart palette

   /**
    * Get the color of a chart dataset. The palette repeats after its
    * twelve colors.
    */
   public static Color getColor(int idx) {
      // idx must not be negative: a negative remainder is no array index. Index 13 gives the
      // second color.
      return COLORS[idx % COLORS.length];
   }

   /**
    * Get the black and white pattern of a chart dataset, for charts printed
    * without colors. The patterns repeat after their twelve.
    */
   public static Paint getPaint(int idx) {
      idx = idx % COLORS.length;

      // Each pattern is built once, on first use, under the array's lock.
      synchronized(patterns) {
         if(patterns[idx] == null) {
            BufferedImage img = new BufferedImage(8, 8,
                                                  BufferedImage.TYPE_INT_RGB);
            // 12 patterns from 4 line directions in 3 densities
            int gap = 2 + idx / 4;
            int dir = idx % 4;

            for(int x = 0; x < 8; x++) {
               for(int y = 0; y < 8; y++) {
                  // Adding 8 keeps x - y + 8 in 1..15, so % never sees a negative value.
                  int v = (dir == 0) ? y : ((dir == 1) ? x :
                     ((dir == 2) ? x + y : x - y + 8));

                  img.setRGB(x, y, (v % gap == 0) ? 0 : 0xFFFFFF);
               }
            }

            patterns[idx] = new TexturePaint(img, new Rectangle2D.Float(0, 0,
               8, 8));
         }

         return patterns[idx];
      }
   }

   /**
    * Check if each value of a chart, not each dataset, is an item of its
    * own, with its own color and legend item: a pie chart, or a bar,
    * bubble or pareto chart of a single series (a bubble series is two
    * datasets) whose bars are treated as one dataset.
    */
   public static boolean isFlatDatasetChart(ChartLens lens,
                                            ChartDescriptor desc) {
      // When getChartStyle(0) is 0, getChartStyle() decides.
      int style = (desc.getChartStyle(0) == 0) ? desc.getChartStyle() :
         desc.getChartStyle(0);

      if(style == StyleConstants.CHART_PIE ||
         style == StyleConstants.CHART_PIE3D)
      {
         return true;
      }

      // Bubble datasets come in pairs. 2 datasets are one series, and 3 also give 1.
      int series = (style == StyleConstants.CHART_BUBBLE) ?
         lens.getDatasetCount() / 2 : lens.getDatasetCount();

      // CHART_BAR to CHART_BAR3D3D is tested as a range, so the bar styles' constants must stay
      // consecutive.
      return series == 1 && desc.getPlotDescriptor().isBarAsOneDataset() &&
         (style >= StyleConstants.CHART_BAR &&
          style <= StyleConstants.CHART_BAR3D3D ||
          style == StyleConstants.CHART_BUBBLE ||
          style == StyleConstants.CHART_PARETO);
   }

   // --------------------------------------------------------------------
   // images

   /**
    * Load an image resource.
    * @param obj the object whose class finds the resource, null for this
    * class.
    * @param name the resource path.
    * @return the image, null if it can't be found or read.
    */
   public static Image getImage(Object obj, String name) {
      // A name not starting with '/' is relative to the package of that class.
      Class cls = (obj == null) ? Common.class : obj.getClass();

      return getImage(cls.getResourceAsStream(name));
   }

   /**
    * Read an image (GIF, PNG, JPEG, BMP) from a stream, which is closed.
    * @return the image, null if it can't be read.
    */
   public static Image getImage(InputStream in) {
      if(in == null) {
         return null;
      }

      try {
         // ImageIO.read returns null for a format it has no reader for, and that null is passed
         // on.
         return ImageIO.read(in);
      }
      catch(IOException ex) {
         ReportLog.print(ex, ReportLog.WARNING);
         return null;
      }
      finally {
         try {
            in.close();
         }
         catch(IOException ex) {
         }
      }
   }

   /**
    * Wait until an image is loaded, so its size is known.
    */
   public static void waitForImage(Image img) {
      if(img instanceof MetaImage) {
         img = ((MetaImage) img).getImage();
      }

      // A BufferedImage is already complete; only toolkit images load in the background.
      if(img == null || img instanceof BufferedImage) {
         return;
      }

      MediaTracker tracker = new MediaTracker(tracked);

      tracker.addImage(img, 0);

      try {
         // An interrupt ends the wait early, and the image may be incomplete.
         tracker.waitForID(0);
      }
      catch(InterruptedException ex) {
      }
   }

   /**
    * Create an image to paint in.
    */
   public static Image createImage(int w, int h) {
      // BufferedImage rejects a zero or negative size, so each side is at least 1.
      return new BufferedImage(Math.max(w, 1), Math.max(h, 1),
                               BufferedImage.TYPE_INT_RGB);
   }

   /**
    * Write an image in the type of the image.type property (png by
    * default).
    */
   public static void writeImage(Image img, OutputStream out)
      throws IOException
   {
      writeImage(img, out, ReportEnv.getProperty("image.type", "png"));
   }

   /**
    * Write an image.
    * @param type "jpeg" (or "jpg") for a JPEG image, anything else for PNG.
    */
   public static void writeImage(Image img, OutputStream out, String type)
      throws IOException
   {
      // Case is ignored. Any other type, null included, writes PNG with its transparency kept.
      if("jpeg".equalsIgnoreCase(type) || "jpg".equalsIgnoreCase(type)) {
         // JPEG has no alpha channel, so the image is put on white in RGB.
         ImageIO.write(toBufferedImage(img, false), "jpeg", out);
      }
      else {
         writePNG(img, out, true);
      }
   }

   /**
    * Write an image as PNG.
    * @param alpha true to keep the transparency of the image, false to put
    * it on white.
    */
   public static void writePNG(Image img, OutputStream out, boolean alpha)
      throws IOException
   {
      ImageIO.write(toBufferedImage(img, alpha), "png", out);
   }

   /**
    * Makes an ARGB (alpha) or RGB BufferedImage for ImageIO. An image already of that type is
    * returned as is, so the result may be the caller's own image.
    */
   private static BufferedImage toBufferedImage(Image img, boolean alpha) {
      if(img instanceof MetaImage) {
         img = ((MetaImage) img).getImage();
      }

      int type = alpha ? BufferedImage.TYPE_INT_ARGB :
         BufferedImage.TYPE_INT_RGB;

      if(img instanceof BufferedImage &&
         ((BufferedImage) img).getType() == type)
      {
         return (BufferedImage) img;
      }

      waitForImage(img);

      // getWidth(null) is -1 while the size is unknown, for example after an interrupted wait.
      // With the max of 1 the size stays valid.
      BufferedImage bimg = new BufferedImage(
         Math.max(img.getWidth(null), 1), Math.max(img.getHeight(null), 1), type);
      Graphics2D g = bimg.createGraphics();

      // With alpha false, transparent pixels are painted over white. A null background keeps them
      // transparent in ARGB.
      g.drawImage(img, 0, 0, alpha ? null : Color.white, null);
      g.dispose();
      return bimg;
   }

   // --------------------------------------------------------------------
   // printing

   /**
    * Print a report on a printer, one page of the print job a page, and
    * end the job.
    * @param sheet the report, laid out here when pages is null.
    * @param pages the StylePages of the report already laid out, or null.
    * @param range the first and last index of the pages to print (from 0),
    * null for all.
    * @param pjob the print job.
    * @return the page size of the printer, in points.
    */
   public static Dimension print(ReportSheet sheet, Enumeration pages,
                                 int[] range, PrintJob pjob) {
      if(pages == null) {
         Vector vec = new Vector();
         boolean more = true;

         sheet.reset();

         while(more) {
            StylePage page = new StylePage(sheet.getPageDimension());

            // printNext returns false for the last page, which is still kept.
            more = sheet.printNext(page);
            vec.addElement(page);
         }

         pages = vec.elements();
      }

      // i counts every page, printed or not, so range holds indexes into the whole report. {1, 2}
      // prints the second and third pages.
      for(int i = 0; pages.hasMoreElements(); i++) {
         StylePage page = (StylePage) pages.nextElement();

         if(range != null && (i < range[0] || i > range[1])) {
            continue;
         }

         // Each getGraphics call gives the next printed page, and disposing it finishes that page.
         Graphics g = pjob.getGraphics();

         if(g instanceof Graphics2D) {
            page.paint(g);
         }
         else {
            // the toolkit's print graphics is no Graphics2D: the page is
            // painted as on the screen into an image PRINT_SCALE times the
            // page's points, and the image drawn on the page
            Dimension size = pjob.getPageDimension();
            // A 612 x 792 point page becomes a 2448 x 3168 image, about 31 MB in TYPE_INT_RGB.
            BufferedImage img = new BufferedImage(size.width * PRINT_SCALE,
               size.height * PRINT_SCALE, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2 = img.createGraphics();

            // A new RGB image is black, so it is filled white first, so unpainted areas print as
            // paper.
            g2.setColor(Color.white);
            g2.fillRect(0, 0, img.getWidth(), img.getHeight());
            g2.scale(PRINT_SCALE, PRINT_SCALE);
            page.paint(g2);
            g2.dispose();
            g.drawImage(img, 0, 0, size.width, size.height, null);
         }

         g.dispose();
      }

      Dimension size = pjob.getPageDimension();

      pjob.end();
      return size;
   }

   // the pixels of a point in a page printed as an image: 288 per inch
   private static final int PRINT_SCALE = 4;

   // --------------------------------------------------------------------
   // formats

   /**
    * Make a format from its type and pattern, as getFormatType and
    * getFormatPattern give them.
    * @param type DECIMALFORMAT, DATEFORMAT, MESSAGEFORMAT, or the class
    * name of a format made with no pattern.
    * @return the format, null if the type is unknown.
    */
   public static Format getFormat(String type, String pattern) {
      // The pattern is not checked: an invalid one makes the constructor throw
      // IllegalArgumentException out of this method.
      if(DECIMALFORMAT.equals(type)) {
         return new DecimalFormat(pattern);
      }
      else if(DATEFORMAT.equals(type)) {
         return new SimpleDateFormat(pattern);
      }
      else if(MESSAGEFORMAT.equals(type)) {
         return new MessageFormat(pattern);
      }

      try {
         // The class needs a public no-argument constructor. A null type, a missing class or a
         // class that is not a Format all end in the warning and null.
         return (Format) Class.forName(type).newInstance();
      }
      catch(Exception ex) {
         ReportLog.print("Unknown format type: " + type, ReportLog.WARNING);
         return null;
      }
   }

   /**
    * Get the type of a format, for getFormat.
    */
   public static String getFormatType(Format fmt) {
      // A subclass of one of the three is stored as that type, so getFormat gives back the base
      // class.
      if(fmt instanceof DecimalFormat) {
         return DECIMALFORMAT;
      }
      else if(fmt instanceof SimpleDateFormat) {
         return DATEFORMAT;
      }
      else if(fmt instanceof MessageFormat) {
         return MESSAGEFORMAT;
      }

      // Any other format comes back only as a new default instance of its class, with an empty
      // pattern.
      return fmt.getClass().getName();
   }

   /**
    * Get the pattern of a format, for getFormat; empty for a format
    * without one.
    */
   public static String getFormatPattern(Format fmt) {
      if(fmt instanceof DecimalFormat) {
         return ((DecimalFormat) fmt).toPattern();
      }
      else if(fmt instanceof SimpleDateFormat) {
         return ((SimpleDateFormat) fmt).toPattern();
      }
      else if(fmt instanceof MessageFormat) {
         return ((MessageFormat) fmt).toPattern();
      }

      return "";
   }

   // --------------------------------------------------------------------
   // file locks

   /**
    * Lock a file name, waiting while another thread holds it.
    */
   public static void lock(String name) {
      synchronized(locks) {
         // This is a loop, not an if. notifyAll wakes waiters for every name, and another thread
         // may take this name first, so each waiter checks its name again. Locks are not
         // reentrant: a thread locking a name it already holds waits forever. An interrupt is
         // ignored and the wait goes on.
         while(locks.get(name) != null) {
            try {
               locks.wait();
            }
            catch(InterruptedException ex) {
            }
         }

         locks.put(name, Thread.currentThread());
      }
   }

   /**
    * Unlock a file name locked by lock.
    */
   public static void unlock(String name) {
      synchronized(locks) {
         locks.remove(name);
         // All names share one monitor, so all waiters are woken and each rechecks its own name.
         locks.notifyAll();
      }
   }

   private static final Color[] COLORS = {
      new Color(0x3366CC), new Color(0xDC3912), new Color(0xFF9900),
      new Color(0x109618), new Color(0x990099), new Color(0x0099C6),
      new Color(0xDD4477), new Color(0x66AA00), new Color(0xB82E2E),
      new Color(0x316395), new Color(0x994499), new Color(0x22AA99)};
   /**
    * Parallel to COLORS: one pattern per palette index, made on first use.
    */
   private static final Paint[] patterns = new Paint[COLORS.length];
   private static Hashtable fmcache = new Hashtable(); // Font -> FontMetrics
   private static Graphics2D fmgraphics;
   /**
    * Used only as the component a MediaTracker needs; it is never shown.
    */
   private static Component tracked = new Component() {};
   private static Hashtable locks = new Hashtable(); // name -> Thread
}
