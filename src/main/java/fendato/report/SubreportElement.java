package fendato.report;

/**
 * A subreport element prints another report in the flow of a report.
 */
public interface SubreportElement extends ReportElement {
   /**
    * Get the sub report.
    */
   public ReportSheet getSubreport();

   /**
    * Set the sub report.
    */
   public void setSubreport(ReportSheet report);
}
