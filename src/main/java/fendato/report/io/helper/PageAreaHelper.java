/*
 * Reads one page area. Its geometry, border and layout flags come from the element's attributes,
 * then its child elements are turned into report elements placed in a FixedContainer. Each child
 * other than Bounds is parsed by the helper getReportHelper returns, with the sheet passed
 * through. A following Bounds child gives the rectangle for that element. The container is
 * attached to the area only if it holds at least one element.
 */
package fendato.report.io.helper;

import fendato.report.FixedContainer;
import fendato.report.PageArea;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PageAreaHelper extends ReportHelper {
   @Override
   public Object read(Element elem, Object psheet) throws Exception {
      ReportSheet sheet = (ReportSheet) psheet;

      // The zero rectangle is a placeholder; readPageAreaProperties overwrites all four values
      // from the X, Y, Width and Height attributes.
      PageArea pareas = new PageArea(0, 0, 0, 0);
      readPageAreaProperties(pareas, elem);

      String elemCount = Tool.getAttribute(elem,"Elements");
      int count = (elemCount == null) ? 0 : Integer.parseInt(elemCount);
      NodeList list = elem.getChildNodes();

      // A failure while reading children is logged and the area is still returned, without its
      // elements; errors from the attributes read above are not caught here.
      try {
         FixedContainer container = new FixedContainer(sheet);
         ReportElement lastElem = null;

         for(int i = 0;i < list.getLength(); ++i) {
            if(list.item(i) instanceof Element) {
               Element elm = (Element)list.item(i);

               // A Bounds child positions the element read most recently, so each element must
               // come before its Bounds.
               if(elm.getTagName().equals("Bounds")) {
                  Rectangle rec = new Rectangle();
                  rec.x = Integer.parseInt(Tool.getAttribute(elm,"X"));
                  rec.y = Integer.parseInt(Tool.getAttribute(elm,"Y"));
                  rec.width = Integer.parseInt(Tool.getAttribute(elm,"Width"));
                  rec.height = Integer.parseInt(Tool.getAttribute(elm,"Height"));
                  container.addElement(lastElem, rec);
               }
               else {
                  lastElem = (ReportElement) ((ElementHelper)
                     ReportHelper.getReportHelper(elm, reportVersion, reportType)).read(elm, sheet);
               }
            }
         }

         if(container.getElementCount() > 0) {
            pareas.setElements(container);
         }
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
      }

      return pareas;
   }

   private void readPageAreaProperties(PageArea area, Element elem) {
      area.x = Double.parseDouble(Tool.getAttribute(elem, "X"));
      area.y = Double.parseDouble(Tool.getAttribute(elem, "Y"));
      area.width = Double.parseDouble(Tool.getAttribute(elem,"Width"));
      area.height = Double.parseDouble(Tool.getAttribute(elem,"Height"));
      area.setRelative(Boolean.valueOf(Tool.getAttribute(elem,"Relative")).booleanValue());
      area.setBorder(Integer.parseInt(Tool.getAttribute(elem,"Border")));
      String flow = Tool.getAttribute(elem, "Flow");

      if(flow != null) {
         area.setFlow(Boolean.valueOf(flow).booleanValue());
      }

      String repeat = Tool.getAttribute(elem, "Repeat");

      if(repeat != null) {
         area.setRepeat(Boolean.valueOf(repeat).booleanValue());
      }

      String borderColor = Tool.getAttribute(elem, "BorderColor");

      // The attribute is one packed RGB integer, e.g. "255" gives pure blue.
      if(borderColor != null) {
         area.setBorderColor(new Color(Integer.parseInt(borderColor)));
      }

      String insetsOption = Tool.getAttribute(elem, "Insets");

      if(insetsOption != null) {
         // Insets are listed as top,left,bottom,right, e.g. "5,0,5,0" gives 5 above and 5 below.
         String[] value = Tool.split(insetsOption, ',');
         int top = Integer.parseInt(value[0]);
         int left = Integer.parseInt(value[1]);
         int bottom = Integer.parseInt(value[2]);
         int right = Integer.parseInt(value[3]);
         area.setInsets(new Insets(top, left, bottom, right));
      }
   }
}
