package fendato.report;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.io.Serializable;

/**
 * Presenter interface is implemented by objects that can paint an object.
 */
public interface Presenter extends Serializable {
   /**
    * Paint the specific object at the given location.
    */
   public void paint(Graphics g, Object obj, int x, int y, int w, int h);

   /**
    * Get the prefered size of a rendered object.
    */
   public Dimension getPreferredSize(Object obj);

   /**
    * Check if this component paints the specified object.
    */
   public boolean isPresenterOf(Class cls);

   /**
    * Check if this component paints the specified object.
    */
   public boolean isPresenterOf(Object obj);

   /**
    * Check if this component fills the paint area.
    */
   public boolean isFill();

   /**
    * Set the font.
    */
   public void setFont(Font font);

   /**
    * Get the presenter's display name.
    */
   public String getDisplayName();
}
