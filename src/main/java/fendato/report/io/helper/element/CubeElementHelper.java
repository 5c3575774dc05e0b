/*
 * Reads a cube element and the table and chart it holds. After the common attributes, properties
 * and DisplayType are applied, each direct child element tagged TableElement or ChartElement is
 * read by the helper that ReportHelper.getReportHelper picks for it. That lookup uses the
 * inherited reportVersion and reportType, and the report is passed as context. Other child tags
 * are ignored.
 */
package fendato.report.io.helper.element;

import fendato.report.ChartElement;
import fendato.report.ReportSheet;
import fendato.report.TableElement;
import fendato.report.internal.CubeElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CubeElementHelper extends ElementHelper {
	public Object read(Element elem, Object context) throws Exception {
		Element root = elem;
		ReportSheet report = (ReportSheet) context;
		CubeElementDef elem2 = (CubeElementDef) createElement(report);
		
		if (elem2 == null) {
			elem2 = new CubeElementDef(report);
		}
		
		setElementAttributes(elem2, elem, report);
		readProperties(elem2, elem);
		readCubeProperties(elem2, elem);
		
		NodeList nodes = elem.getChildNodes();
		
		// Only direct children are scanned; if a tag repeats, the later child replaces the earlier
		// table or chart.
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				elem = (Element) nodes.item(i);
				
				if (elem.getTagName().equals("TableElement")) {
					elem2.setTableElement((TableElement) ReportHelper.getReportHelper(elem, reportVersion,
																					  reportType).read(elem,
																									   report));
				} else if (elem.getTagName().equals("ChartElement")) {
					elem2.setChartElement((ChartElement) ReportHelper.getReportHelper(elem, reportVersion, reportType).
						read(elem, report));
				}
			}
		}
		
		return elem2;
	}
	
	/**
	 * DisplayType is an integer code; when it is absent the element keeps its current display
	 * type.
	 */
	private void readCubeProperties(CubeElementDef elem, Element root) {
		String tmp = Tool.getAttribute(root, "DisplayType");
		
		if (tmp != null) {
			elem.setDisplayType(Integer.parseInt(tmp));
		}
	}
}
