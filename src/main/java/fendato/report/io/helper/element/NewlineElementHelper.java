/*
 * Reads a newline element from an XML node, starting from createElement's element or a new one
 * with count 1. It then applies shared attributes, an optional Count and properties.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.NewlineElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class NewlineElementHelper extends ElementHelper {
	public Object read(Element node, Object fromData) throws Exception {
		ReportSheet sheet = (ReportSheet)fromData;
		NewlineElementDef elem = (NewlineElementDef) createElement(sheet);

		if (elem == null) {
			elem = new NewlineElementDef(sheet, 1, false);
		}
		setElementAttributes(elem, node, sheet);

		String temp = null;
		if ((temp = Tool.getAttribute(node, "Count")) != null) {
			// A non-numeric Count makes parseInt throw out of read.
			elem.setCount(Integer.parseInt(temp));
		}
        readProperties(elem, node);

		return elem;
	}
}
