/*
 * Reads a tab element, created by createElement or built with argument 0, applying common
 * attributes, tab attributes, an optional RightTab flag and properties in that order.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.TabElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class TabElementHelper extends ElementHelper {
   public Object read(Element elem, Object obj) throws Exception {
      String tag;
      ReportSheet rep = (ReportSheet) obj;
      TabElementDef tab = (TabElementDef) createElement(rep);

      if(tab == null) {
	 tab = new TabElementDef(rep, 0);
      }

      setElementAttributes(tab, elem, rep);
      setTabAttributes(tab, elem);

      // RightTab becomes true only for "true" in any case; with no attribute the setting is left
      // unchanged.
      if((tag = Tool.getAttribute(elem, "RightTab")) != null) {
	 tab.setRightTab(tag.equalsIgnoreCase("true"));
      }

      readProperties(tab, elem);
      
      return tab;
   }
}
