package fendato.report.internal;

import fendato.report.Common;
import fendato.report.ReportElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * ChoicePainter paints a choice (a drop down list): a box showing the
 * selected item, with an arrow button.
 */
public class ChoicePainter extends FieldPainter {
   /**
    * Create a choice painter for an element.
    */
   public ChoicePainter(ReportElement elem) {
      super(elem);
   }

   /**
    * Get the selected item.
    */
   public Object getValue() {
      return selected;
   }

   /**
    * Select an item.
    */
   public void setValue(Object val) {
      selected = val;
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
      // Null becomes an empty array so getLabel and getPreferredSize can loop without a null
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
      // Null becomes an empty array, as for the choices.
      this.values = (values == null) ? new Object[0] : values;
   }

   /**
    * Get the selected item.
    */
   public Object getSelectedItem() {
      return selected;
   }

   /**
    * Set the selected item.
    */
   public void setSelectedItem(Object item) {
      this.selected = item;
   }

   /**
    * Paint the box with the selected item and the arrow button.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      if(!isEnabled()) {
         g = new DimGraphics(g);
      }

      int bw = paintBox(g, x, y, w, h);

      // the arrow
      int ax = x + w - bw / 2;
      int ay = y + h / 2 - 1;

      g.setColor(Color.black);
      // A downward triangle 7 pixels wide and 4 high, centered on the button.
      g.fillPolygon(new int[] {ax - 3, ax + 4, ax},
                    new int[] {ay - 1, ay - 1, ay + 3}, 3);

      if(selected != null) {
         // The text gets only the width left of the button.
         paintText(g, elem, getLabel(selected), x, y, w - bw, h);
      }
   }

   /**
    * As wide as the widest choice with the arrow button.
    */
   public Dimension getPreferredSize() {
      Font font = getFont(elem);
      FontMetrics fm = Common.getFontMetrics(font);
      // Five X's set the minimum width, so an empty list still shows a usable box.
      float w = Common.stringWidth("XXXXX", font, fm);

      for(int i = 0; i < choices.length; i++) {
         w = Math.max(w, Common.stringWidth(getLabel(choices[i]), font, fm));
      }

      int h = (int) Common.getHeight(font, fm) + 4;

      // The added h makes room for a button as wide as the box is high, as paintBox draws it.
      return new Dimension((int) Math.ceil(w) + h + 4, h);
   }

   /**
    * Get the label shown for an item: the choice of a value, or the item.
    */
   String getLabel(Object item) {
      // Values and choices pair by index and only the shorter length is searched; an item with no
      // matching value shows as its own string. The item must not be null.
      for(int i = 0; i < values.length && i < choices.length; i++) {
         if(item.equals(values[i])) {
            return String.valueOf(choices[i]);
         }
      }

      return String.valueOf(item);
   }

   /**
    * Paint the box of a field with a button on its right.
    * @return the width of the button.
    */
   static int paintBox(Graphics g, int x, int y, int w, int h) {
      // The button is square at the box height but never wider than half the box, e.g. w 40 and h
      // 30 give 20.
      int bw = Math.min(h, w / 2);

      g.setColor(Color.white);
      g.fillRect(x, y, w - bw, h);
      g.setColor(Color.gray);
      g.draw3DRect(x, y, w - 1, h - 1, false);
      g.setColor(Color.lightGray);
      g.fillRect(x + w - bw, y + 1, bw - 1, h - 2);
      g.setColor(Color.gray);
      g.draw3DRect(x + w - bw, y + 1, bw - 2, h - 3, true);
      return bw;
   }

   /**
    * Paint the text of a field box, in the font and color of the element,
    * clipped to the box left of the button.
    * @param w the width of the box without the button.
    */
   static void paintText(Graphics g, ReportElement elem, String text, int x,
                         int y, int w, int h) {
      Font font = getFont(elem);
      FontMetrics fm = Common.getFontMetrics(font);
      // Save the clip and restore it so later painting on the same Graphics is not clipped.
      java.awt.Shape oclip = g.getClip();

      // Inset 1 pixel to keep the text inside the border.
      g.clipRect(x + 1, y + 1, w - 2, h - 2);
      g.setColor(getForeground(elem));
      g.setFont(font);
      Common.drawString(g, text, x + 2,
                        y + (h - Common.getHeight(font, fm)) / 2 +
                        fm.getAscent());
      g.setClip(oclip);
   }

   static Font getFont(ReportElement elem) {
      Font font = (elem == null) ? null : elem.getFont();
      return (font == null) ? Util.DEFAULT_FONT : font;
   }

   static Color getForeground(ReportElement elem) {
      Color fg = (elem == null) ? null : elem.getForeground();
      return (fg == null) ? Color.black : fg;
   }

   private Object[] choices = new Object[0];
   private Object[] values = new Object[0];
   private Object selected;
}
