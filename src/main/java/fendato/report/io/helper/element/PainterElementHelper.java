/*
 * Reads a painter element from an XML node, reusing the element from createElement or creating one
 * with an EmptyPainter. It then applies element and painter attributes, an optional painter choice
 * and properties.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.EmptyPainter;
import fendato.report.internal.PainterElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.report.painter.BulletPainter;
import fendato.report.painter.HTMLSource;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PainterElementHelper extends ElementHelper {
	public Object read(Element node, Object fromData) throws Exception {
		ReportSheet sheet = (ReportSheet)fromData;
		PainterElementDef elem = (PainterElementDef) createElement(sheet);

		if (elem == null) {
			elem = new PainterElementDef(sheet, new EmptyPainter());
		}
		setElementAttributes(elem, node, sheet);

        setPainterAttributes(elem, node);

		String s = null;
		if ((s = Tool.getAttribute(node, "Painter")) != null) {
			// "bullet" installs a BulletPainter, and "html" an HTMLSource built from the first
			// html_text child's text. Any other value, or "html" with no such child, keeps the
			// current painter.
			if (s.equals("bullet")) {
				elem.setPainter(new BulletPainter());
			}
			else if (s.equals("html")) {
				NodeList nodes = Tool.getChildNodesByTagName(node, "html_text");

				if (nodes != null && nodes.getLength() > 0) {
					String src = Tool.getValue(nodes.item(0));
					HTMLSource hsrc = new HTMLSource();
					hsrc.setHTML(src);
					elem.setPainter(hsrc);
				}
			}
		}
        readProperties(elem, node);

		return elem;
	}
}
