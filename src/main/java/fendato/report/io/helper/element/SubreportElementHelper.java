/*
 * Reads a subreport element: its resource with a from-bean flag, an optional ID, the properties,
 * and then parameter links that map a parameter name to a field.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.SubreportElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SubreportElementHelper extends ElementHelper {
   public Object read(Element elem, Object obj) throws Exception {
      String tag;
      ReportSheet rep = (ReportSheet) obj;
      boolean frombean = false;
      SubreportElementDef sep = (SubreportElementDef) createElement(rep);

      if(sep == null) {
	 sep = new SubreportElementDef(rep);
      }

      // FromBean is read first because setResource takes the flag; only the exact, case-sensitive
      // "true" sets it.
      if((tag = Tool.getAttribute(elem, "FromBean")) != null) {
	 frombean = tag.equals("true");
      }

      if((tag = Tool.getAttribute(elem, "Resource")) != null) {
	 sep.setResource(tag, frombean);
      }

      if((tag = Tool.getAttribute(elem, "ID")) != null) {
	 sep.setID(tag);
      }

      readProperties(sep, elem);

      NodeList links = Tool.getChildNodesByTagName(elem, "Link");

      for(int i = 0; i < links.getLength(); i++) {
	 Element link = (Element) links.item(i);
	 String pname = Tool.getAttribute(link, "Name");
	 String field = Tool.getAttribute(link, "Field");

	 // A Link missing either Name or Field is skipped.
	 if(pname != null && field != null) {
	    sep.setParameterLink(pname, field);
	 }
      }

      return sep;
   }
}
