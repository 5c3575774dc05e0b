package fendato.report.internal;

import fendato.report.ReportElement;

import java.awt.Color;
import java.awt.Graphics;

/**
 * RadioButtonPainter paints a radio button: a circle, filled when the
 * button is selected, followed by its label. The radio buttons of a group
 * share one group name.
 */
public class RadioButtonPainter extends CheckBoxPainter {
   /**
    * Create a radio button painter for an element.
    */
   public RadioButtonPainter(ReportElement elem) {
      super(elem);
   }

   /**
    * Get the group name.
    */
   public String getGroup() {
      return group;
   }

   /**
    * Set the group name.
    */
   public void setGroup(String group) {
      this.group = group;
   }

   /**
    * Paint the circle of the button.
    */
   protected void paintBox(Graphics g, int x, int y, int size) {
      g.setColor(Color.white);
      // The width is size - 1 because drawOval covers width + 1 pixels. For size 12 the oval is 11
      // wide and its outline spans 12 pixels.
      g.fillOval(x, y, size - 1, size - 1);
      g.setColor(Color.gray);
      g.drawOval(x, y, size - 1, size - 1);

      if(isSelected()) {
         g.setColor(Color.black);
         // The dot is half the size and centered. For size 12 it starts 3 in and is 6 wide.
         g.fillOval(x + size / 4, y + size / 4, size / 2, size / 2);
      }
   }

   private String group;
}
