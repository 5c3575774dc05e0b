package fendato.report.internal;

import fendato.report.Common;
import fendato.report.ReportElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
 * TextAreaPainter paints a text area: a sunken box with the text wrapped
 * in it. Its size is a number of columns and rows of the font.
 */
public class TextAreaPainter extends FieldPainter {
   /**
    * Create a text area painter for an element.
    */
   public TextAreaPainter(ReportElement elem) {
      super(elem);
   }

   /**
    * Get the text.
    */
   public Object getValue() {
      return getText();
   }

   /**
    * Set the text; null is the empty text.
    */
   public void setValue(Object val) {
      setText((val == null) ? "" : val.toString());
   }

   /**
    * Get the text.
    */
   public String getText() {
      return text;
   }

   /**
    * Set the text.
    */
   public void setText(String text) {
      this.text = text;
   }

   /**
    * Get the number of columns.
    */
   public int getCols() {
      return cols;
   }

   /**
    * Set the number of columns.
    */
   public void setCols(int cols) {
      this.cols = cols;
   }

   /**
    * Get the number of rows.
    */
   public int getRows() {
      return rows;
   }

   /**
    * Set the number of rows.
    */
   public void setRows(int rows) {
      this.rows = rows;
   }

   /**
    * Paint the box and the lines of text that fit in it.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      if(!isEnabled()) {
         g = new DimGraphics(g);
      }

      Font font = ChoicePainter.getFont(elem);
      FontMetrics fm = Common.getFontMetrics(font);
      float lh = Common.getHeight(font, fm);
      java.awt.Shape oclip = g.getClip();

      g.setColor(Color.white);
      g.fillRect(x, y, w, h);
      // Text is clipped inside the one-pixel border. The clip is restored before the 3D border is
      // drawn, so the border is not cut.
      g.clipRect(x + 1, y + 1, w - 2, h - 2);
      g.setColor(ChoicePainter.getForeground(elem));
      g.setFont(font);

      // Leaves two pixels of margin on each side, matching the x + 2 start of each line.
      Vector lines = TextPainter.breakLines((text == null) ? "" : text,
                                            w - 4, font, fm);

      // Only lines that start above the bottom edge are drawn; the last one may be cut by the
      // clip.
      for(int i = 0; i < lines.size() && i * lh < h; i++) {
         Common.drawString(g, (String) lines.elementAt(i), x + 2,
                           y + 1 + i * lh + fm.getAscent());
      }

      g.setClip(oclip);
      g.setColor(Color.gray);
      g.draw3DRect(x, y, w - 1, h - 1, false);
   }

   /**
    * The width of the columns and the height of the rows.
    */
   public Dimension getPreferredSize() {
      Font font = ChoicePainter.getFont(elem);

      // Width is cols widths of "M" plus the 4 pixel margin, e.g. 20 columns of a 7 point M give
      // 144.
      return new Dimension((int) (Common.stringWidth("M", font) * cols) + 4,
                           (int) (Common.getHeight(font, null) * rows) + 2);
   }

   private String text;
   private int cols = 20;
   private int rows = 4;
}
