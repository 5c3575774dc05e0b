package fendato.report.design;

import fendato.report.Common;
import fendato.report.StyleConstants;
import fendato.util.Catalog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * LineCombo chooses a line style (StyleConstants): each choice is drawn
 * as the line it stands for.
 */
public class LineCombo extends JComboBox {
   /**
    * Create a line style combo.
    * @param options the styles listed, a sum of: 1 for the raised and
    * lowered (3D) lines, 2 for the no-line choice (NONE). The solid,
    * double, dotted and dashed lines are always listed.
    */
   public LineCombo(int options) {
      // List order is NONE first, then the plain lines, then the 3D lines. For example, options 3
      // lists 1 + 10 + 4 = 15 styles and options 0 lists 10.
      Vector styles = new Vector();

      if((options & 2) != 0) {
         styles.addElement(new Integer(StyleConstants.NONE));
      }

      for(int i = 0; i < LINES.length; i++) {
         styles.addElement(new Integer(LINES[i]));
      }

      if((options & 1) != 0) {
         for(int i = 0; i < LINES_3D.length; i++) {
            styles.addElement(new Integer(LINES_3D[i]));
         }
      }

      for(int i = 0; i < styles.size(); i++) {
         addItem(styles.elementAt(i));
      }

      setRenderer(new LineRenderer());
      // The combo starts with nothing selected, so getSelectedLineStyle() returns -1 until a style
      // is chosen.
      setSelectedIndex(-1);
   }

   /**
    * Get the selected line style.
    * @return the style, -1 if none is selected.
    */
   public int getSelectedLineStyle() {
      Object item = getSelectedItem();

      return (item == null) ? -1 : ((Integer) item).intValue();
   }

   /**
    * Select a line style. A style that is not listed leaves nothing
    * selected.
    */
   public void setSelectedLineStyle(int style) {
      // Clearing first means a style that isn't listed leaves nothing selected rather than the
      // previous choice.
      setSelectedIndex(-1);

      for(int i = 0; i < getItemCount(); i++) {
         if(((Integer) getItemAt(i)).intValue() == style) {
            setSelectedIndex(i);
            break;
         }
      }
   }

   /**
    * Draws a line style.
    */
   private static class LineRenderer extends JComponent
      implements ListCellRenderer
   {
      /**
       * One component is shared by every cell and by the closed combo. The style field is reset on
       * each call, and a null value (no selection) draws an empty cell.
       */
      public Component getListCellRendererComponent(JList list, Object value,
         int index, boolean sel, boolean focus)
      {
         this.style = (value == null) ? -1 : ((Integer) value).intValue();
         setForeground(sel ? list.getSelectionForeground() : list.getForeground());
         setBackground(sel ? list.getSelectionBackground() : list.getBackground());
         return this;
      }

      public Dimension getPreferredSize() {
         return new Dimension(80, 16);
      }

      public void paintComponent(Graphics g) {
         Dimension size = getSize();

         g.setColor(getBackground());
         g.fillRect(0, 0, size.width, size.height);
         g.setColor(getForeground());

         // NONE is tested before the "style > 0" test, so it shows as text whatever its value.
         // Other styles of zero or less, and -1, draw nothing.
         if(style == StyleConstants.NONE) {
            g.drawString(Catalog.getString("None"), 4, size.height - 4);
         }
         else if(style > 0) {
            // At the preferred size of 80 by 16, the line is drawn at y = 16 / 2 - 1 = 7, from x =
            // 4 to x = 76.
            Common.drawHLine(g, size.height / 2f - 1, 4, size.width - 4, style, 0, 0);
         }
      }

      private int style = -1;
   }

   private static final int[] LINES = {
      StyleConstants.ULTRA_THIN_LINE, StyleConstants.THIN_THIN_LINE,
      StyleConstants.THIN_LINE, StyleConstants.MEDIUM_LINE,
      StyleConstants.THICK_LINE, StyleConstants.DOUBLE_LINE,
      StyleConstants.DOT_LINE, StyleConstants.DASH_LINE,
      StyleConstants.MEDIUM_DASH, StyleConstants.LARGE_DASH};
   private static final int[] LINES_3D = {
      StyleConstants.RAISED_3D, StyleConstants.LOWERED_3D,
      StyleConstants.DOUBLE_3D_RAISED, StyleConstants.DOUBLE_3D_LOWERED};
}
