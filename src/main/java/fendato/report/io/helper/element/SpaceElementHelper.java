/*
 * Reads a space element by taking one from createElement or building one with a space of 10, then
 * applying the common attributes, an optional Space value and the properties.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.SpaceElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class SpaceElementHelper extends ElementHelper {
   public Object read(Element elem, Object obj) throws Exception {
      String tag;
      ReportSheet rep = (ReportSheet) obj;
      SpaceElementDef spa = (SpaceElementDef) createElement(rep);

      if(spa == null) {
	 spa = new SpaceElementDef(rep, 10);
      }

      setElementAttributes(spa, elem, rep);
      
      // An integer Space attribute replaces the default only when present; a non-numeric value
      // throws.
      if((tag = Tool.getAttribute(elem, "Space")) != null) {
	 spa.setSpace(Integer.parseInt(tag));
      }

      readProperties(spa, elem);
      
      return spa;
   }
}
