package fendato.report;

/**
 * A table of contents element lists the headings of the report with their
 * page numbers.
 */
public interface TOCElement extends ReportElement {
   /**
    * Get the look of the table of contents.
    */
   public TOC getTOC();

   /**
    * Set the look of the table of contents.
    */
   public void setTOC(TOC toc);
}
