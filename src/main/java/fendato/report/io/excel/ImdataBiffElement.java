package fendato.report.io.excel;

import fendato.report.Common;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * A picture object of the sheet made from an image (an image element, an
 * image in a table cell or a painter drawn into an image).
 */
public class ImdataBiffElement extends OBJBiffElement {
   /**
    * Create a picture object of an image.
    */
   protected ImdataBiffElement(Image image) {
      // The image is not copied; a BufferedImage passed here is the picture itself.
      this.image = image;
   }

   /**
    * Create a picture object of an image.
    */
   public static ImdataBiffElement createImdataBiffElement(Image image) {
      return new ImdataBiffElement(image);
   }

   /**
    * Get the image as a buffered image, loading it first if it is not
    * loaded yet. An image without size gives a 1 by 1 picture.
    */
   protected BufferedImage getPicture() {
      // A BufferedImage is used as it is, so this path never waits or converts.
      if(image instanceof BufferedImage) {
         return (BufferedImage) image;
      }

      Common.waitForImage(image);

      // An image not yet known reports -1 and an empty one 0; at least 1 keeps the BufferedImage
      // constructor from throwing.
      int w = Math.max(1, image.getWidth(null));
      int h = Math.max(1, image.getHeight(null));
      BufferedImage img = new BufferedImage(w, h,
                                            BufferedImage.TYPE_INT_ARGB);
      Graphics g = img.getGraphics();

      g.drawImage(image, 0, 0, null);
      g.dispose();
      // Keep the converted image so the next call takes the first branch.
      image = img;

      return img;
   }

   private Image image;
}
