package fendato.report.internal;

import fendato.report.Common;
import fendato.report.Painter;
import fendato.report.ReportElement;
import fendato.report.StyleConstants;
import fendato.report.TextBoxElement;
import fendato.report.TextLens;
import fendato.report.filter.Highlight;
import fendato.report.filter.HighlightGroup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Vector;

/**
 * TextPainter paints the text of a text box: the box shape with its
 * borders and shadow, and the text wrapped in the box, inside the
 * padding, aligned by the text alignment.
 */
public class TextPainter implements Painter, StyleConstants, Cloneable {
   /**
    * Create a text painter of an element. The painter paints in the font
    * and foreground color of the element.
    */
   public TextPainter(ReportElement elem) {
      this.elem = elem;
   }

   /**
    * Get the text lens.
    */
   public TextLens getTextLens() {
      return lens;
   }

   /**
    * Set the text lens.
    */
   public void setTextLens(TextLens lens) {
      this.lens = lens;
   }

   /**
    * Get the text.
    */
   public String getText() {
      String text = (lens == null) ? null : lens.getText();
      return (text == null) ? "" : text;
   }

   /**
    * Get the font, the font of the highlight or of the element.
    */
   public Font getFont() {
      Highlight h = getHighlight();
      // The highlight's font goes before the element's, with the default font last.
      Font font = (h != null && h.getFont() != null) ? h.getFont() :
         (elem == null) ? null : elem.getFont();
      return (font == null) ? Util.DEFAULT_FONT : font;
   }

   /**
    * Get the text color, the foreground of the highlight or of the element.
    */
   public Color getForeground() {
      Highlight h = getHighlight();
      Color fg = (h != null && h.getForeground() != null) ?
         h.getForeground() : (elem == null) ? null : elem.getForeground();
      return (fg == null) ? Color.black : fg;
   }

   /**
    * Get the box color, the background of the highlight or of the element,
    * null if none.
    */
   public Color getBackground() {
      Highlight h = getHighlight();
      // Null means the box is not filled unless there is a shadow.
      return (h != null && h.getBackground() != null) ?
         h.getBackground() : (elem == null) ? null : elem.getBackground();
   }

   /**
    * Get the highlight the text is painted with: the first one of the
    * highlight group of the element whose conditions the text meets.
    * @return the highlight, or null if none applies.
    */
   public Highlight getHighlight() {
      HighlightGroup group = (elem instanceof TextBased) ?
         ((TextBased) elem).getHighlightGroup() : null;
      // Evaluated on each call; getFont, getForeground and getBackground each test the group
      // again.
      return (group == null) ? null : group.findHighlight(getText());
   }

   /**
    * Get the line spacing, the spacing of the element.
    */
   public int getSpacing() {
      return (elem == null) ? 0 : elem.getSpacing();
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
    * Get the line styles of the sides, null if all sides have the border
    * style.
    */
   public Insets getBorders() {
      return borders;
   }

   /**
    * Set the line styles of the sides.
    */
   public void setBorders(Insets borders) {
      this.borders = borders;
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
    * Get the box shape, a TextBoxElement BOX_ constant.
    */
   public int getShape() {
      return shape;
   }

   /**
    * Set the box shape.
    */
   public void setShape(int shape) {
      this.shape = shape;
   }

   /**
    * Get the corner arc size of a rounded box.
    */
   public Dimension getCornerSize() {
      return corner;
   }

   /**
    * Set the corner arc size of a rounded box.
    */
   public void setCornerSize(Dimension corner) {
      this.corner = corner;
   }

   /**
    * Get the padding inside the borders.
    */
   public Insets getPadding() {
      return padding;
   }

   /**
    * Set the padding inside the borders.
    */
   public void setPadding(Insets padding) {
      this.padding = padding;
   }

   /**
    * Get the alignment of the text in the box.
    */
   public int getTextAlignment() {
      return align;
   }

   /**
    * Set the alignment of the text in the box.
    */
   public void setTextAlignment(int align) {
      this.align = align;
   }

   /**
    * Check if the lines are justified.
    */
   public boolean isJustify() {
      return justify;
   }

   /**
    * Set whether the lines are justified.
    */
   public void setJustify(boolean justify) {
      this.justify = justify;
   }

   /**
    * Check if the box has a shadow.
    */
   public boolean isShadow() {
      return shadow;
   }

   /**
    * Set whether the box has a shadow.
    */
   public void setShadow(boolean shadow) {
      this.shadow = shadow;
   }

   /**
    * Set the element the painter paints for.
    */
   public void setElement(ReportElement elem) {
      this.elem = elem;
   }

   /**
    * Break the text into the lines shown in a box.
    * @param w the width of the box in points.
    * @param h the height of the part of the box shown, in points.
    * @param yoffset the offset of the part shown from the top of the box,
    * for a box split across pages.
    * @return the lines shown.
    */
   public String[] processText(int w, int h, int yoffset) {
      Font font = getFont();
      FontMetrics fm = Common.getFontMetrics(font);
      float lh = Common.getHeight(font, fm) + getSpacing();
      Insets in = getInsets();
      // The text width excludes the shadow and the insets, as in paint.
      Vector lines = breakLines(getText(), w - (shadow ? SHADOW : 0) -
                                in.left - in.right, font, fm);
      Vector shown = new Vector();
      float y = in.top;

      for(int i = 0; i < lines.size(); i++, y += lh) {
         // a line is shown on the part of the box it starts in, a line
         // moved up by a negative padding on the first part
         if(Math.max(y, 0) >= yoffset && y < yoffset + h) {
            shown.addElement(lines.elementAt(i));
         }
      }

      String[] arr = new String[shown.size()];
      shown.copyInto(arr);
      return arr;
   }

   /**
    * The size of the text with the padding and borders around it.
    */
   public Dimension getPreferredSize() {
      Font font = getFont();
      FontMetrics fm = Common.getFontMetrics(font);
      float lh = Common.getHeight(font, fm) + getSpacing();
      Insets in = getInsets();
      // No width limit, so lines break only at the line breaks of the text.
      Vector lines = breakLines(getText(), Integer.MAX_VALUE, font, fm);
      float w = 0;

      for(int i = 0; i < lines.size(); i++) {
         w = Math.max(w, Common.stringWidth((String) lines.elementAt(i),
                                            font, fm));
      }

      int sw = shadow ? SHADOW : 0;

      // At least one line high, so an empty text still has a line. For example, 3 lines of 13.5
      // give 40.5, rounded up to 41, plus the insets and shadow.
      return new Dimension((int) Math.ceil(w) + in.left + in.right + sw,
                           (int) Math.ceil(lh * Math.max(1, lines.size())) +
                           in.top + in.bottom + sw);
   }

   /**
    * Paint the box and its text.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      // The shadow takes SHADOW points at the right and bottom; the box is drawn in the rest.
      int sw = shadow ? SHADOW : 0;
      int bw = w - sw;
      int bh = h - sw;

      if(shadow) {
         g.setColor(Color.gray);
         fillShape(g, x + sw, y + sw, bw, bh);
      }

      Color bg = getBackground();

      // With a shadow, the box is filled white even without a background, so the shadow shows only
      // around it.
      if(bg != null || shadow) {
         g.setColor(bg == null ? Color.white : bg);
         fillShape(g, x, y, bw, bh);
      }

      drawBorder(g, x, y, bw, bh);

      Font font = getFont();
      FontMetrics fm = Common.getFontMetrics(font);
      float lh = Common.getHeight(font, fm) + getSpacing();
      Insets in = getInsets();
      float tw = bw - in.left - in.right;
      Vector lines = breakLines(getText(), tw, font, fm);
      float th = lh * lines.size();
      float ty = y + in.top;
      float avail = bh - in.top - in.bottom;
      String[] paras = getText().split("\n", -1);
      boolean[] ends = new boolean[lines.size()];

      // ends marks the last line of each paragraph. Breaking each paragraph alone gives the same
      // lines as breaking the whole text, so n indexes lines. An empty paragraph still gives one
      // line, so n - 1 is never below 0.
      for(int p = 0, n = 0; p < paras.length; p++) {
         n += breakLines(paras[p], tw, font, fm).size();
         ends[n - 1] = true;
      }

      if((align & V_CENTER) != 0) {
         // Clamped at 0 so text taller than the box starts at the top and runs off the bottom.
         ty += Math.max(0, (avail - th) / 2);
      }
      else if((align & V_BOTTOM) != 0) {
         ty += Math.max(0, avail - th);
      }

      g.setFont(font);
      g.setColor(getForeground());

      java.awt.Shape oclip = g.getClip();
      // Text is clipped to the box, leaving out the shadow.
      g.clipRect(x, y, bw, bh);

      for(int i = 0; i < lines.size(); i++, ty += lh) {
         String line = (String) lines.elementAt(i);
         float lw = Common.stringWidth(g, line);
         float tx = x + in.left;

         if((align & H_CENTER) != 0) {
            tx += (tw - lw) / 2;
         }
         else if((align & H_RIGHT) != 0) {
            tx += tw - lw;
         }

         // Justified lines are stretched across the text width from the left inset, ignoring
         // horizontal alignment. The last line of a paragraph is not stretched.
         if(justify && !ends[i]) {
            Common.drawString(g, line, x + in.left, ty + Common.getAscent(fm),
                              tw);
         }
         else {
            Common.drawString(g, line, tx, ty + Common.getAscent(fm));
         }
      }

      g.setClip(oclip);
   }

   /**
    * A text box is laid out in the size it is painted in.
    */
   public boolean isScalable() {
      return true;
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         // Cannot happen, as the class implements Cloneable. The copy shares the lens, insets and
         // corner objects.
         return null;
      }
   }

   /**
    * Get the space between the box and the text: the padding and the
    * width of the borders.
    */
   private Insets getInsets() {
      // Padding plus each border line width rounded up, e.g. left padding 2 with a 1.5 point line
      // gives 4.
      Insets pad = (padding == null) ? new Insets(0, 0, 0, 0) : padding;
      Insets lines = (borders == null) ?
         new Insets(border, border, border, border) : borders;

      return new Insets(
         pad.top + (int) Math.ceil(Common.getLineWidth(lines.top)),
         pad.left + (int) Math.ceil(Common.getLineWidth(lines.left)),
         pad.bottom + (int) Math.ceil(Common.getLineWidth(lines.bottom)),
         pad.right + (int) Math.ceil(Common.getLineWidth(lines.right)));
   }

   /**
    * Fill the box shape.
    */
   private void fillShape(Graphics g, int x, int y, int w, int h) {
      if(shape == TextBoxElement.BOX_OVAL) {
         g.fillOval(x, y, w, h);
      }
      else if(shape == TextBoxElement.BOX_ROUNDED_RECTANGLE) {
         // Without a corner size, the arc is 10 by 10.
         Dimension arc = (corner == null) ? new Dimension(10, 10) : corner;
         g.fillRoundRect(x, y, w, h, arc.width, arc.height);
      }
      else {
         g.fillRect(x, y, w, h);
      }
   }

   /**
    * Draw the border of the box.
    */
   private void drawBorder(Graphics g, int x, int y, int w, int h) {
      g.setColor(borderColor == null ? Color.black : borderColor);

      if(shape == TextBoxElement.BOX_OVAL) {
         if(border != NONE) {
            // Ovals and rounded boxes draw a one-pixel line in the border color. Any style but
            // NONE draws it, and per-side borders are not used.
            g.drawOval(x, y, w - 1, h - 1);
         }
      }
      else if(shape == TextBoxElement.BOX_ROUNDED_RECTANGLE) {
         if(border != NONE) {
            Dimension arc = (corner == null) ? new Dimension(10, 10) : corner;
            g.drawRoundRect(x, y, w - 1, h - 1, arc.width, arc.height);
         }
      }
      else {
         Insets lines = (borders == null) ?
            new Insets(border, border, border, border) : borders;
         // the lines are centered on the edges, so the edges are moved in
         // by half a line width to keep the lines inside the box
         float tw = Common.getLineWidth(lines.top) / 2;
         float lw = Common.getLineWidth(lines.left) / 2;
         float bw = Common.getLineWidth(lines.bottom) / 2;
         float rw = Common.getLineWidth(lines.right) / 2;

         Common.drawRect(g, x + lw, y + tw, w - lw - rw, h - tw - bw,
                         lines.top, lines.left, lines.bottom, lines.right);
      }
   }

   /**
    * Break a text into lines that fit in a width, at word boundaries and
    * at the line breaks of the text.
    */
   static Vector breakLines(String text, float width, Font font,
                            FontMetrics fm) {
      Vector lines = new Vector();
      // A limit of -1 keeps trailing empty strings, so "a\n" gives two lines, the second empty.
      String[] paras = text.split("\n", -1);

      for(int p = 0; p < paras.length; p++) {
         String para = paras[p];

         // An empty paragraph keeps a blank line.
         if(para.length() == 0) {
            lines.addElement("");
            continue;
         }

         int start = 0;

         while(start < para.length()) {
            int end = para.length();

            if(Common.stringWidth(para.substring(start), font, fm) > width) {
               // the last word boundary that fits, or the last character
               int fit = start + 1;

               // Starting at start + 1 takes one character even when it is wider than the width,
               // so the loop always advances.
               for(int i = start + 1; i <= para.length(); i++) {
                  if(Common.stringWidth(para.substring(start, i), font, fm) >
                     width)
                  {
                     break;
                  }

                  fit = i;
               }

               // Breaks after the last space at or before fit. For example, "hello world" with
               // room for "hello wo" gives fit 8, space 5 and end 6, so the lines are "hello" then
               // "world". A space at start is not used, so each line takes at least one character.
               int space = para.lastIndexOf(' ', fit);
               end = (space > start && fit < para.length()) ? space + 1 : fit;
            }

            lines.addElement(trimEnd(para.substring(start, end)));
            start = end;
         }
      }

      return lines;
   }

   private static String trimEnd(String str) {
      int len = str.length();

      // Only spaces are trimmed, i.e. those left before a break point.
      while(len > 0 && str.charAt(len - 1) == ' ') {
         len--;
      }

      return str.substring(0, len);
   }

   private static final int SHADOW = 4;
   /**
    * Transient, so null after deserialization until setElement is called. The painter then uses
    * the default font, black text, no background and no spacing.
    */
   private transient ReportElement elem;
   private TextLens lens;
   private int border = THIN_LINE;
   private Insets borders = null;
   private Color borderColor = Color.black;
   private int shape = TextBoxElement.BOX_RECTANGLE;
   private Dimension corner = null;
   private Insets padding = new Insets(1, 2, 1, 2);
   private int align = H_LEFT | V_TOP;
   private boolean justify = false;
   private boolean shadow = false;
}
