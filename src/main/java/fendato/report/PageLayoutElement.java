package fendato.report;

/**
 * A page layout element changes the page layout (page areas and shapes)
 * of the pages that follow it.
 */
public interface PageLayoutElement extends ReportElement {
   /**
    * Get the page layout.
    */
   public PageLayout getPageLayout();

   /**
    * Set the page layout.
    */
   public void setPageLayout(PageLayout layout);
}
