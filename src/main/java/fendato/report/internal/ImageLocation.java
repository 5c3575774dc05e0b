package fendato.report.internal;

import fendato.report.Common;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

/**
 * The location an image is loaded from: a file (a full path, or a path
 * relative to the directory of the report), a resource on the class path,
 * or a URL. An embedded image is kept in the report itself and has no
 * location to load from.
 */
public class ImageLocation implements Serializable, Cloneable {
   /**
    * No path.
    */
   public static final int NONE = 0;
   /**
    * A full file path.
    */
   public static final int FULL_PATH = 1;
   /**
    * A file path relative to the directory of the report.
    */
   public static final int RELATIVE_PATH = 2;
   /**
    * A resource on the class path.
    */
   public static final int RESOURCE = 3;
   /**
    * A URL.
    */
   public static final int IMAGE_URL = 4;

   /**
    * Create an image location.
    * @param dir the directory relative paths are resolved in.
    */
   public ImageLocation(String dir) {
      this.dir = dir;
   }

   /**
    * Get the path of the image.
    */
   public String getPath() {
      return path;
   }

   /**
    * Set the path of the image.
    */
   public void setPath(String path) {
      this.path = path;
   }

   /**
    * Get the path type: FULL_PATH, RELATIVE_PATH, RESOURCE or IMAGE_URL.
    */
   public int getPathType() {
      return type;
   }

   /**
    * Set the path type.
    */
   public void setPathType(int type) {
      this.type = type;
   }

   /**
    * Check if the image is embedded in the report.
    */
   public boolean isEmbedded() {
      return embedded;
   }

   /**
    * Set whether the image is embedded in the report.
    */
   public void setEmbedded(boolean embedded) {
      this.embedded = embedded;
   }

   /**
    * Get the directory relative paths are resolved in.
    */
   public String getDirectory() {
      return dir;
   }

   /**
    * Check if the image can be found at its location.
    */
   public boolean isImageExisting() {
      // Embedded images and locations without a path never count as existing.
      if(path == null || embedded) {
         return false;
      }

      switch(type) {
      case FULL_PATH:
         return new File(path).exists();
      case RELATIVE_PATH:
         return new File(dir, path).exists();
      case RESOURCE:
         // A resource name without a leading "/" is resolved in the package of this class.
         return getClass().getResource(path) != null;
      case IMAGE_URL:
         // A URL is not checked; it always counts as existing.
         return true;
      default:
         return false;
      }
   }

   /**
    * Load the image, null if it can not be loaded.
    */
   public Image getImage() throws Exception {
      // Embedded images and locations without a path give null rather than an error.
      if(path == null || embedded) {
         return null;
      }

      InputStream in = null;

      // NONE and unknown types give null. A file or URL that can not be opened throws instead.
      switch(type) {
      case FULL_PATH:
         in = new FileInputStream(path);
         break;
      case RELATIVE_PATH:
         in = new FileInputStream(new File(dir, path));
         break;
      case RESOURCE:
         in = getClass().getResourceAsStream(path);
         break;
      case IMAGE_URL:
         in = new URL(path).openStream();
         break;
      default:
         return null;
      }

      Image img = Common.getImage(in);

      // Waits for loading to finish, so the caller gets an image whose size is known.
      Common.waitForImage(img);
      return img;
   }

   public Object clone() {
      try {
         // Every field is a string or a primitive, so the shallow copy can be changed without
         // affecting the original.
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   public String toString() {
      return "ImageLocation[" + type + "," + path + "]";
   }

   private String dir;
   private String path;
   /**
    * New locations are relative paths and not embedded.
    */
   private int type = RELATIVE_PATH;
   private boolean embedded = false;
}
