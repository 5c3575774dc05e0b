package fendato.report;

import fendato.report.internal.MetaImage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.Serializable;
import java.util.Vector;

/**
 * StylePage is one page of a printed report. It holds the paintables
 * that the report engine placed on the page (in points, from the top
 * left corner of the page), the page size and the page background.
 * Generators write the paintables out; paint() draws the page on a
 * graphics.
 */
public class StylePage implements Serializable {
   /**
    * Create a page of the size in points.
    */
   public StylePage(Dimension size) {
      this.size = size;
   }

   /**
    * Get the page size in points.
    */
   public Dimension getPageDimension() {
      return size;
   }

   /**
    * Set the page size in points.
    */
   public void setPageDimension(Dimension size) {
      this.size = size;
   }

   /**
    * Add a paintable to the page.
    */
   public void addPaintable(Paintable pt) {
      items.addElement(pt);
   }

   /**
    * Get the number of paintables on the page.
    */
   public int getPaintableCount() {
      return items.size();
   }

   /**
    * Get a paintable of the page.
    */
   public Paintable getPaintable(int idx) {
      return (Paintable) items.elementAt(idx);
   }

   /**
    * Remove a paintable from the page.
    */
   public void removePaintable(int idx) {
      items.removeElementAt(idx);
   }

   /**
    * Get the page background, a Color or an Image.
    */
   public Object getBackground() {
      return bg;
   }

   /**
    * Set the page background, a Color or an Image.
    */
   public void setBackground(Object bg) {
      this.bg = bg;
   }

   /**
    * Get the layout of a background image: 1 tiled, 2 centered, 0
    * stretched over the page.
    */
   public int getBackgroundLayout() {
      return bglayout;
   }

   /**
    * Set the layout of a background image: 1 tiled, 2 centered, 0
    * stretched over the page.
    */
   public void setBackgroundLayout(int layout) {
      this.bglayout = layout;
   }

   /**
    * Paint the page background, scaled from points to the graphics units.
    * @param sx horizontal scale.
    * @param sy vertical scale.
    */
   public void paintBg(Graphics g, double sx, double sy) {
      // The page size in points is scaled and truncated to whole graphics units.
      int w = (int) (size.width * sx);
      int h = (int) (size.height * sy);

      if(bg instanceof Color) {
         Color c = g.getColor();

         g.setColor((Color) bg);
         g.fillRect(0, 0, w, h);
         g.setColor(c);
      }
      else if(bg instanceof Image) {
         Image img = (Image) bg;

         if(img instanceof MetaImage) {
            img = ((MetaImage) img).getImage();
         }

         // Waiting first means the size below is known. While loading, getWidth(null) gives -1.
         Common.waitForImage(img);

         int iw = (int) (img.getWidth(null) * sx);
         int ih = (int) (img.getHeight(null) * sy);

         // This also stops the tiling loops from running forever on a zero step.
         if(iw <= 0 || ih <= 0) {
            return;
         }

         if(bglayout == 1) {
            // Tiles start at the top left corner; the last row and column may reach past the page
            // edge.
            for(int x = 0; x < w; x += iw) {
               for(int y = 0; y < h; y += ih) {
                  g.drawImage(img, x, y, iw, ih, null);
               }
            }
         }
         else if(bglayout == 2) {
            // An image larger than the page gets a negative offset and is cropped evenly on both
            // sides.
            g.drawImage(img, (w - iw) / 2, (h - ih) / 2, iw, ih, null);
         }
         else {
            g.drawImage(img, 0, 0, w, h, null);
         }
      }
   }

   /**
    * Paint the page: the background and every paintable, in the order
    * they were added. Paintables outside the clip are skipped.
    */
   public void paint(Graphics g) {
      paintBg(g, 1, 1);

      Shape clip = g.getClip();
      // A null clip means everything is painted.
      Rectangle cb = (clip == null) ? null : clip.getBounds();

      for(int i = 0; i < items.size(); i++) {
         Paintable pt = (Paintable) items.elementAt(i);

         if(cb != null && !cb.intersects(pt.getBounds())) {
            continue;
         }

         // The color is restored after each paintable, so one cannot change the color of the next.
         Color c = g.getColor();
         pt.paint(g);
         g.setColor(c);
      }
   }

   /**
    * Notify the paintables that the report is completely printed.
    */
   public void complete() {
      for(int i = 0; i < items.size(); i++) {
         Object pt = items.elementAt(i);

         if(pt instanceof fendato.report.internal.BasePaintable) {
            ((fendato.report.internal.BasePaintable) pt).complete();
         }
      }
   }

   public String toString() {
      return "StylePage[" + items.size() + " paintables]";
   }

   private Dimension size;
   private Vector items = new Vector();
   private Object bg = null;
   private int bglayout = 0;
}
