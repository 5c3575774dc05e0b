/*
 * Prints the pane's style pages on a separate thread, showing a printing status while it runs and
 * clearing it when done.
 */
package fendato.report;

import fendato.util.Catalog;
import fendato.util.GroupedThread;

import java.awt.Dimension;
import java.awt.PrintJob;

/**
 * Thread used to print a report.
 */
class PrintThread extends GroupedThread {
   PrintThread(PreviewPane pane, PrintJob pjob) {
      this.pane = pane;
      this.pjob = pjob;
   }

   public void run() {
      pane.showStatus(Catalog.getString("Printing") + "...");

      try {
         Dimension dim = Common.print(pane.sheet,
                                      pane.getStylePages(),
                                      null, pjob);

         if(dim != null && pane.sheet != null) {
            // Page size is in inches, so times 72 gives points; if the printed size differs, the
            // sheet is reset and laid out again in the pane.
            if(dim.width != pane.getPageWidth() * 72  ||
               dim.height != pane.getPageHeight() * 72) {
               pane.sheet.reset();
               pane.print(pane.sheet);
            }
         }
      }
      catch(Exception e) {
         // Errors are logged, and the status is still cleared below.
         ReportLog.print(e, 4);
      }

      pane.showStatus("");
   }

   private final PreviewPane pane;
   private final PrintJob pjob;
}
