/*
 * Reads an edit region and all of its child elements. ID, Visible and properties are applied
 * first. Each child XML element is then read by its own helper and added in document order. If a
 * meta template map was set through setMetaTemplateElementMap before read, each child helper that
 * is an ElementHelper first gets the mapped element for that child's ID.
 */
package fendato.report.io.helper.element;

import fendato.report.EditRegionElement;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.internal.EditRegionElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.util.Tool;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EditRegionElementHelper extends ElementHelper {
	public Object read(Element elem, Object context) throws Exception {
		ReportSheet report = (ReportSheet) context;
		EditRegionElement elem2 = (EditRegionElement) createElement(report);
		
		if (elem2 == null) {
			elem2 = new EditRegionElementDef(report);
		}
		
		String id = Tool.getAttribute(elem, "ID");
		
		if (id != null) {
			elem2.setID(id);
		}
		
		String visible = Tool.getAttribute(elem, "Visible");
		
		if (visible != null) {
			elem2.setVisible(visible.equalsIgnoreCase("true"));
		}
		
		readProperties(elem2, elem);
		
		NodeList nodes = elem.getChildNodes();
		
		for (int i = 0; i < nodes.getLength(); i++) {
			// Every element child is added, whatever its tag; text and other non-element nodes are
			// skipped.
			Node node = nodes.item(i);
			
			if (node instanceof Element) {
				elem = (Element) node;
				
				ReportHelper rhelper = ReportHelper.getReportHelper(elem, reportVersion, reportType);
				
				// When a map is set, every element child needs an ID attribute, since
				// Hashtable.get throws NullPointerException on a null key. An ID with no entry
				// passes null to setElement.
				if (metaMap != null && rhelper instanceof ElementHelper) {
					String eid = Tool.getAttribute(elem, "ID");
					
					((ElementHelper) rhelper).setElement((ReportElement) metaMap.get(eid));
				}
				
				elem2.addElement((ReportElement) rhelper.read(elem, report));
			}
		}
		
		return elem2;
	}
	
	/**
	 * Set this before read; the map stays on this helper instance for every later read.
	 */
	public void setMetaTemplateElementMap(Hashtable metaMap) {
		this.metaMap = metaMap;
	}
	
	/**
	 * Maps child element IDs to ReportElement instances; it is null until
	 * setMetaTemplateElementMap is called.
	 */
	private Hashtable metaMap;
}
