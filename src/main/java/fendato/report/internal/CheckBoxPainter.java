package fendato.report.internal;

import fendato.report.Common;
import fendato.report.ReportElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * CheckBoxPainter paints a check box: a box, checked when the box is
 * selected, followed by its label.
 */
public class CheckBoxPainter extends FieldPainter {
   /**
    * Create a check box painter for an element.
    */
   public CheckBoxPainter(ReportElement elem) {
      super(elem);
   }

   /**
    * Get the selected state, a Boolean.
    */
   public Object getValue() {
      return Boolean.valueOf(selected);
   }

   /**
    * Set the selected state: a Boolean, or a string "true".
    */
   public void setValue(Object val) {
      // A Boolean is taken as it is; any other value selects the box only if its string is "true"
      // in any case, and null clears it.
      selected = (val instanceof Boolean) ? ((Boolean) val).booleanValue() :
         (val != null && val.toString().equalsIgnoreCase("true"));
   }

   /**
    * Get the label.
    */
   public String getText() {
      return text;
   }

   /**
    * Set the label.
    */
   public void setText(String text) {
      this.text = text;
   }

   /**
    * Check if the box is selected.
    */
   public boolean isSelected() {
      return selected;
   }

   /**
    * Set the selected state.
    */
   public void setSelected(boolean selected) {
      this.selected = selected;
   }

   /**
    * Paint the box and the label.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      if(!isEnabled()) {
         g = new DimGraphics(g);
      }

      int box = getBoxSize();
      // Center the box vertically, e.g. h 20 and box 12 give by = y + 4.
      int by = y + (h - box) / 2;

      paintBox(g, x, by, box);

      if(text != null) {
         Font font = getFont();
         FontMetrics fm = Common.getFontMetrics(font);
         float th = Common.getHeight(font, fm);

         g.setColor(getForeground());
         g.setFont(font);
         // The label starts GAP pixels right of the box; its line is centered in h and the ascent
         // added to reach the baseline.
         Common.drawString(g, text, x + box + GAP,
                           y + (h - th) / 2 + fm.getAscent());
      }
   }

   /**
    * Paint the box at a position.
    */
   protected void paintBox(Graphics g, int x, int y, int size) {
      g.setColor(Color.white);
      g.fillRect(x, y, size, size);
      g.setColor(Color.gray);
      g.draw3DRect(x, y, size - 1, size - 1, false);

      if(selected) {
         g.setColor(Color.black);
         // The check mark is two lines, from the left middle down to the bottom center, then up to
         // the top right, inset to stay inside the 3D border.
         g.drawLine(x + 2, y + size / 2, x + size / 2 - 1, y + size - 3);
         g.drawLine(x + size / 2 - 1, y + size - 3, x + size - 3, y + 2);
      }
   }

   /**
    * The box and the label.
    */
   public Dimension getPreferredSize() {
      Font font = getFont();
      // GAP counts only when there is a label, as in paint.
      float tw = (text == null) ? 0 : Common.stringWidth(text, font) + GAP;
      float th = Common.getHeight(font, null);

      // The height is the larger of the text and the box, plus 2 pixels.
      return new Dimension((int) Math.ceil(getBoxSize() + tw),
                           (int) Math.ceil(Math.max(th, getBoxSize())) + 2);
   }

   /**
    * Get the size of the box, the height of the font.
    */
   protected int getBoxSize() {
      // The box is the font height less 2 pixels, never below 9; e.g. a font height of 14 gives a
      // box of 12.
      return Math.max(9, (int) Common.getHeight(getFont(), null) - 2);
   }

   /**
    * Get the font of the element.
    */
   Font getFont() {
      Font font = (elem == null) ? null : elem.getFont();
      return (font == null) ? Util.DEFAULT_FONT : font;
   }

   /**
    * Get the text color of the element.
    */
   Color getForeground() {
      Color fg = (elem == null) ? null : elem.getForeground();
      return (fg == null) ? Color.black : fg;
   }

   static final int GAP = 4;
   private String text;
   private boolean selected = false;
}
