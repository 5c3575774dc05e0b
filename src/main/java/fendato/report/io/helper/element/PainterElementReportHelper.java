/*
 * Reads a painter element from an XML node, always building a new element on an EmptyPainter
 * instead of asking createElement. After shared attributes and properties it may swap in an image
 * painter or a bullet painter.
 */
package fendato.report.io.helper.element;

import fendato.report.PainterElement;
import fendato.report.ReportSheet;
import fendato.report.internal.EmptyPainter;
import fendato.report.internal.PainterElementDef;
import fendato.report.io.helper.ImageHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.report.painter.BulletPainter;
import fendato.report.painter.ImagePainter;
import fendato.util.Tool;

import java.awt.Image;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PainterElementReportHelper extends PainterElementHelper {
	public Object read(Element node, Object fromData) throws Exception {
	    ReportSheet sheet = (ReportSheet)fromData;

        PainterElement elem = new PainterElementDef(sheet, new EmptyPainter());
		setElementAttributes(elem, node, sheet);
        setPainterAttributes(elem, node);

        String painter = Tool.getAttribute(node, "Painter");
        readProperties(elem, node);
		// getElementsByTagName searches all descendants, not just direct children, and the first
		// Image found becomes an ImagePainter.
		NodeList nodes = node.getElementsByTagName("Image");

		if (nodes.getLength() > 0) {
			Element elem1 = (Element) nodes.item(0);
			ImageHelper h = (ImageHelper) ReportHelper.getReportHelper(elem1, reportVersion, reportType);
			Image image = (Image) h.read(elem1, null);
			elem.setPainter(new ImagePainter(image));
		}
        // The bullet check runs after the image, so "bullet" replaces any image painter. Other
        // Painter values such as "html" are not acted on here.
        if (painter != null && painter.equals("bullet")) {
            elem.setPainter(new BulletPainter());
        }
		return elem;
	}
}
