package fendato.report;

import fendato.report.io.Builder;
import fendato.util.Catalog;
import fendato.util.internal.Common2D;
import fendato.widget.VFlowLayout;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.JobAttributes;
import java.awt.PageAttributes;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import standin.print.ImagePrintJob;

/**
 * PreviewPane shows the pages of a report one below the other in a
 * scrolled area, at a zoom, with a status line at the bottom. It lays the
 * report out into pages (print) and sends the pages to a printer
 * (printAction).
 * <p>
 * The pages are printed on the print job of the AWT toolkit, which lets
 * the user pick the printer. Where the report property (or system
 * property) print.image.dir names a folder, the pages are printed into
 * image files in that folder instead (see stubs/standin/print).
 *
 * @see PagedPreviewPane
 */
public class PreviewPane extends JPanel {
   /**
    * Create an empty preview pane.
    */
   public PreviewPane() {
      setLayout(new BorderLayout());
      pagePanel.setLayout(new VFlowLayout(2, GAP, GAP));
      pagePanel.setBackground(Color.gray);
      scrollpane = new JScrollPane(pagePanel,
                                   JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                   JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      // This bar replaces the default one, so scrolling updates the page number on the status
      // line.
      scrollpane.setVerticalScrollBar(vbar);
      scrollpane.getHorizontalScrollBar().setUnitIncrement(16);
      // fitting the pages to the pane follows the size of the pane
      scrollpane.getViewport().addComponentListener(new ComponentAdapter() {
         public void componentResized(ComponentEvent evt) {
            // Only a fit zoom, which is negative, depends on the size of the pane. A fixed zoom
            // keeps its scale on resize.
            if(zoom < 0) {
               zoom(zoom);
            }
         }
      });
      add(scrollpane, BorderLayout.CENTER);
      statusLB.setFont(new Font("Dialog", Font.PLAIN, 10));
      add(statusLB, BorderLayout.SOUTH);
      addKeyListener(new KeyScrollHandler(this));
   }

   /**
    * Get the toolbar of the pane.
    * @return the component returned by this method should be added to
    * the page UI, null if the pane has no toolbar.
    */
   public Component getToolbar() {
      return null;
   }

   /**
    * Lay out a report into pages and show them.
    * @param sheet the report.
    */
   public void print(ReportSheet sheet) {
      print(sheet, false);
   }

   /**
    * Lay out a report into pages and show them. The pages are shown as
    * they are laid out; this method returns when all pages are laid out or
    * the pane is cancelled.
    * @param sheet the report.
    * @param immediate true to print the pages on a printer too.
    */
   public void print(ReportSheet sheet, boolean immediate) {
      Dimension size = sheet.getPageDimension();
      boolean more = true;

      this.sheet = sheet;
      pageWidth = size.width / 72.0;
      pageHeight = size.height / 72.0;
      // Old pages go first, so the index of each new page counts from 0.
      removeAllPages();
      sheet.reset();

      // Cancelling stops only between pages; the page being laid out when cancel is called is
      // still added.
      while(more && !isCancelled()) {
         StylePage page = new StylePage(size);

         // The page is added whatever printNext returns. False only ends the loop after this page.
         more = sheet.printNext(page);
         addPage(page, pageWidth, pageHeight);
      }

      // fit the pages of the report, they may differ from the page fitted
      if(zoom < 0) {
         zoom(zoom);
      }

      showPageNumber(getVisiblePageNumber());

      // A cancelled layout is not sent to the printer.
      if(immediate && !isCancelled()) {
         printAction();
      }
   }

   /**
    * Print the pages shown on a printer, in a background thread.
    */
   public void printAction() {
      PrintJob pjob = getPrintJob();

      // A null job, such as a cancelled dialog, prints nothing. The dialog runs on this thread;
      // only the printing is started on the thread.
      if(pjob != null) {
         new PrintThread(this, pjob).start();
      }
   }

   /**
    * Get a print job: the image files of print.image.dir if set, else the
    * print job of the toolkit (the print dialog).
    * @return the print job, or null if the user cancelled.
    */
   PrintJob getPrintJob() {
      String dir = ReportEnv.getProperty("print.image.dir");
      // the job prints on the report's paper, in its orientation
      Dimension size = (sheet == null) ?
         new Dimension(612, 792) : sheet.getPageDimension();

      // With print.image.dir set, no dialog shows. Before any report is printed, the size is 612 x
      // 792 points, the same as the 8.5 x 11 inch defaults of pageWidth and pageHeight.
      if(dir != null) {
         return new ImagePrintJob(new File(dir), size);
      }

      PageAttributes page = new PageAttributes();
      // The media table is portrait, so the shorter side is matched as the width. A landscape 792
      // x 612 page gives w 8.5 and h 11, which matches NA_LETTER.
      double w = Math.min(size.width, size.height) / 72.0;
      double h = Math.max(size.width, size.height) / 72.0;

      for(int i = 0; i < MEDIA.length; i++) {
         // A 0.1 inch tolerance takes up the rounding of the table and of point sizes. No two rows
         // lie that close, so at most one matches. With no match, the default media of
         // PageAttributes stays.
         if(Math.abs(MEDIA_SIZE[i][0] - w) < 0.1 &&
            Math.abs(MEDIA_SIZE[i][1] - h) < 0.1)
         {
            page.setMedia(MEDIA[i]);
         }
      }

      // A square page counts as portrait.
      page.setOrientationRequested(size.width > size.height ?
         PageAttributes.OrientationRequestedType.LANDSCAPE :
         PageAttributes.OrientationRequestedType.PORTRAIT);

      return getToolkit().getPrintJob(Common2D.findFrame(this),
                                      Catalog.getString("Report"),
                                      new JobAttributes(), page);
   }

   // the printer papers and their sizes in inches, portrait
   private static final PageAttributes.MediaType[] MEDIA = {
      PageAttributes.MediaType.NA_LETTER, PageAttributes.MediaType.NA_LEGAL,
      PageAttributes.MediaType.EXECUTIVE, PageAttributes.MediaType.LEDGER,
      PageAttributes.MediaType.ISO_A3, PageAttributes.MediaType.ISO_A4,
      PageAttributes.MediaType.ISO_A5, PageAttributes.MediaType.ISO_B4,
      PageAttributes.MediaType.ISO_B5, PageAttributes.MediaType.JIS_B5,
      PageAttributes.MediaType.FOLIO, PageAttributes.MediaType.QUARTO,
      PageAttributes.MediaType.STATEMENT};
   /**
    * Rows line up with MEDIA by index, each holding width then height in inches. The loop reads
    * both arrays by MEDIA.length, so they must keep the same length and order.
    */
   private static final double[][] MEDIA_SIZE = {
      {8.5, 11}, {8.5, 14}, {7.25, 10.5}, {11, 17}, {11.69, 16.54},
      {8.27, 11.69}, {5.83, 8.27}, {9.84, 13.9}, {6.93, 9.84}, {7.17, 10.12},
      {8.5, 13}, {8.5, 10.83}, {5.5, 8.5}};

   /**
    * Stop laying out pages (e.g. when the window is closed).
    */
   public void cancel() {
      // cancelled is never cleared, so after cancel every later print call removes the pages and
      // adds none.
      cancelled = true;
   }

   /**
    * Check if the pane is cancelled.
    */
   public boolean isCancelled() {
      return cancelled;
   }

   /**
    * Get the page width of the report last printed, in inches.
    */
   public double getPageWidth() {
      return pageWidth;
   }

   /**
    * Get the page height of the report last printed, in inches.
    */
   public double getPageHeight() {
      return pageHeight;
   }

   /**
    * Zoom the pages.
    * @param zoom the zoom, 1 for 100%; -1 to fit the page width into the
    * pane, -2 to fit the whole page.
    */
   public void zoom(double zoom) {
      // The requested zoom is kept, negative for a fit, so the resize listener and print can redo
      // the fit. The pages get the computed scale.
      this.zoom = zoom;
      scale = (zoom > 0) ? zoom : getFitZoom(zoom);

      for(int i = 0; i < pagePanel.getComponentCount(); i++) {
         ((PreviewPage) pagePanel.getComponent(i)).setZoom(scale);
      }

      pagePanel.revalidate();
      pagePanel.repaint();
   }

   /**
    * Get the zoom that fits a page into the visible area.
    * @param fit -1 to fit the page width, -2 the whole page.
    */
   private double getFitZoom(double fit) {
      Dimension view = scrollpane.getViewport().getExtentSize();
      // The first page stands for all pages. With no pages yet, the report's page size in points
      // is used, which matches pages made at 72 pixels an inch.
      Dimension psize = (pagePanel.getComponentCount() > 0) ?
         ((PreviewPage) pagePanel.getComponent(0)).getPageSize() :
         new Dimension((int) (pageWidth * 72), (int) (pageHeight * 72));

      // not laid out yet
      if(view.width <= 0 || view.height <= 0) {
         return 1;
      }

      // The fit uses the view width less a gap at each side. A 600 pixel view and a 612 pixel page
      // give (600 - 20) / 612, about 0.95.
      double ratio = (view.width - GAP * 2) / (double) psize.width;

      // Fitting the whole page also takes the height ratio; the smaller one wins so the whole page
      // shows.
      if(fit == -2) {
         ratio = Math.min(ratio,
                          (view.height - GAP * 2) / (double) psize.height);
      }

      // a window narrower than the gaps still shows a (tiny) page
      return Math.max(ratio, 0.05);
   }

   /**
    * Show a message on the status line.
    */
   public void showStatus(String msg) {
      // an empty label has no height, the line keeps its height with a space
      statusLB.setText((msg == null || msg.length() == 0) ? " " : msg);
   }

   /**
    * Show page status on status bar.
    */
   public void showPageNumber(int page) {
      showStatus(Catalog.getString("Page") + " " + page + " " +
                 Catalog.getString("of") + " " + getPageCount());
   }

   /**
    * Get the number of the page (from 1) at the top of the visible area.
    */
   private int getVisiblePageNumber() {
      Rectangle view = scrollpane.getViewport().getViewRect();

      for(int i = 0; i < pagePanel.getComponentCount(); i++) {
         PreviewPage page = (PreviewPage) pagePanel.getComponent(i);

         // The first page whose bottom lies below the top of the view is the one shown at the top.
         if(page.getY() + page.getHeight() > view.y) {
            return page.getPageIndex() + 1;
         }
      }

      // Past all pages, the last page number is shown; with no pages, 1.
      return Math.max(pagePanel.getComponentCount(), 1);
   }

   /**
    * Called when the pages are scrolled: shows the page number.
    */
   protected void pagingAction(AdjustmentEvent evt) {
      showPageNumber(getVisiblePageNumber());
   }

   /**
    * Get the number of pages.
    */
   public int getPageCount() {
      return pagePanel.getComponentCount();
   }

   /**
    * Get the style pages shown.
    */
   public Enumeration getStylePages() {
      Vector pages = new Vector();

      for(int i = 0; i < pagePanel.getComponentCount(); i++) {
         pages.addElement(((PreviewPage) pagePanel.getComponent(i))
                          .getStylePage());
      }

      return pages.elements();
   }

   /**
    * Create a page.
    * @param w the page width in inches.
    * @param h the page height in inches.
    * @param res the pixels per inch at 100%.
    */
   protected PreviewPage createPage(double w, double h, int res) {
      return new PreviewPage(w, h, res);
   }

   /**
    * Add a page at the end.
    * @param page the style page shown on the page, may be null.
    * @param w the page width in inches.
    * @param h the page height in inches.
    */
   protected PreviewPage addPage(StylePage page, double w, double h) {
      // Pages are made at 72 pixels an inch, so 100% shows one pixel per point. Subclasses may
      // return their own page from createPage.
      PreviewPage preview = createPage(w, h, 72);

      preview.setStylePage(page);
      // The index is the count before the add, so pages number from 0 in the order they are added.
      preview.setPageIndex(pagePanel.getComponentCount());
      // The page gets the applied scale, not the requested zoom, which may be a negative fit
      // value.
      preview.setZoom(scale);
      preview.addMouseListener(new ClickFocusAdapter(this));
      pagePanel.add(preview);
      pagePanel.revalidate();
      return preview;
   }

   /**
    * Remove all the pages.
    */
   protected void removeAllPages() {
      pagePanel.removeAll();
      pagePanel.revalidate();
      pagePanel.repaint();
   }

   /**
    * Remove all the pages shown.
    */
   public void removeAll() {
      // Overrides Container.removeAll to clear only the pages, so the scroll pane and status line
      // stay in the pane.
      removeAllPages();
   }

   /**
    * Get the vertical scroll bar.
    */
   Adjustable getVAdjustable() {
      return scrollpane.getVerticalScrollBar();
   }

   /**
    * Get the amount a scroll bar moves for a page up or down: the visible
    * height (or width) of the pages.
    */
   int getBlockIncrement(Adjustable adj) {
      Dimension view = scrollpane.getViewport().getExtentSize();

      // One page up or down moves by the full visible extent on that axis.
      return (adj.getOrientation() == Adjustable.VERTICAL) ?
         view.height : view.width;
   }

   /**
    * Save the report (template, parameters and data) to a file the user
    * picks.
    */
   void saveReport() {
      JFileChooser chooser = new JFileChooser();

      // Without a report, nothing is saved and no dialog shows.
      if(sheet == null ||
         chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
         return;
      }

      try {
         OutputStream out = new FileOutputStream(chooser.getSelectedFile());

         Builder.saveReport(sheet, out);
         out.close();
      }
      catch(Exception ex) {
         // Failures are only logged; the user sees no message.
         ReportLog.print(ex, 4);
      }
   }

   /**
    * The vertical scroll bar of the pane. Scrolling it shows the number of
    * the page scrolled to on the status line.
    */
   class StatusScrollBar extends JScrollBar implements AdjustmentListener {
      StatusScrollBar() {
         super(JScrollBar.VERTICAL);
         setUnitIncrement(16);
         addAdjustmentListener(this);
      }

      public void adjustmentValueChanged(AdjustmentEvent evt) {
         pagingAction(evt);
      }
   }

   /**
    * The report last printed.
    */
   ReportSheet sheet;
   /**
    * The scroll pane of the pages.
    */
   JScrollPane scrollpane;
   private static final int GAP = 10;
   /**
    * The pages, one below the other. Without pages it keeps the room of an
    * empty page, so a window packed before the report is laid out fits a
    * page.
    */
   private JPanel pagePanel = new JPanel() {
      public Dimension getPreferredSize() {
         if(getComponentCount() > 0) {
            return super.getPreferredSize();
         }

         // An empty panel takes one page plus gaps: 8.5 x 11 inches at scale 1 gives 632 x 812.
         return new Dimension((int) (pageWidth * 72 * scale) + GAP * 2,
                              (int) (pageHeight * 72 * scale) + GAP * 2);
      }
   };
   private StatusScrollBar vbar = new StatusScrollBar();
   /**
    * Starts as a space so the status line has its height before any message.
    */
   private JLabel statusLB = new JLabel(" ");
   /**
    * zoom is the request (1 for 100%, -1 or -2 for a fit). scale is the factor applied to the
    * pages, and it is always positive.
    */
   private double zoom = 1;
   private double scale = 1;
   private double pageWidth = 8.5;
   private double pageHeight = 11;
   private boolean cancelled = false;
}
