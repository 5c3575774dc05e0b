package fendato.report.internal;

import fendato.report.Common;
import fendato.report.ReportElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;

/**
 * ImageButtonPainter paints a button showing an image. The image is a
 * resource on the class path or a file.
 */
public class ImageButtonPainter extends FieldPainter {
   /**
    * Create an image button painter for an element.
    */
   public ImageButtonPainter(ReportElement elem) {
      super(elem);
   }

   /**
    * Get the value submitted for the button, its name.
    */
   public Object getValue() {
      // The button submits its name as its value.
      return getName();
   }

   /**
    * The button has no value to set.
    */
   public void setValue(Object val) {
   }

   /**
    * Get the image resource.
    */
   public String getResource() {
      return resource;
   }

   /**
    * Set the image resource.
    */
   public void setResource(String resource) {
      this.resource = resource;
      // Dropping the loaded image makes the next paint load it from the new resource.
      this.image = null;
   }

   /**
    * Paint the image; a gray button when the image can't be loaded.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      if(!isEnabled()) {
         g = new DimGraphics(g);
      }

      Image img = getImage();

      if(img != null) {
         g.drawImage(img, x, y, w, h, null);
      }
      else {
         g.setColor(Color.lightGray);
         // Drawing within w-1 and h-1 keeps the box and its 3D edge inside the w by h area.
         g.fillRect(x, y, w - 1, h - 1);
         g.setColor(Color.gray);
         g.draw3DRect(x, y, w - 1, h - 1, true);
      }
   }

   /**
    * The size of the image.
    */
   public Dimension getPreferredSize() {
      Image img = getImage();

      // 20x20 is the size when there is no image. getWidth and getHeight give -1 while the image
      // size is still unknown.
      return (img == null) ? new Dimension(20, 20) :
         new Dimension(img.getWidth(null), img.getHeight(null));
   }

   /**
    * Load the image from the resource, or from a file of that name.
    */
   private Image getImage() {
      // An image is loaded once per resource. A failed load leaves image null, so it is tried
      // again on every call.
      if(image == null && resource != null) {
         image = Common.getImage(this, resource);

         // The class path is tried first, then a file of the same name.
         if(image == null && new File(resource).exists()) {
            try {
               image = Common.getImage(new FileInputStream(resource));
            }
            catch(Exception ex) {
               // the button is painted without its image
            }
         }

         waitImage(image);
      }

      return image;
   }

   private String resource;
   /**
    * The image is not serialized; it is loaded again from the resource when needed.
    */
   private transient Image image;
}
