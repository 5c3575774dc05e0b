/*
 * Builds an area break element from its XML element: it reuses the instance that createElement
 * returns for the report or makes a default one, then applies the common element attributes and
 * the properties.
 */
package fendato.report.io.helper.element;

import fendato.report.AreaBreakElement;
import fendato.report.ReportSheet;
import fendato.report.internal.AreaBreakElementDef;
import fendato.report.io.helper.ElementHelper;

import org.w3c.dom.Element;

public class AreaBreakElementHelper extends ElementHelper {
	public Object read(Element elem, Object context) throws Exception {
		ReportSheet report = (ReportSheet) context;
		AreaBreakElement elem2 = (AreaBreakElement) createElement(report);
		
		if (elem2 == null) {
			elem2 = new AreaBreakElementDef(report);
		}
		
		setElementAttributes(elem2, elem, report);
		readProperties(elem2, elem);
		
		return elem2;
	}
}
