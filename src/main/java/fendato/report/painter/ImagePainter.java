package fendato.report.painter;

import fendato.report.Common;
import fendato.report.ScaledPainter;
import fendato.report.Size;
import fendato.report.internal.MetaImage;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * ImagePainter paints an image. The image is drawn at its own size, or
 * scaled to the area it is painted in.
 */
public class ImagePainter implements ScaledPainter {
   /**
    * Create a painter of an image.
    */
   public ImagePainter(Image img) {
      this.img = img;
   }

   /**
    * Get the image.
    */
   public Image getImage() {
      return img;
   }

   /**
    * Set the image.
    */
   public void setImage(Image img) {
      this.img = img;
   }

   /**
    * Get the size of the image in pixels, (0, 0) for no image.
    */
   public Dimension getPreferredSize() {
      if(img == null) {
         return new Dimension(0, 0);
      }

      // The image must be loaded before its size is known. getWidth and getHeight return -1 while
      // the size is unknown, and max turns that into 0.
      Common.waitForImage(img);
      return new Dimension(Math.max(0, img.getWidth(null)),
                           Math.max(0, img.getHeight(null)));
   }

   /**
    * Get the size of the image in inches, at 72 pixels per inch.
    */
   public Size getSize() {
      Dimension d = getPreferredSize();
      // At 72 pixels per inch, a 144 x 36 image is 2 x 0.5 inches.
      return new Size(d.width / 72f, d.height / 72f);
   }

   /**
    * Draw the image scaled to the area. A MetaImage is drawn as the image
    * it loads.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      // A MetaImage may give no image; then nothing is drawn.
      Image image = (img instanceof MetaImage) ?
         ((MetaImage) img).getImage() : img;

      if(image != null) {
         Common.waitForImage(image);
         // The image is stretched to w x h, so its aspect ratio is not kept.
         g.drawImage(image, x, y, w, h, null);
      }
   }

   /**
    * An image is scaled to the area it is painted in.
    */
   public boolean isScalable() {
      return true;
   }

   private transient Image img;
}
