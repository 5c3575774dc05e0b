package fendato.report.internal;

import fendato.report.BeanElement;
import fendato.report.BeanSheet;
import fendato.report.CubeElement;
import fendato.report.EditRegionElement;
import fendato.report.FixedContainer;
import fendato.report.PageArea;
import fendato.report.PageLayout;
import fendato.report.PageLayoutElement;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SectionLens;
import fendato.report.SubreportElement;

import java.util.Enumeration;
import java.util.Vector;

/**
 * ElementIterator walks the elements of a report, including the elements
 * inside other elements: the bands of sections, edit regions, the page
 * areas of page layouts, beans, subreports and cubes.
 */
public class ElementIterator {
   /**
    * Get all the elements of the body of a report, each container followed
    * by the elements inside it.
    */
   public static Enumeration elements(ReportSheet report) {
      // Level 0 means there is no depth limit.
      return elements(report, false, 0);
   }

   /**
    * Get the elements of a report.
    * @param report the report.
    * @param hf true to include the page header and footer elements.
    * @param level the number of container levels to go into, 0 for all.
    */
   public static Enumeration elements(ReportSheet report, boolean hf,
                                      int level) {
      Vector all = new Vector();

      // Top-level elements are at depth 1. A level of 1 returns only these elements; a level of 2
      // adds their direct children, and so on.
      add(all, report.getAllElements(), level, 1);

      if(hf) {
         // Header elements come after the body elements, and footer elements come last.
         add(all, report.getAllHeaderElements(), level, 1);
         add(all, report.getAllFooterElements(), level, 1);
      }

      return all.elements();
   }

   /**
    * Get the elements directly inside an element, an empty enumeration
    * for an element that holds no elements.
    */
   public static Enumeration elements(ReportElement elem) {
      Vector children = new Vector();

      // The checks are tried in order, so an element of several of these types is read as the
      // first type that matches.
      if(elem instanceof SectionElement) {
         addSection(children, ((SectionElement) elem).getSection());
      }
      else if(elem instanceof EditRegionElement) {
         EditRegionElement region = (EditRegionElement) elem;

         for(int i = 0; i < region.getElementCount(); i++) {
            children.addElement(region.getElement(i));
         }
      }
      else if(elem instanceof PageLayoutElement) {
         PageLayout layout = ((PageLayoutElement) elem).getPageLayout();
         // A missing layout has no page areas.
         PageArea[] areas = (layout == null) ?
            new PageArea[0] : layout.getPageAreas();

         for(int i = 0; i < areas.length; i++) {
            addContainer(children, areas[i].getElements());
         }
      }
      else if(elem instanceof BeanElement) {
         BeanSheet bean = ((BeanElement) elem).getBean();

         if(bean != null) {
            children.addAll(bean.getAllElements());
         }
      }
      else if(elem instanceof SubreportElement) {
         ReportSheet sub = ((SubreportElement) elem).getSubreport();

         if(sub != null) {
            children.addAll(sub.getAllElements());
         }
      }
      else if(elem instanceof CubeElement) {
         CubeElement cube = (CubeElement) elem;

         if(cube.getTableElement() != null) {
            children.addElement(cube.getTableElement());
         }

         if(cube.getChartElement() != null) {
            children.addElement(cube.getChartElement());
         }
      }

      return children.elements();
   }

   /**
    * Add elements, and the elements inside them up to a level.
    */
   private static void add(Vector all, Vector elems, int level, int depth) {
      for(int i = 0; i < elems.size(); i++) {
         ReportElement elem = (ReportElement) elems.elementAt(i);

         all.addElement(elem);

         // The children are added right after their container, depth first, so each container
         // comes before its contents.
         if(level == 0 || depth < level) {
            Vector children = new Vector();
            Enumeration en = elements(elem);

            while(en.hasMoreElements()) {
               children.addElement(en.nextElement());
            }

            add(all, children, level, depth + 1);
         }
      }
   }

   /**
    * Add the elements of the bands of a section, headers first, then the
    * content, then the footers.
    */
   private static void addSection(Vector children, SectionLens section) {
      if(section == null) {
         return;
      }

      addBands(children, section.getSectionHeader());

      Object content = section.getSectionContent();

      // A nested section is walked in place, so outer headers come before the inner bands and
      // outer footers after them.
      if(content instanceof SectionLens) {
         addSection(children, (SectionLens) content);
      }
      else if(content instanceof SectionBand[]) {
         addBands(children, (SectionBand[]) content);
      }

      addBands(children, section.getSectionFooter());
   }

   private static void addBands(Vector children, SectionBand[] bands) {
      // A null array of bands is treated as having no bands.
      for(int i = 0; bands != null && i < bands.length; i++) {
         addContainer(children, bands[i]);
      }
   }

   private static void addContainer(Vector children, FixedContainer cont) {
      for(int i = 0; cont != null && i < cont.getElementCount(); i++) {
         children.addElement(cont.getElement(i));
      }
   }
}
