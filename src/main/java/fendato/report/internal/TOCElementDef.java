package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.TOC;
import fendato.report.TOCElement;

/**
 * A table of contents lists the headings of the report with the pages
 * they are printed on. The TOC gives the font, indentation and leader
 * line of each heading level.
 */
public class TOCElementDef extends BaseElement implements TOCElement {
   /**
    * Create a table of contents that belongs to no report.
    */
   public TOCElementDef() {
   }

   /**
    * Create a table of contents.
    * @param report the report.
    * @param toc the look of the table of contents.
    */
   public TOCElementDef(ReportSheet report, TOC toc) {
      // This passes true to BaseElement, where a tab passes false.
      super(report, true);
      this.toc = toc;
   }

   /**
    * Get the look of the table of contents.
    */
   public TOC getTOC() {
      return toc;
   }

   /**
    * Set the look of the table of contents.
    */
   public void setTOC(TOC toc) {
      this.toc = toc;
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "TOC";
   }

   /**
    * Every table of contents starts with TOC.DEFAULT, including one made with no report; only the
    * two-argument constructor or setTOC replaces it.
    */
   private TOC toc = TOC.DEFAULT;
}
