/*
 * Builds a Hyperlink from a node's attributes and its ParameterField children.
 */
package fendato.report.io.helper;

import fendato.report.Hyperlink;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The class used to read a Hyperlink in a report.
 *
 */
public class HyperlinkHelper extends ReportHelper {
   @Override
   public Object read(Element xMainNode, Object support) throws Exception {
      Hyperlink link = new Hyperlink();
      String str;

      if((str = Tool.getAttribute(xMainNode, "Link")) != null) {
         link.setLink(str);
      }

      if((str = Tool.getAttribute(xMainNode, "TargetFrame")) != null) {
         link.setTargetFrame(str);
      }

      // Link type comes from LinkType if present, else from ReportLink, where true gives 0 and any
      // other text 1.
      if((str = Tool.getAttribute(xMainNode, "LinkType")) != null) {
         link.setLinkType(new Integer(str));
      }
      else if((str = Tool.getAttribute(xMainNode, "ReportLink")) != null) {
         if(str.equals("true")) {
            link.setLinkType(0);
         }
         else {
            link.setLinkType(1);
         }
      }
      else {
         // guess the link type from the form of the link
         if(link.getLink().indexOf("://") >= 0 ||
            link.getLink().startsWith("/"))
         {
            link.setLinkType(1);
         }
         else {
            link.setLinkType(0);
         }
      }

      String spar;

      if((spar = Tool.getAttribute(xMainNode, "SendReportParameters")) != null) {
         // Only a case-insensitive true turns this on.
         link.setSendReportParameters(spar.equalsIgnoreCase("true"));
      }

      NodeList params = Tool.getChildNodesByTagName(xMainNode, "ParameterField");

      // Each ParameterField adds one Name to Field pair, in document order.
      for(int i = 0; i < params.getLength(); i++) {
         Element param = (Element) params.item(i);
         link.setParameterField(Tool.getAttribute(param, "Name"),
                                Tool.getAttribute(param, "Field"));
      }

      return link;
   }
}
