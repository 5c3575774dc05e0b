package fendato.report;

import fendato.report.internal.BaseElement;
import fendato.report.internal.ShapePaintable;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

/**
 * StyleSheet is a flow report: its elements are printed one after
 * another, like text in a document, in the print areas of the pages.
 * The print area of a page is the page inside the margins, below the
 * header and above the footer, unless a page layout (PageLayoutElement)
 * divides the page into areas. Elements flow from one area to the next
 * and from one page to the next.
 */
public class StyleSheet extends ReportSheet {
   /**
    * Create an empty report.
    */
   public StyleSheet() {
   }

   /**
    * Add an element at the end of the report.
    * @return the element ID.
    */
   public String addElement(ReportElement elem) {
      return addTo(elements, elem);
   }

   /**
    * Get the number of body elements.
    */
   public int getElementCount() {
      return elements.size();
   }

   /**
    * Get a body element.
    */
   public ReportElement getElement(int idx) {
      return (ReportElement) elements.elementAt(idx);
   }

   /**
    * Get all the body elements.
    */
   public Vector getAllElements() {
      return elements;
   }

   /**
    * Get the page layouts of the page layout elements of the report.
    * @return an enumeration of PageLayout.
    */
   public Enumeration getElementPageLayouts() {
      Vector layouts = new Vector();

      for(int i = 0; i < elements.size(); i++) {
         Object elem = elements.elementAt(i);

         if(elem instanceof PageLayoutElement) {
            PageLayout layout = ((PageLayoutElement) elem).getPageLayout();

            if(layout != null) {
               layouts.addElement(layout);
            }
         }
      }

      return layouts.elements();
   }

   /**
    * Rewind the report for printing from the first page.
    */
   public void reset() {
      super.reset();
      layout = null;
      nextLayout = null;
      layoutStart = 0;
   }

   /**
    * Set the page layout used from the next page on.
    */
   protected void setPageLayout(PageLayout layout) {
      nextLayout = layout;

      // In header mode the layout waits for the next page without forcing a break.
      if(!headerMode) {
         // the layout starts on a new page
         pageBreak = true;
      }
   }

   /**
    * Lay out the next page: the header and footer, then the body
    * elements from where the last page stopped, through the areas of the
    * page.
    * @return true if more pages follow.
    */
   public boolean printNext(StylePage page) {
      // page layouts at the top of a page apply to the page
      while(current < elements.size() &&
            elements.elementAt(current) instanceof PageLayoutElement &&
            ((ReportElement) elements.elementAt(current)).isVisible())
      {
         // Every visible page layout element at the current position is consumed; the last one
         // wins.
         nextLayout = ((PageLayoutElement) elements.elementAt(current))
            .getPageLayout();
         current++;
      }

      if(nextLayout != null) {
         layout = nextLayout;
         nextLayout = null;
         // layoutStart marks the first page of the layout. Fixed elements of areas that do not
         // repeat print only on that page.
         layoutStart = pgnum;
      }

      // A layout's orientation applies only to this page; the finally block restores it.
      int saveOrientation = getOrientation();

      if(layout != null && layout.getOrientation() != null) {
         setOrientation(layout.getOrientation().intValue());
      }

      try {
         startPage(page);

         Rectangle body = getBodyArea();
         Vector top = new Vector();

         if(current < elements.size()) {
            top.addElement(elements.elementAt(current));
         }

         printHeaderFooter(page, body, top);

         Rectangle[] areas = getAreas(page, body);
         int start = current;
         int count = page.getPaintableCount();

         // Breaks left over from the previous page must not end this one before it starts.
         pageBreak = false;
         areaBreak = false;

         for(int i = 0; i < areas.length; i++) {
            // Each flow area starts empty at its own top left corner.
            printBox = areas[i];
            printHead = new Position(0, 0);
            lineItems = new Vector();
            lineH = 0;

            boolean more = printNextArea(page, elements, false);

            // A page break ends the page even if areas remain; an area break only moves on to the
            // next area.
            if(!more || pageBreak) {
               break;
            }
         }

         // Cleared so that the next page starts without a pending break.
         pageBreak = false;
         areaBreak = false;

         // an element that prints nothing on an empty page is skipped, so
         // the report does not print empty pages forever
         if(current == start && current < elements.size() &&
            page.getPaintableCount() == count)
         {
            ReportLog.print("Element does not fit on a page, skipped: " +
                            ((ReportElement) elements.elementAt(current))
                            .getID(), 3);
            // The continuation state of the skipped element is dropped with it.
            contstate.remove(elements.elementAt(current));
            current++;
         }

         boolean more = current < elements.size();

         endPage(page, more);
         return more;
      }
      finally {
         setOrientation(saveOrientation);
      }
   }

   /**
    * Get the flow areas of the page, and print the fixed elements and
    * shapes of the page layout.
    */
   private Rectangle[] getAreas(StylePage page, Rectangle body) {
      if(layout == null) {
         return new Rectangle[] {body};
      }

      Vector flows = new Vector();
      PageArea[] areas = layout.getPageAreas();
      Rectangle mbox = getBodyArea();

      for(int i = 0; areas != null && i < areas.length; i++) {
         PageArea area = areas[i];
         // Relative areas are offset from the body area. Area units are inches times 72, so x 1.5
         // becomes 108 points.
         int ox = area.isRelative() ? mbox.x : 0;
         int oy = area.isRelative() ? mbox.y : 0;
         Rectangle box = new Rectangle(ox + (int) (area.x * 72),
                                       oy + (int) (area.y * 72),
                                       (int) (area.width * 72),
                                       (int) (area.height * 72));
         java.awt.Insets in = area.getInsets();

         // The border is drawn around the outer box, before the insets shrink it.
         if(area.getBorder() != StyleConstants.NONE) {
            PageLayout.Rectangle line = new PageLayout.Rectangle(
               box.x, box.y, box.width, box.height);

            line.setStyle(area.getBorder());
            line.setColor(area.getBorderColor());
            page.addPaintable(new ShapePaintable(line));
         }

         if(in != null) {
            box = new Rectangle(box.x + in.left, box.y + in.top,
                                box.width - in.left - in.right,
                                box.height - in.top - in.bottom);
         }

         FixedContainer fixed = area.getElements();

         // Without repeat, the fixed elements print only on the first page of the layout.
         if(fixed != null && fixed.getElementCount() > 0 &&
            (area.isRepeat() || pgnum == layoutStart))
         {
            printFixedElements(page, fixed, box.x, box.y, 0,
                               Integer.MAX_VALUE);
         }

         if(area.isFlow()) {
            flows.addElement(box);
         }
      }

      PageLayout.Shape[] shapes = layout.getShapes();

      for(int i = 0; shapes != null && i < shapes.length; i++) {
         if(shapes[i] != null) {
            page.addPaintable(new ShapePaintable(shapes[i]));
         }
      }

      // A layout with no flow areas still gets the body area, so elements keep flowing.
      if(flows.size() == 0) {
         flows.addElement(body);
      }

      Rectangle[] boxes = new Rectangle[flows.size()];
      flows.copyInto(boxes);
      return boxes;
   }

   /**
    * Copy the contents of this report to another report.
    * @param meta true if the copy is made from a meta-template, its
    * elements are then marked as coming from the template.
    */
   protected void copyStyleSheet(StyleSheet sheet, boolean meta) {
      copyReportSheet(sheet);
      sheet.elements = cloneElements(elements, sheet);
      sheet.parameters = (Vector) parameters.clone();
      // The copy starts with no layout, as after reset.
      sheet.layout = null;
      sheet.nextLayout = null;

      if(meta) {
         sheet.setFromMetaTemplate(true);

         // Every element is cast to BaseElement here.
         for(int i = 0; i < sheet.elements.size(); i++) {
            ((BaseElement) sheet.elements.elementAt(i))
               .setFromMetaTemplate(true);
         }
      }
   }

   /**
    * Create a copy of the report.
    */
   public Object clone() {
      StyleSheet sheet = (StyleSheet) super.clone();

      if(sheet != null) {
         sheet.elements = cloneElements(elements, sheet);
         sheet.parameters = (Vector) parameters.clone();
      }

      return sheet;
   }

   public String toString() {
      return "StyleSheet [" + getElementCount() + "]";
   }

   /**
    * The body elements.
    */
   protected Vector elements = new Vector();
   private transient PageLayout layout = null;
   private transient PageLayout nextLayout = null;
   private transient int layoutStart = 0;
}
