/*
 * Reads a separator element by taking one from createElement or building a default with argument
 * 0, then applying the common attributes, the optional integer Style and SeparatorAdvance, and
 * finally the properties.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.SeparatorElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class SeparatorElementHelper extends ElementHelper {
   public Object read(Element elem, Object obj) throws Exception {
      String tag;
      ReportSheet rep = (ReportSheet) obj;
      SeparatorElementDef sep = (SeparatorElementDef) createElement(rep);

      if(sep == null) {
	 sep = new SeparatorElementDef(rep, 0);
      }

      setElementAttributes(sep, elem, rep);
      
      // Each integer attribute is set only when present; a non-numeric value makes parseInt throw
      // out of read.
      if((tag = Tool.getAttribute(elem, "Style")) != null) {
	 sep.setStyle(Integer.parseInt(tag));
      }

      if((tag = Tool.getAttribute(elem, "SeparatorAdvance")) != null) {
	 sep.setSeparatorAdvance(Integer.parseInt(tag));
      }

      readProperties(sep, elem);
      
      return sep;
   }
}
