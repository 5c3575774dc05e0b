/*
 * Stand-in for the printer's print job (java.awt.PrintJob) that the AWT toolkit gives through
 * Toolkit.getPrintJob and its print dialog: no printer can be had here. Each page printed on it
 * is drawn into a PNG image, page1.png, page2.png, ..., in a folder: a preview pane prints on it
 * when the report property or system property print.image.dir names that folder
 * (fendato.report.PreviewPane.printAction). The paper is the size the program hands it, in
 * points and in the orientation printed (the report's page); the images have 2 pixels a point.
 */
package standin.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.PrintJob;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * A print job that prints into image files.
 */
public class ImagePrintJob extends PrintJob {
   /**
    * Create a print job that writes its pages into a folder, made if
    * missing.
    * @param page the paper size in points, as it is printed.
    */
   public ImagePrintJob(File dir, Dimension page) {
      this.dir = dir;
      this.paper = new Dimension(page);
      dir.mkdirs();
   }

   /**
    * Get the graphics of the next page, in points. The page before it is
    * written to its file.
    */
   public Graphics getGraphics() {
      // AWT sends a page when its Graphics is disposed. Here disposing does nothing: the page is
      // written only when the next page is asked for or the job ends.
      writePage();
      page = new BufferedImage(paper.width * SCALE, paper.height * SCALE,
                               BufferedImage.TYPE_INT_RGB);

      Graphics2D g = page.createGraphics();

      g.setColor(Color.white);
      g.fillRect(0, 0, page.getWidth(), page.getHeight());
      g.setColor(Color.black);
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                         RenderingHints.VALUE_ANTIALIAS_ON);
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                         RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      g.scale(SCALE, SCALE);
      return g;
   }

   /**
    * Get the paper size in points.
    */
   public Dimension getPageDimension() {
      return new Dimension(paper);
   }

   /**
    * Get the resolution of the page graphics: points, 72 an inch.
    */
   public int getPageResolution() {
      return 72;
   }

   /**
    * The pages are written in the order they are printed.
    */
   public boolean lastPageFirst() {
      return false;
   }

   /**
    * Write the last page and end the job.
    */
   public void end() {
      writePage();
   }

   private void writePage() {
      if(page == null) {
         return;
      }

      count++;

      // written under another name first, so a reader never sees half a page
      File tmp = new File(dir, "page" + count + ".tmp");

      try {
         ImageIO.write(page, "png", tmp);
         tmp.renameTo(new File(dir, "page" + count + ".png"));
      }
      catch(IOException ex) {
         throw new RuntimeException(ex);
      }

      page = null;
   }

   private static final int SCALE = 2;
   private final File dir;
   private final Dimension paper;
   private BufferedImage page;
   private int count = 0;
}
