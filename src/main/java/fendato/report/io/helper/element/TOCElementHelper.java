/*
 * Reads a table-of-contents element, building a default TOC style if none is created, and applies
 * common attributes, an optional style class and properties.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.TOC;
import fendato.report.internal.TOCElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import java.io.IOException;

import org.w3c.dom.Element;

public class TOCElementHelper extends ElementHelper {
   public Object read(Element elem, Object obj) throws Exception {
      String tag;
      ReportSheet rep = (ReportSheet) obj;
      TOCElementDef toc = (TOCElementDef) createElement(rep);

      if(toc == null) {
	 toc = new TOCElementDef(rep, TOC.DEFAULT);
      }

      setElementAttributes(toc, elem, rep);
      
      if((tag = Tool.getAttribute(elem, "Style")) != null) {
	 // Style names a class that is loaded without initialization through this helper's class
	 // loader, must be a TOC type, and is built through its no-argument constructor.
	 try {
	    Class cls = Class.forName(tag, false,
	       TOCElementHelper.class.getClassLoader());

	    if(!TOC.class.isAssignableFrom(cls)) {
	       throw new IOException("Class " + tag + " not found");
	    }

	    toc.setTOC((TOC) cls.newInstance());
	 }
	 catch(Exception e) {
	    throw new IOException("Class " + tag + " not found");
	 }
      }

      readProperties(toc, elem);

      return toc;
   }
}
