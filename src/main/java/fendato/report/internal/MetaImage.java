package fendato.report.internal;

import fendato.report.ReportLog;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

/**
 * An image that knows the location it is loaded from. The image is loaded
 * when it is first used, so a report keeps the location and writers can
 * refer to the image by its path.
 */
public class MetaImage extends Image implements java.io.Serializable {
   /**
    * Create an image loaded from a location.
    */
   public MetaImage(ImageLocation loc) {
      this.loc = loc;
   }

   /**
    * Get the location of the image.
    */
   public ImageLocation getImageLocation() {
      return loc;
   }

   /**
    * Get the image, loading it from its location the first time.
    */
   public Image getImage() {
      // Loading is tried only while no image is held. A failure is logged and leaves img null, so
      // the next call tries again.
      if(img == null && loc != null) {
         try {
            img = loc.getImage();
         }
         catch(Exception ex) {
            ReportLog.print(ex, 4);
         }
      }

      return img;
   }

   /**
    * Set the loaded image.
    */
   public void setImage(Image img) {
      this.img = img;
   }

   /**
    * Get the suffix (file type) of the image path, e.g. gif, null if the
    * path has none.
    */
   public String getSuffix() {
      String path = (loc == null) ? null : loc.getPath();

      if(path == null) {
         return null;
      }

      int dot = path.lastIndexOf('.');

      // No suffix when the last dot is in a directory name or ends the path: "a.b/c" and "img."
      // give null, "x.GIF" gives "gif".
      if(dot < 0 || dot < path.lastIndexOf('/') || dot == path.length() - 1) {
         return null;
      }

      return path.substring(dot + 1).toLowerCase();
   }

   public int getWidth(ImageObserver observer) {
      Image img = getImage();
      // -1 means the size is not known, as in Image, and is also returned when the image cannot be
      // loaded.
      return (img == null) ? -1 : img.getWidth(observer);
   }

   public int getHeight(ImageObserver observer) {
      Image img = getImage();
      return (img == null) ? -1 : img.getHeight(observer);
   }

   public ImageProducer getSource() {
      Image img = getImage();
      return (img == null) ? null : img.getSource();
   }

   public Graphics getGraphics() {
      Image img = getImage();
      return (img == null) ? null : img.getGraphics();
   }

   public Object getProperty(String name, ImageObserver observer) {
      Image img = getImage();
      // UndefinedProperty from Image is returned when there is no image.
      return (img == null) ? UndefinedProperty :
         img.getProperty(name, observer);
   }

   public void flush() {
      // flush never triggers a load.
      if(img != null) {
         img.flush();
      }
   }

   private ImageLocation loc;
   /**
    * Transient: only the location is serialized, and the image is loaded again on first use after
    * reading.
    */
   private transient Image img;
}
