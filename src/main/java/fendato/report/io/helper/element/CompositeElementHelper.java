/*
 * Reads a composite element: it reuses or creates one over an empty container, sets ID and
 * visibility only when given, then reads properties. Unlike most helpers here it skips
 * setElementAttributes, and it processes no child XML elements.
 */
package fendato.report.io.helper.element;

import fendato.report.CompositeElement;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.internal.CompositeElementDef;
import fendato.report.internal.EmptyContainer;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class CompositeElementHelper extends ElementHelper {
	public Object read(Element elem, Object context) throws Exception {
		ReportSheet report = (ReportSheet) context;
		ReportElement elem2 = (CompositeElement) createElement(report);
		
		if (elem2 == null) {
			elem2 = new CompositeElementDef(report, new EmptyContainer());
		}
		
		String id = Tool.getAttribute(elem, "ID");
		
		if (id != null) {
			elem2.setID(id);
		}
		
		String visible = Tool.getAttribute(elem, "Visible");
		
		if (visible != null) {
			// Any present value other than "true" in any case hides the element.
			elem2.setVisible(visible.equalsIgnoreCase("true"));
		}
		
		readProperties(elem2, elem);
		
		return elem2;
	}
}
