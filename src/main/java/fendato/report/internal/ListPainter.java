package fendato.report.internal;

import fendato.report.Common;
import fendato.report.ReportElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Arrays;

/**
 * ListPainter paints a list box: the choices one on each line, the
 * selected ones highlighted.
 */
public class ListPainter extends FieldPainter {
   /**
    * Create a list painter for an element.
    */
   public ListPainter(ReportElement elem) {
      super(elem);
   }

   /**
    * Get the selected items.
    */
   public Object getValue() {
      return selected;
   }

   /**
    * Set the selected items: an array of items, or one item.
    */
   public void setValue(Object val) {
      // An Object[] is kept as it is, null becomes an empty array, and any other value becomes a
      // one-item array, so selected is never null.
      selected = (val instanceof Object[]) ? (Object[]) val :
         (val == null) ? new Object[0] : new Object[] {val};
   }

   /**
    * Get the choices.
    */
   public Object[] getChoices() {
      return choices;
   }

   /**
    * Set the choices.
    */
   public void setChoices(Object[] choices) {
      // Null is stored as an empty array, so paint and getPreferredSize read length without a null
      // check.
      this.choices = (choices == null) ? new Object[0] : choices;
   }

   /**
    * Get the values submitted for the choices.
    */
   public Object[] getValues() {
      return values;
   }

   /**
    * Set the values submitted for the choices.
    */
   public void setValues(Object[] values) {
      this.values = (values == null) ? new Object[0] : values;
   }

   /**
    * Get the selected items (their values).
    */
   public Object[] getSelectedItems() {
      return selected;
   }

   /**
    * Set the selected items (their values).
    */
   public void setSelectedItems(Object[] items) {
      this.selected = (items == null) ? new Object[0] : items;
   }

   /**
    * Paint the choices that fit in the area.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      if(!isEnabled()) {
         // A disabled list is painted through DimGraphics.
         g = new DimGraphics(g);
      }

      Font font = ChoicePainter.getFont(elem);
      FontMetrics fm = Common.getFontMetrics(font);
      float lh = Common.getHeight(font, fm);
      java.awt.Shape oclip = g.getClip();

      g.setColor(Color.white);
      g.fillRect(x, y, w, h);
      // The clip keeps the 1-point frame, drawn last, free of the row highlights.
      g.clipRect(x + 1, y + 1, w - 2, h - 2);
      g.setFont(font);

      for(int i = 0; i < choices.length; i++) {
         // With lh = 12, the third choice (i = 2) starts at y + 25.
         float ly = y + 1 + i * lh;

         // The loop stops at the first row whose top is below the box; a row only partly inside is
         // still drawn and clipped.
         if(ly > y + h) {
            break;
         }

         // A choice with no value at its index is matched by the choice itself, so values may be
         // shorter than choices.
         Object value = (i < values.length) ? values[i] : choices[i];

         // The selection holds values, compared with equals.
         if(Arrays.asList(selected).contains(value)) {
            g.setColor(Color.darkGray);
            Common.fillRect(g, x + 1, ly, w - 2, lh);
            g.setColor(Color.white);
         }
         else {
            g.setColor(ChoicePainter.getForeground(elem));
         }

         Common.drawString(g, String.valueOf(choices[i]), x + 2,
                           ly + fm.getAscent());
      }

      // The clip is restored first so the frame on the outer edge is not cut off.
      g.setClip(oclip);
      g.setColor(Color.gray);
      g.draw3DRect(x, y, w - 1, h - 1, false);
   }

   /**
    * As wide as the widest choice, four lines high.
    */
   public Dimension getPreferredSize() {
      Font font = ChoicePainter.getFont(elem);
      FontMetrics fm = Common.getFontMetrics(font);
      // A five-character minimum gives an empty list some width.
      float w = Common.stringWidth("XXXXX", font, fm);

      for(int i = 0; i < choices.length; i++) {
         w = Math.max(w, Common.stringWidth(String.valueOf(choices[i]), font,
                                            fm));
      }

      // Widest text 50.3 gives 51 + 4 = 55; the height is four lines plus 2 for the top and bottom
      // border.
      return new Dimension((int) Math.ceil(w) + 4,
                           (int) Math.ceil(Common.getHeight(font, fm) * 4) + 2);
   }

   private Object[] choices = new Object[0];
   private Object[] values = new Object[0];
   private Object[] selected = new Object[0];
}
