package fendato.report.design;

import fendato.report.Paintable;
import fendato.report.ReportElement;
import fendato.report.SectionBand;
import fendato.report.SectionLens;
import fendato.report.StylePage;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.SectionPaintable;

/**
 * DesignView is the view of the designer that shows the report being
 * designed, a page at a time.
 */
public interface DesignView {
   /**
    * Get the page the designer shows.
    */
   public Page getCurrentPage();

   /**
    * A page of the report as the designer shows it.
    */
   public static class Page {
      /**
       * Create the designer page of a generated page.
       */
      public Page(StylePage page) {
         this.page = page;
      }

      /**
       * Find the paintable of the section that holds a band.
       * @param band a header, content or footer band of a section.
       * @return the section paintable, null if no section on the page
       * holds the band.
       */
      public SectionPaintable getSectionPaintable(SectionBand band) {
         for(int i = 0; i < page.getPaintableCount(); i++) {
            Paintable pt = page.getPaintable(i);

            if(!(pt instanceof SectionPaintable)) {
               continue;
            }

            ReportElement elem = pt.getElement();

            // Bands are matched by identity, and the first section paintable that holds the band
            // is returned.
            if(elem instanceof SectionElementDef &&
               contains(((SectionElementDef) elem).getSection(), band))
            {
               return (SectionPaintable) pt;
            }
         }

         return null;
      }

      /**
       * Check if a section or one of its nested sections holds a band.
       */
      private static boolean contains(SectionLens section, SectionBand band) {
         // A section's content is a band, an array of bands or a nested section. The loop follows
         // nested sections and ends at the first content that is not a section.
         while(section != null) {
            if(contains(section.getSectionHeader(), band) ||
               contains(section.getSectionFooter(), band))
            {
               return true;
            }

            Object content = section.getSectionContent();

            if(content == band) {
               return true;
            }

            if(content instanceof SectionBand[] &&
               contains((SectionBand[]) content, band))
            {
               return true;
            }

            section = (content instanceof SectionLens) ?
               (SectionLens) content : null;
         }

         return false;
      }

      private static boolean contains(SectionBand[] bands, SectionBand band) {
         // A null array is treated as empty.
         for(int i = 0; bands != null && i < bands.length; i++) {
            if(bands[i] == band) {
               return true;
            }
         }

         return false;
      }

      private StylePage page;
   }
}
