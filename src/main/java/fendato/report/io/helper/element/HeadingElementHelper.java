/*
 * Reads a heading element for a report sheet from an XML node, reusing the element from
 * createElement or building one around a fresh DefaultHeadingLens. Shared element and tab
 * attributes are applied first, then the heading attributes. The lens gets the node's text and any
 * format before it is attached to the element. Highlights, filters and the first Hyperlink child
 * follow.
 */
package fendato.report.io.helper.element;

import fendato.report.HeadingFormat;
import fendato.report.Hyperlink;
import fendato.report.ReportSheet;
import fendato.report.internal.HeadingElementDef;
import fendato.report.io.helper.HyperlinkHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.report.lens.DefaultHeadingLens;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HeadingElementHelper extends TextElementHelper {
	public Object read(Element node, Object fromData) throws Exception {
		ReportSheet sheet = (ReportSheet)fromData;
		DefaultHeadingLens lens = new DefaultHeadingLens("", 1);
		HeadingElementDef elem = (HeadingElementDef) createElement(sheet);

		if (elem == null) {
			elem = new HeadingElementDef(sheet, lens);
		}
		setElementAttributes(elem, node, sheet);
        setTabAttributes(elem, node);

		// Read the various attribute data into the heading element object
		String temp = null;
		if ((temp = Tool.getAttribute(node, "Justify")) != null) {
			// Any present value other than "true", in any case, turns justification off.
			elem.setJustify(Boolean.valueOf(temp).booleanValue());
		}
		if ((temp = Tool.getAttribute(node, "Orphan")) != null) {
			elem.setOrphanControl(Boolean.valueOf(temp).booleanValue());
		}
		if ((temp = Tool.getAttribute(node, "TextID")) != null) {
			elem.setTextID(temp);
		}
		if ((temp = Tool.getAttribute(node, "TextAdvance")) != null) {
			// A non-numeric TextAdvance or Level makes parseInt throw out of read.
			elem.setTextAdvance(Integer.parseInt(temp));
		}
		if ((temp = Tool.getAttribute(node, "Level")) != null) {
			elem.setLevel(Integer.parseInt(temp));
		}
		if ((temp = Tool.getAttribute(node, "ShowNumber")) != null) {
			elem.setShowNumber(temp.equalsIgnoreCase("true"));
		}
		if ((temp = Tool.getAttribute(node, "HeadingFormat")) != null) {
			try {
				// The class is loaded through the system class loader without being initialized. A
				// class that is not a HeadingFormat is skipped and an unknown name is ignored, but
				// errors from newInstance still propagate.
				Class clazz = Class.forName(temp, false, ClassLoader.getSystemClassLoader());
				if (HeadingFormat.class.isAssignableFrom(clazz)) {
					Object obj = clazz.newInstance();
					lens.setFormat((HeadingFormat)obj);
				}
			} catch (ClassNotFoundException ex) {}
		}
        readProperties(elem, node);
		lens.setText(Tool.getValue(node));
		elem.setTextLens(lens);

        setHighlight(elem, node);
        setFilters(elem, node);

        NodeList nodes = Tool.getChildNodesByTagName(node, "Hyperlink");

		// Only the first Hyperlink child is read.
		if (nodes.getLength() > 0) {
			Element elem1 = (Element) nodes.item(0);
			HyperlinkHelper h = (HyperlinkHelper) ReportHelper.getReportHelper(elem1, reportVersion, reportType);
			Hyperlink link = (Hyperlink)h.read(elem1, null);
			elem.setHyperlink(link);
		}

		return elem;
	}
}
