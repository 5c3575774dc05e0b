/*
 * Builds an OrderInfo from an element's attributes and an optional namedgroups child. The caller
 * may pass a starting order as an Integer, and a sort attribute replaces it. The interval and
 * option values are always applied together. The named group is parsed by the helper that
 * getReportHelper returns for that child, using the inherited version and type fields.
 */
package fendato.report.io.helper;

import fendato.report.internal.binding.NamedGroupInfo;
import fendato.report.internal.binding.OrderInfo;
import fendato.report.io.helper.filter.NamedGroupInfoHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OrderInfoHelper extends ReportHelper {
   @Override
   public Object read(Element elem, Object obinfo) throws Exception {
      // With no Integer passed the order starts at 1; a sort attribute can still replace it below.
      int order = obinfo != null ? ((Integer) obinfo).intValue() : 1;
      OrderInfo orderInfo = new OrderInfo(order);
      String sort;

      // order
      if((sort = Tool.getAttribute(elem, "sort")) != null) {
         orderInfo.setOrder(Integer.parseInt(sort));
      }

      // interval
      double intervalValue = 0;
      int intervalOption = 0;
      String interval;

      // An absent interval or option leaves 0 and setInterval still runs, e.g. interval="2.5"
      // alone gives (2.5, 0).
      if  ((interval = Tool.getAttribute(elem, "interval")) != null) {
         intervalValue = Double.valueOf(interval).doubleValue();
      }

      if  ((interval = Tool.getAttribute(elem, "option")) != null) {
         intervalOption = Integer.parseInt(interval);
      }

      orderInfo.setInterval(intervalValue, intervalOption);

      // others
      if((sort = Tool.getAttribute(elem, "others")) != null) {
         orderInfo.setOthers(Integer.parseInt(sort));
      }

      // named groups
      NodeList listNodes = Tool.getChildNodesByTagName(elem, "namedgroups");

      // Only the first namedgroups child is read; any further ones are ignored.
      if(listNodes.getLength() > 0) {
         Element lelem = (Element) listNodes.item(0);
         NamedGroupInfo ninfo = (NamedGroupInfo) ((NamedGroupInfoHelper)
            ReportHelper.getReportHelper(lelem, reportVersion, reportType)).read(lelem, null);
         orderInfo.setNamedGroupInfo(ninfo);
      }

      return orderInfo;
   }
}
