package fendato.report.internal;

import fendato.report.Paintable;
import fendato.report.ReportSheet;
import fendato.report.StylePage;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * ReportGenerator runs a report into pages for the generators (text,
 * HTML, RTF, Excel ...): all the pages at once, page by page as they are
 * asked for, or as one page without page breaks.
 */
public class ReportGenerator {
   /**
    * Lay out all the pages of a report.
    * @return the pages (StylePage).
    */
   public static Vector generateAll(ReportSheet sheet) {
      Vector pages = new Vector();
      // The enumeration resets the sheet, so the layout starts from the first page.
      Enumeration e = new PageEnumeration(sheet);

      while(e.hasMoreElements()) {
         pages.addElement(e.nextElement());
      }

      // Pages are completed only after the last one is laid out.
      for(int i = 0; i < pages.size(); i++) {
         ((StylePage) pages.elementAt(i)).complete();
      }

      return pages;
   }

   /**
    * Lay out a report.
    * @param sheet the report.
    * @param paging true for the pages of the report, laid out as they are
    * asked for; false for one page (a SingleStylePage) that holds all the
    * pages one below the other, without page breaks.
    * @return the pages (StylePage).
    */
   public static Enumeration generate(ReportSheet sheet, boolean paging) {
      if(paging) {
         return new PageEnumeration(sheet);
      }

      Vector pages = generateAll(sheet);
      Dimension d = sheet.getPageDimension();
      // The height starts at 0 and grows with each page added.
      SingleStylePage single = new SingleStylePage(new Dimension(d.width, 0));

      for(int i = 0; i < pages.size(); i++) {
         single.addPage((StylePage) pages.elementAt(i));
      }

      Vector vec = new Vector();
      vec.addElement(single);
      return vec.elements();
   }

   /**
    * The pages of a report, laid out one at a time.
    */
   static class PageEnumeration implements Enumeration {
      PageEnumeration(ReportSheet sheet) {
         this.sheet = sheet;
         // Two enumerations on one sheet share its state, so starting one restarts the layout.
         sheet.reset();
      }

      public boolean hasMoreElements() {
         return more;
      }

      public Object nextElement() {
         if(!more) {
            throw new NoSuchElementException();
         }

         // The page is made before printNext is asked. An empty report still gives one page.
         StylePage page = new StylePage(sheet.getPageDimension());

         // False means this page is the last one.
         more = sheet.printNext(page);
         return page;
      }

      private ReportSheet sheet;
      private boolean more = true;
   }

   /**
    * SingleStylePage is a page without a fixed height: the pages of a
    * report one below the other.
    */
   public static class SingleStylePage extends StylePage {
      /**
       * Create an empty page of a width.
       */
      public SingleStylePage(Dimension size) {
         super(size);
      }

      /**
       * Add the paintables of a page below the pages added before.
       */
      public void addPage(StylePage page) {
         Dimension size = getPageDimension();
         // The height so far is the offset of the new page. Behind two pages 800 high, a paintable
         // at y 10 moves to 1610.
         int dy = size.height;

         // The background is taken from the first page that has one.
         if(getBackground() == null) {
            setBackground(page.getBackground());
            setBackgroundLayout(page.getBackgroundLayout());
         }

         for(int i = 0; i < page.getPaintableCount(); i++) {
            Paintable pt = page.getPaintable(i);
            Point loc = pt.getLocation();

            // The paintable itself is moved, so the page it came from sees the new location too.
            pt.setLocation(new Point(loc.x, loc.y + dy));
            addPaintable(pt);
         }

         Dimension pd = page.getPageDimension();

         setPageDimension(new Dimension(Math.max(size.width, pd.width),
                                        dy + pd.height));
      }
   }
}
