package fendato.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * ColorComboBox lets a user pick one of the standard colors. Each color is
 * shown as a swatch.
 */
public class ColorComboBox extends JComboBox {
   /**
    * Create a combo with the standard colors and none selected.
    */
   public ColorComboBox() {
      super(new Object[] {Color.black, Color.darkGray, Color.gray,
         Color.lightGray, Color.white, Color.red, Color.pink, Color.orange,
         Color.yellow, Color.green, Color.magenta, Color.cyan, Color.blue});
      setRenderer(new ColorRenderer());
      // A combo built with items selects the first one; null clears that, so no color shows as
      // chosen.
      setSelectedItem(null);
   }

   /**
    * Select a color. A color that is not in the list is added to it; null
    * selects nothing.
    */
   public void setSelectedColor(Color color) {
      // getIndexOf compares with equals, and Colors are equal by their RGBA value, so new
      // Color(255, 0, 0) finds Color.red and is not added twice.
      if(color != null && ((DefaultComboBoxModel) getModel()).
         getIndexOf(color) < 0)
      {
         addItem(color);
      }

      setSelectedItem(color);
   }

   /**
    * Get the selected color, or null if none is selected.
    */
   public Color getSelectedColor() {
      return (Color) getSelectedItem();
   }

   /**
    * Draws each color as a swatch.
    */
   private static class ColorRenderer extends DefaultListCellRenderer {
      public Component getListCellRendererComponent(JList list, Object value,
         int index, boolean isSelected, boolean cellHasFocus)
      {
         // The value's own text is not shown; the blank text leaves the swatch alone in the cell.
         super.getListCellRendererComponent(list, " ", index, isSelected,
                                            cellHasFocus);
         // A null value, shown when no color is selected, gets no swatch.
         setIcon(value == null ? null : new Swatch((Color) value));

         return this;
      }
   }

   private static class Swatch implements Icon {
      Swatch(Color color) {
         this.color = color;
      }

      public void paintIcon(Component c, Graphics g, int x, int y) {
         g.setColor(color);
         // The black outline keeps light colors such as white visible against the list.
         g.fillRect(x, y, getIconWidth(), getIconHeight());
         g.setColor(Color.black);
         // drawRect covers width + 1 pixels, hence the -1: a 40 by 12 swatch is outlined from x to
         // x + 39.
         g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
      }

      public int getIconWidth() {
         return 40;
      }

      public int getIconHeight() {
         return 12;
      }

      private Color color;
   }
}
