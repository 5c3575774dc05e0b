package fendato.report.painter;

import fendato.report.Painter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * ComponentPainter paints an AWT or Swing component in a report. The
 * component is laid out at the size of the area and printed into it.
 */
public class ComponentPainter implements Painter {
   /**
    * Create a painter of a component.
    */
   public ComponentPainter(Component comp) {
      this.comp = comp;
   }

   /**
    * Get the component.
    */
   public Component getComponent() {
      return comp;
   }

   /**
    * The preferred size of the component.
    */
   public Dimension getPreferredSize() {
      return comp.getPreferredSize();
   }

   /**
    * Print the component in the area.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      // The child graphics is clipped and translated to the area, so the component prints from its
      // own origin. Disposing it in finally leaves g unchanged, even if printing throws.
      Graphics g2 = g.create(x, y, w, h);

      try {
         // The component is resized on every paint, so afterwards it keeps the size of the last
         // area it was painted in.
         comp.setSize(w, h);
         comp.doLayout();
         comp.printAll(g2);
      }
      finally {
         g2.dispose();
      }
   }

   /**
    * A component is laid out at the size it is painted in.
    */
   public boolean isScalable() {
      return true;
   }

   private transient Component comp;
}
