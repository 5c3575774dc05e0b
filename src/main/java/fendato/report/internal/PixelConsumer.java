package fendato.report.internal;

import fendato.report.ReportLog;

import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
 * PixelConsumer reads the pixels of an image, as ARGB values in rows from
 * the top.
 */
public class PixelConsumer {
   /**
    * Read the pixels of an image.
    */
   public PixelConsumer(Image img) {
      fendato.report.Common.waitForImage(img);
      // getWidth and getHeight return -1 while the size is not known; clamping to 0 makes the
      // pixel array empty rather than failing on a negative size.
      width = Math.max(0, img.getWidth(null));
      height = Math.max(0, img.getHeight(null));
      pixels = new int[width * height];

      PixelGrabber grabber = new PixelGrabber(img, 0, 0, width, height,
                                              pixels, 0, width);

      try {
         grabber.grabPixels();
      }
      catch(InterruptedException ex) {
         // On interruption the grab stops, and the pixels not yet read stay 0.
         ReportLog.print(ex, 4);
      }
   }

   /**
    * Get the image width.
    */
   public int getWidth() {
      return width;
   }

   /**
    * Get the image height.
    */
   public int getHeight() {
      return height;
   }

   /**
    * Get the pixels, ARGB values in rows from the top.
    */
   public int[] getPixels() {
      return pixels;
   }

   private int width;
   private int height;
   private int[] pixels;
}
