package fendato.report;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * PreviewPage shows one page of a report in a preview pane, drawn at the
 * zoom of the pane.
 *
 * @see PreviewPane
 */
public class PreviewPage extends JComponent {
   /**
    * Create an empty page.
    * @param width the page width in inches, used until a style page is set.
    * @param height the page height in inches, used until a style page is
    * set.
    * @param resolution the pixels per inch at 100%.
    */
   public PreviewPage(double width, double height, int resolution) {
      this.width = width;
      this.height = height;
      this.resolution = resolution;
   }

   /**
    * Set the style page shown. The page takes the size of the style page.
    */
   public void setStylePage(StylePage page) {
      this.page = page;
      // The preferred size follows the style page, so the parent has to lay out again.
      revalidate();
   }

   /**
    * Get the style page shown.
    */
   public StylePage getStylePage() {
      return page;
   }

   /**
    * Set the index of the page in the report, from 0.
    */
   public void setPageIndex(int idx) {
      this.idx = idx;
   }

   /**
    * Get the index of the page in the report, from 0.
    */
   public int getPageIndex() {
      return idx;
   }

   /**
    * Set the zoom, 1 for 100%.
    */
   public void setZoom(double zoom) {
      this.zoom = zoom;
      // revalidate picks up the new preferred size. repaint is still needed because the scale in
      // paintComponent changes even when the rounded size does not.
      revalidate();
      repaint();
   }

   /**
    * Get the size of the page at 100%, in pixels.
    */
   public Dimension getPageSize() {
      // the style page size is in points, 72 an inch
      double w = (page == null) ? width : page.getPageDimension().width / 72.0;
      double h = (page == null) ? height :
         page.getPageDimension().height / 72.0;

      // Inches times resolution, rounded. A 612 x 792 point page gives 612 x 792 at 72 an inch and
      // 816 x 1056 at 96.
      return new Dimension((int) Math.round(w * resolution),
                           (int) Math.round(h * resolution));
   }

   public Dimension getPreferredSize() {
      Dimension size = getPageSize();

      return new Dimension((int) Math.round(size.width * zoom),
                           (int) Math.round(size.height * zoom));
   }

   /**
    * Draw the page: white paper with a border and the contents of the
    * style page scaled from points to the zoom.
    */
   protected void paintComponent(Graphics g) {
      Dimension size = getSize();

      g.setColor(Color.white);
      g.fillRect(0, 0, size.width, size.height);
      g.setColor(Color.gray);
      // Minus 1 keeps the right and bottom edges of the border inside the component.
      g.drawRect(0, 0, size.width - 1, size.height - 1);

      if(page == null) {
         return;
      }

      // Painting on a copy keeps the scale and color off g, which Swing goes on using; the copy is
      // disposed after.
      Graphics2D g2 = (Graphics2D) g.create();
      // The style page draws in points, so zoom 1.5 at 96 an inch scales by 1.5 * 96 / 72 = 2.
      double scale = zoom * resolution / 72;

      g2.scale(scale, scale);
      g2.setColor(Color.black);
      page.paint(g2);
      g2.dispose();
   }

   private StylePage page;
   private double width, height;
   private int resolution;
   private int idx = 0;
   private double zoom = 1;
}
