/*
 * Reads sheet-wide page settings from a report element into a ReportSheet: margins, header and
 * footer distances from the page edge, the first page number, horizontal wrap and tab stops.
 */
package fendato.report.io.helper;

import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class ReportHelper4_4 extends ReportHelper {
   
   protected void readReportAttributes(ReportSheet sheet, Element elem) {
      // read the margin settings and assign them to the ReportSheet
      setMargin(sheet, elem);
     
      // a missing attribute stops reading the remaining edge and
      // page numbering settings
      try {
        sheet.setHeaderFromEdge(Double.valueOf(Tool.getAttribute(elem, "HeaderFromEdge")));
        sheet.setFooterFromEdge(Double.valueOf(Tool.getAttribute(elem, "FooterFromEdge")));
        // The stored start is one less than the attribute, e.g. PageNumbering="1" is stored as 0.
        sheet.setPageNumberingStart(Integer.parseInt(Tool.getAttribute(elem, "PageNumbering"))-1);
      }
      catch(NullPointerException _npe) {
         // ignore
      }
      catch(NumberFormatException _nfe) {
         // ignore
      }

      // get horizontal wrap boolean
      String wrap = Tool.getAttribute(elem, "HorizontalWrap");

      if(wrap != null) {
         // Any casing of "true" turns wrap on; any other value turns it off.
         sheet.setHorizontalWrap(wrap.equalsIgnoreCase("true"));
      }

      // parse tabstops
      String tabstops = Tool.getAttribute(elem, "TabStops");

      if(tabstops != null) {
         String[] tabs = Tool.split(tabstops, ',');
         double[] array = new double[tabs.length];

         // A value that fails to parse is logged and replaced by the previous stop, or by 0 for
         // the first, e.g. "1,x,3" gives 1.0, 1.0, 3.0.
         for(int i = 0; i < array.length; i++) {
            try {
               array[i] = Double.valueOf(tabs[i]).doubleValue();
            }
            catch(Exception ex) {
               ReportLog.print(ex, 4);
               array[i] = i > 0 ? array[i-1] : 0;
            }
         }

         sheet.setCurrentTabStops(array);
      }
   }
}
