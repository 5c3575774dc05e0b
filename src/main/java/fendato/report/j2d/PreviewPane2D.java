package fendato.report.j2d;

import fendato.report.PreviewPage;
import fendato.report.PreviewPane;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * PreviewPane2D is a preview pane that draws its pages with Java 2D
 * antialiasing, so that text and lines stay smooth at every zoom.
 *
 * @see PreviewPane
 */
public class PreviewPane2D extends PreviewPane {
   /**
    * Create an empty preview pane.
    */
   public PreviewPane2D() {
      super();
   }

   /**
    * Create a page that is drawn with antialiasing.
    * @param w the page width in inches.
    * @param h the page height in inches.
    * @param res the pixels per inch at 100%.
    */
   protected PreviewPage createPage(double w, double h, int res) {
      return new PreviewPage(w, h, res) {
         protected void paintComponent(Graphics g) {
            // Swing paints components with a Graphics2D, so the cast holds for on-screen painting.
            Graphics2D g2 = (Graphics2D) g;

            // The hints are set before super.paintComponent so the whole page is drawn with them.
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // Fractional metrics keep text widths from being rounded to whole pixels, so text
            // keeps its proportions at every zoom.
            g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                                RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            super.paintComponent(g);
         }
      };
   }
}
