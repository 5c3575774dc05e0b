/*
 * Builds a conditional page break element from XML: reuse or create, common attributes, an
 * optional CondHeight, then properties.
 */
package fendato.report.io.helper.element;

import fendato.report.CondPageBreakElement;
import fendato.report.ReportSheet;
import fendato.report.internal.CondPageBreakElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class CondPageBreakElementHelper extends ElementHelper {
	public Object read(Element elem, Object context) throws Exception {
		ReportSheet report = (ReportSheet) context;
		CondPageBreakElement elem2 = (CondPageBreakElement) createElement(report);
		
		if (elem2 == null) {
			// When created here, the condition height starts at 1 until the CondHeight attribute
			// overrides it.
			elem2 = new CondPageBreakElementDef(report, 1);
		}
		
		setElementAttributes(elem2, elem, report);
		
		String condHeight = Tool.getAttribute(elem, "CondHeight");
		
		if (condHeight != null) {
			// CondHeight is parsed as a double, so "1.5" gives 1.5; unparseable text throws
			// NumberFormatException out of read.
			elem2.setCondHeight(Double.valueOf(condHeight).doubleValue());
		}
		
		readProperties(elem2, elem);
		
		return elem2;
	}
}
