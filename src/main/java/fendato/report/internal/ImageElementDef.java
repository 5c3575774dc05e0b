package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.painter.ImagePainter;

import java.awt.Image;

/**
 * An image element paints an image. The image is embedded in the report,
 * or loaded from its location (a file, a resource or a URL) when the
 * report is printed.
 */
public class ImageElementDef extends PainterElementDef {
   /**
    * Create an image element that belongs to no report.
    */
   public ImageElementDef() {
   }

   /**
    * Create an image element without an image.
    * @param report the report.
    */
   public ImageElementDef(ReportSheet report) {
      super(report, new ImagePainter(null));
      // Relative paths resolve in the report's directory, or in the current directory when there
      // is no report or directory.
      String dir = (report == null) ? null : report.getDirectory();

      loc = new ImageLocation(dir == null ? "." : dir);
   }

   /**
    * Get the location of the image.
    */
   public ImageLocation getImageLocation() {
      return loc;
   }

   /**
    * Set the location of the image.
    */
   public void setImageLocation(ImageLocation loc) {
      this.loc = loc;
      // Every change of location, path or type makes a new painter, unless the image is embedded
      // or has no path.
      loadImage();
   }

   /**
    * Get the path of the image.
    */
   public String getPath() {
      return loc.getPath();
   }

   /**
    * Set the path of the image, and load the image from it.
    */
   public void setPath(String path) {
      loc.setPath(path);
      loadImage();
   }

   /**
    * Get the path type, an ImageLocation path type.
    */
   public int getPathType() {
      return loc.getPathType();
   }

   /**
    * Set the path type.
    */
   public void setPathType(int type) {
      loc.setPathType(type);
      loadImage();
   }

   /**
    * Check if the image is embedded in the report.
    */
   public boolean isEmbedded() {
      return loc.isEmbedded();
   }

   /**
    * Set whether the image is embedded in the report.
    */
   public void setEmbedded(boolean embedded) {
      // Changing only the embedded flag loads nothing; the painter keeps its image.
      loc.setEmbedded(embedded);
   }

   /**
    * Get the image.
    */
   public Image getImage() {
      return ((ImagePainter) getPainter()).getImage();
   }

   /**
    * Set the image.
    */
   public void setImage(Image img) {
      // The location is left as it was.
      setPainter(new ImagePainter(img));
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "Image";
   }

   public Object clone() {
      ImageElementDef elem = (ImageElementDef) super.clone();

      // The copy gets its own location, so changing its path leaves the original alone. The new
      // painter shares the same Image object.
      elem.loc = (ImageLocation) loc.clone();
      elem.setPainter(new ImagePainter(getImage()));
      return elem;
   }

   /**
    * Refer the painter to the image at the location. The image is loaded
    * when it is painted.
    */
   private void loadImage() {
      // Embedded images, and locations without a path, keep the current painter.
      if(!loc.isEmbedded() && loc.getPath() != null) {
         setPainter(new ImagePainter(new MetaImage(loc)));
      }
   }

   /**
    * Only elements built without a report keep this location, which resolves relative paths in the
    * current directory.
    */
   private ImageLocation loc = new ImageLocation(".");
}
