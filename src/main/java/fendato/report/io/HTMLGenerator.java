package fendato.report.io;

import fendato.report.Common;
import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.Size;
import fendato.report.StylePage;
import fendato.report.internal.HTMLWriter;
import fendato.report.internal.ImageLocation;
import fendato.report.internal.MetaImage;
import fendato.report.internal.ReportGenerator;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Generates HTML format.
 */
public class HTMLGenerator implements Generator {
   /**
    * Constructor.
    * @param stream the file stream.
    */
   public HTMLGenerator(OutputStream stream) {
      this(stream, true);
   }

   /**
    * Constructor.
    * @param stream the file stream.
    * @param pagination keep the pagination of the original page layout.
    */
   public HTMLGenerator(OutputStream stream, boolean pagination) {
      setOutput(stream);
      this.pagination = pagination;
   }

   /**
    * Set the stream for the output file.
    * @param output the file stream.
    */
   @Override
   public void setOutput(OutputStream output) {
      try {
         this.output = output;
         // The writer encodes as UTF-8 to match the charset declared in the meta tag that
         // writePages emits. If the encoding is rejected, the error is only logged and the
         // previous writer stays in place.
         this.writer = new PrintWriter(new OutputStreamWriter(output, "UTF8"));
      }
      catch(UnsupportedEncodingException ex) {
         ReportLog.print(ex, 4);
      }
   }

   /**
    * Get the output stream for the output file.
    */
   @Override
   public OutputStream getOutput() {
      return output;
   }

   /**
    * Set the size of the report sheet. Ignored by this generator.
    * @param size the given size.
    */
   public void setPageSize(Size size) {
   }

   /**
    * Get the size of the report sheet.
    * @return null always.
    */
   public Dimension getPageSize() {
      return null;
   }

   /**
    * Set the output stream for images and documents.
    * @param out For the HTML generator, it could be a ZipOutputStream that
    * contains all the images, a File which represents either a directory,
    * or a ZIP file.
    */
   public void setDataOutput(Object out) {
      // Any other type is ignored and the current data output is kept. Setting one kind clears the
      // other, so getOutputStream sees a single destination.
      if(out instanceof ZipOutputStream) {
         zipout = (ZipOutputStream) out;
         dataLoc = null;
      }
      else if(out instanceof File) {
         dataLoc = (File) out;
         zipout = null;
      }
   }

   /**
    * Set the URI prefix string on the browser that will access the generated
    * pages.
    * @param imgPrefix the URI prefix.
    */
   public void setImageURIPrefix(String imgPrefix) {
      this.imgPrefix = imgPrefix;
   }

   /**
    * Get the URI prefix string on the browser that will access the generated
    * pages.
    * @return the URI prefix string on the browser.
    */
   public String getImageURIPrefix() {
      return imgPrefix;
   }

   /**
    * Get the data of a file that was kept in memory because no data output
    * was set.
    */
   public byte[] getFile(String name) {
      return (byte[]) datamap.get(name);
   }

   /**
    * Generates the file.
    * @param sheet the report whose content is to be generated.
    */
   @Override
   public void generate(ReportSheet sheet) throws IOException {
      this.sheet = sheet;
      sheet.getPageSize();

      if(pagination) {
         generate(ReportGenerator.generateAll(sheet).elements());
      }
      else {
         generate(ReportGenerator.generate(sheet, false));
      }
   }

   /**
    * Generates the file.
    * @param enumeration the enumeration of the pages generated.
    */
   public void generate(Enumeration enumeration) throws IOException {
      File tf = null;
      OutputStream out = null;
      ZipOutputStream zout = null;

      // A ZipOutputStream holds only one open entry at a time, and images are added as entries
      // while the pages are written. So the HTML goes to a temporary file first and is copied into
      // the archive as "report.html" after all the images.
      if(getOutput() instanceof ZipOutputStream) {
         do {
            // The name uses the last four digits of the clock, e.g. htmlTemp1234.html.
            // createNewFile fails when the file already exists, so the loop retries until it
            // claims an unused name.
            tf = new File(".", "htmlTemp" +
                          System.currentTimeMillis() % 10000 + ".html");
         } while(!tf.createNewFile());

         tf.deleteOnExit();

         out = new FileOutputStream(tf);
         zout = (ZipOutputStream) getOutput();
         // From here on the generator's own output points at the temporary file, and the caller's
         // zip receives the images.
         setOutput(out);
         setDataOutput(zout);
      }

      writePages(enumeration);

      if(zipout != null) {
         zipout.flush();

         // A zip opened here on the data file is finished and released once the pages are written.
         if(dataLoc != null) {
            zipout.close();
            zipout = null;
         }
      }

      writer.flush();

      // The temporary stream is closed first so that all HTML bytes are in the file before it is
      // read back.
      if(tf != null){
         out.close();
         FileInputStream in = new FileInputStream(tf);
         byte[] buf = new byte[4096];
         int blen;

         zout.putNextEntry(new ZipEntry("report.html"));

         while((blen = in.read(buf)) >= 0) {
            zout.write(buf, 0, blen);
         }

         // This closes the caller's zip stream, so nothing more can be added to it after
         // generation.
         zout.close();
         in.close();
         tf.delete();
      }
   }

   /**
    * Fast generation to the output stream.
    * @param sheet the source report.
    * @param pageset a set of pages into which the source report has been
    * broken.
    */
   @Override
   public void generate(ReportSheet sheet, Enumeration pageset)
      throws IOException
   {
      if(pageset != null) {
         generate(pageset);
      }
      else {
         generate(sheet);
      }
   }

   /**
    * Write all the pages to the output stream.
    * @param pages the pages whose contents are to be written.
    */
   protected void writePages(Enumeration pages) {
      Object bg = sheet != null ? sheet.getBackground() : null;

      if(bg == null) {
         bg = Color.white;
      }

      // The flag is reset so that a cancel from an earlier run does not stop this one. It is
      // checked only between pages, so a page already being written always completes.
      cancelled = false;
      writer.println("<html>");
      writer.println("<header>");
      writer.println("<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>");
      writer.println("</header>");

      if(bg instanceof Color) {
        writer.print("<body bgcolor=\"#" + Tool.colorToHTMLString((Color) bg) + "\"");
      }
      else if(bg instanceof Image) {
        String uri = getImageURI(writeImage((Image) bg));
        writer.print("<body background=\"" + uri + "\"");
      }
      else {
         writer.print("<body");
      }

      writer.println(" leftmargin=0 topmargin=0 marginwidth=0 marginheight=0>");

      int idx = 0;

      while(pages.hasMoreElements() && !cancelled) {
         StylePage page = (StylePage) pages.nextElement();
         // Each page gets its own writer and its own style block, numbered from zero in page
         // order.
         HTMLWriter2 writer = new HTMLWriter2(this, page, idx++);
         this.writer.println("<style>");
         writer.writeStyles(this.writer);
         this.writer.println("</style>");
         writer.writePage(this.writer);
      }

      writer.println("</body></html>");
      writer.flush();
   }

   /**
    * Cancel the generation process.
    */
   public void cancel() {
      cancelled = true;
   }

   /**
    * Generate an image file name.
    * @param suffix the suffix of the file extension.
    */
   protected String getImageFileName(String suffix) {
      // The counter is static and shared by all generators, so the lock is on the class object
      // rather than on this instance. Names therefore stay unique across generators in one JVM,
      // e.g. image_1.png, then image_2.jpg.
      synchronized((generatorClass == null) ?
	 (generatorClass = loadClass("fendato.report.io.HTMLGenerator")) : generatorClass) {
         return "image_" + imgIdx++ + suffix;
      }
   }

   /**
    * Write an image to the output stream, return a name of the image.
    * This method will be called during HTML file generation if an image is
    * encountered in the report.
    * @param image the image to be written.
    * @return the name of the image.
    */
   protected String writeImage(Image image) {
      synchronized(datamap) {
         String iname = null;
         // The suffix defaults to .png. A MetaImage without its own suffix gets .jpg, and an
         // image.type property of "jpeg" also gives .jpg.
         String suffix = ".png";
         String type = ReportEnv.getProperty("image.type", "png");

         // images with path type 4 are referenced by their path directly
         if(image instanceof MetaImage &&
            ((MetaImage) image).getImageLocation().getPathType() == 4)
         {
            ImageLocation loc = ((MetaImage) image).getImageLocation();
            return loc.getPath();
         }
         else if(image instanceof MetaImage) {
            MetaImage mimg = (MetaImage) image;

            if(mimg.getSuffix() == null) {
               suffix = ".jpg";
            }
            else {
               suffix = "." + mimg.getSuffix();
            }
         }
         else if(type != null && type.equalsIgnoreCase("jpeg")) {
            suffix = ".jpg";
         }

         OutputStream out;

         // Names already held in memory are skipped.
         do {
            iname = getImageFileName(suffix);
         } while(datamap.get(iname) != null);

         try {
            out = getOutputStream(iname);
            Common.writeImage(image, out, type);

            // Only in-memory buffers are kept in datamap, where getFile can read them back.
            if(out instanceof ByteArrayOutputStream) {
               datamap.put(iname, ((ByteArrayOutputStream) out).toByteArray());
            }

            // The shared zip stream stays open for later entries; putNextEntry ends the current
            // one.
            if(out != zipout) {
               out.close();
            }
         }
         catch(Exception e) {
            // A failed write is only logged, and the name is still returned.
            ReportLog.print(e, 4);
         }

         return iname;
      }
   }

   /**
    * Get the URI for a resource. This method must be overriden in the
    * subclass if the URI is not just the resource name itself.
    */
   protected String getResourceURI(String resource) {
      return resource;
   }

   /**
    * Get the URI for an image. This method must be overriden if the URI is
    * not just the image name itself.
    */
   protected String getImageURI(String image) {
      // For example, a prefix of "img" or "img/" with image_1.png both give "img/image_1.png".
      if(imgPrefix != null) {
         return imgPrefix.endsWith("/") ? imgPrefix + image :
            imgPrefix + "/" + image;
      }

      return image;
   }

   /**
    * Get the output stream to write the contents of an image with the given
    * name to. This can be overridden to output the image to a different
    * output.
    */
   protected OutputStream getOutputStream(String iname) throws IOException {
      OutputStream out;

      // An existing directory gets one file per image. Any other non-null dataLoc, including a
      // path not yet created, is opened once per generation as a zip file and reused. With no
      // data output the bytes stay in memory. dataLoc defaults to the current directory.
      if(dataLoc != null && dataLoc.isDirectory()) {
         out = new FileOutputStream(new File(dataLoc, iname));
      }
      else {
         if(zipout == null && dataLoc != null) {
            zipout = new ZipOutputStream(new FileOutputStream(dataLoc));
         }

         if(zipout != null) {
            zipout.putNextEntry(new ZipEntry(iname));
            out = zipout;
         }
         else {
            out = new ByteArrayOutputStream();
         }
      }

      return out;
   }

   /**
    * Load class.
    */
   static Class loadClass(String cls) {
      try {
	 return Class.forName(cls);
      }
      catch(ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   static class HTMLWriter2 extends HTMLWriter {
      public HTMLWriter2(HTMLGenerator htmlgen, StylePage page, int idx) {
         super(page, idx);
         ghtml = htmlgen;
         // Layout runs in the constructor so that styles and page content can be written right
         // after.
         layoutPage();
      }

      public void writePage(PrintWriter out) {
         super.writePage(out);
      }

      public void writeStyles(PrintWriter out) {
         super.writeStyles(out);
      }

      /**
       * Image and resource hooks are routed to the generator so that its subclass overrides apply
       * to every page.
       */
      protected String writeImage(Image image) {
         return ghtml.writeImage(image);
      }

      protected String getResourceURI(String resource) {
         return ghtml.getResourceURI(resource);
      }

      protected String getImageURI(String image) {
         return ghtml.getImageURI(image);
      }

      private final HTMLGenerator ghtml;
   };

   protected PrintWriter writer;
   protected OutputStream output;
   private ReportSheet sheet;
   private Hashtable datamap = new Hashtable();
   /**
    * Because this is static, image numbering continues across generator instances and runs.
    */
   private static long imgIdx = 1;
   File dataLoc = new File(".");
   ZipOutputStream zipout = null;
   String imgPrefix = null;
   boolean cancelled = false;
   boolean pagination = true;
   static Class generatorClass;
}
