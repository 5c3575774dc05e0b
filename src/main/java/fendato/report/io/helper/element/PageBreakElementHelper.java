/*
 * Reads a page break element from an XML node, reusing the element from createElement or creating
 * one. It applies only the shared element attributes and properties.
 */
package fendato.report.io.helper.element;

import fendato.report.PageBreakElement;
import fendato.report.ReportSheet;
import fendato.report.internal.PageBreakElementDef;
import fendato.report.io.helper.ElementHelper;

import org.w3c.dom.Element;

public class PageBreakElementHelper extends ElementHelper {
	public Object read(Element node, Object fromData) throws Exception {
		ReportSheet sheet = (ReportSheet)fromData;

		PageBreakElement elem = (PageBreakElement) createElement(sheet);

		if (elem == null) {
			elem = new PageBreakElementDef(sheet);
         }
		setElementAttributes(elem, node, sheet);
        readProperties(elem, node);

		return elem;
	}
}
