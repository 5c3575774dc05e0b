/*
 * Assembles a PageLayout from Shape and Area children, each parsed by the helper getReportHelper
 * returns for it, and sets an optional orientation.
 */
package fendato.report.io.helper;

import fendato.report.PageArea;
import fendato.report.PageLayout;
import fendato.report.ReportSheet;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PageLayoutHelper extends ReportHelper {
   @Override
   public Object read(Element elem, Object psheet) throws Exception {
      ReportSheet sheet = (ReportSheet) psheet;
      NodeList list = Tool.getChildNodesByTagName(elem, "Shapes");
      // Shapes may sit inside a Shapes wrapper or directly under the element; without the wrapper
      // the Shape children are read from the element itself.
      Element elm = list.getLength() == 0 ? elem : (Element) list.item(0);
      list = Tool.getChildNodesByTagName(elm, "Shape");
      PageLayout.Shape[] shapes = new PageLayout.Shape[list.getLength()];

      for(int i = 0; i < list.getLength(); i++) {
         Element el = (Element) list.item(i);
         shapes[i] = (PageLayout.Shape) ((ShapeHelper)
            ReportHelper.getReportHelper(el, reportVersion, reportType)).read(el, null);
      }

      list = Tool.getChildNodesByTagName(elem, "Area");
      PageArea[] areas = new PageArea[list.getLength()];

      // Areas need the sheet so their children can be built as report elements; shapes are read
      // with no context.
      for(int i = 0; i < list.getLength(); i++) {
         Element el = (Element) list.item(i);
         areas[i] = (PageArea) ((PageAreaHelper)
            ReportHelper.getReportHelper(el, reportVersion, reportType)).read(el, sheet);
      }

      // The array order follows the document order of the Area children.
      PageLayout playout = new PageLayout(areas);
      playout.setShapes(shapes);
      String ori = Tool.getAttribute(elem, "Orientation");

      if(ori != null) {
         playout.setOrientation(Integer.valueOf(ori));
      }

      return playout;
   }
}
