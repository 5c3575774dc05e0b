package fendato.report.internal;

import fendato.report.PageLayout;
import fendato.report.PageLayoutElement;
import fendato.report.ReportSheet;

/**
 * A page layout element sets the page layout of the pages that follow it.
 */
public class PageLayoutElementDef extends BaseElement
   implements PageLayoutElement
{
   /**
    * Create a page layout element that belongs to no report.
    */
   public PageLayoutElementDef() {
   }

   /**
    * Create a page layout element.
    * @param report the report.
    * @param layout the page layout.
    */
   public PageLayoutElementDef(ReportSheet report, PageLayout layout) {
      // Passes true to the base constructor, as the page break does.
      super(report, true);
      this.layout = layout;
   }

   /**
    * Get the page layout.
    */
   public PageLayout getPageLayout() {
      return layout;
   }

   /**
    * Set the page layout.
    */
   public void setPageLayout(PageLayout layout) {
      this.layout = layout;
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "PageLayout";
   }

   public Object clone() {
      PageLayoutElementDef elem = (PageLayoutElementDef) super.clone();

      if(layout != null) {
         // The layout is copied, so changing the copy's layout leaves the original's pages as they
         // are. A null layout stays null.
         elem.layout = (PageLayout) layout.clone();
      }

      return elem;
   }

   private PageLayout layout;
}
