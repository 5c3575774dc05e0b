/*
 * Reads a page layout element from an XML node, reusing or creating the element. The layout itself
 * is read by a PageLayoutHelper, with the sheet passed as its data, and the result is stored on
 * the element.
 */
package fendato.report.io.helper.element;

import fendato.report.PageLayout;
import fendato.report.ReportSheet;
import fendato.report.internal.PageLayoutElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.report.io.helper.PageLayoutHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PageLayoutElementHelper extends ElementHelper {
	public Object read(Element node, Object fromData) throws Exception {
		ReportSheet sheet = (ReportSheet)fromData;
		PageLayoutElementDef elem = (PageLayoutElementDef) createElement(sheet);

		if (elem == null) {
			elem = new PageLayoutElementDef(sheet, null);
		}
		setElementAttributes(elem, node, sheet);

		Element node1 = null;
		NodeList nodes = Tool.getChildNodesByTagName(node, "PageLayout");
		PageLayoutHelper h = null;

		// If a PageLayout child exists, it is parsed by the helper chosen for it from the report
		// version and type. Otherwise a plain PageLayoutHelper reads the element node itself.
		if (nodes.getLength() > 0) {
			node1 = (Element) nodes.item(0);
			h = (PageLayoutHelper)ReportHelper.getReportHelper(node1, reportVersion, reportType);
		} else {
			node1 = node;
			h = new PageLayoutHelper();
		}
		elem.setPageLayout((PageLayout)h.read(node1, sheet));
		return elem;
	}

}
