package fendato.report;

import java.util.Vector;

/**
 * CompositeSheet bundles several reports into one: the reports are
 * printed one after another, each starting on a new page with its own
 * page setup, headers and footers.
 */
public class CompositeSheet extends ReportSheet {
   /**
    * Create an empty composite report.
    */
   public CompositeSheet() {
   }

   /**
    * Add a report at the end.
    */
   public void addReport(ReportSheet report) {
      reports.addElement(report);
   }

   /**
    * Get the number of reports.
    */
   public int getReportCount() {
      return reports.size();
   }

   /**
    * Get a report.
    */
   public ReportSheet getReport(int idx) {
      return (ReportSheet) reports.elementAt(idx);
   }

   /**
    * Get the body elements of all the reports.
    */
   public Vector getAllElements() {
      Vector all = new Vector();

      for(int i = 0; i < reports.size(); i++) {
         all.addAll(getReport(i).getAllElements());
      }

      return all;
   }

   /**
    * Rewind all the reports.
    */
   public void reset() {
      super.reset();
      currep = 0;

      for(int i = 0; i < reports.size(); i++) {
         getReport(i).reset();
      }
   }

   /**
    * Lay out the next page of the report being printed.
    * @return true if more pages follow.
    */
   public boolean printNext(StylePage page) {
      // When every report has been printed, one empty page is still started and ended so the
      // caller gets a finished page, and false stops the printing.
      if(currep >= reports.size()) {
         startPage(page);
         endPage(page, false);
         return false;
      }

      ReportSheet report = getReport(currep);

      report.setPageNumberingStart(pgnum);

      boolean more = report.printNext(page);

      if(!more) {
         currep++;
      }

      // More depends on the report index, not on the report's answer, so a finished report is
      // followed by the next report on a new page.
      more = currep < reports.size();
      endPage(page, more);
      return more;
   }

   /**
    * Create a copy of the report.
    */
   public Object clone() {
      CompositeSheet sheet = (CompositeSheet) super.clone();

      if(sheet != null) {
         // The copy gets its own vector of cloned reports, so adding a report to the copy leaves
         // this sheet unchanged.
         sheet.reports = new Vector();

         for(int i = 0; i < reports.size(); i++) {
            sheet.reports.addElement(getReport(i).clone());
         }
      }

      return sheet;
   }

   private Vector reports = new Vector();
   /**
    * Index of the report being printed. It is transient, so a deserialized sheet starts at 0 and
    * reset also sets it to 0.
    */
   private transient int currep = 0;
}
