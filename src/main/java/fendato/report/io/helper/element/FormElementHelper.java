/*
 * Reads a form element from XML. Common attributes come first, then the label and field styling
 * through readFormProperties, then properties. Among the children, Form supplies the field count
 * and label and field pairs, TextID links a label to an ID, and filters supplies the binding. When
 * no filters child exists, the binding is built from the older 4.4 filter format instead.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.StyleFont;
import fendato.report.internal.FormElementDef;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.old.FilterAttr4_4;
import fendato.report.io.helper.ElementHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.report.io.helper.old.ElementFilterAttrHelper4_4;
import fendato.report.lens.AttributeFormLens;
import fendato.report.lens.DefaultFormLens;
import fendato.util.Tool;

import java.awt.Color;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FormElementHelper extends ElementHelper {
	public Object read(Element elem, Object context) throws Exception {
		ReportSheet report = (ReportSheet) context;
		// A fresh lens for each read; it is installed only if a Form child is found.
		DefaultFormLens form = new DefaultFormLens();
		FormElementDef elem2 = (FormElementDef) createElement(report);
		
		if (elem2 == null) {
			elem2 = new FormElementDef(report);
		}
		
		setElementAttributes(elem2, elem, report);
		readFormProperties(elem2, elem);
		readProperties(elem2, elem);
		
		// Stays true until a filters child is read, and then selects the fallback after the loop.
		boolean oldFilter = true;
		NodeList nodes = elem.getChildNodes();
		
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				elem = (Element) nodes.item(i);
				
				if (elem.getTagName().equals("Form")) {
					// Fields is required: a missing attribute makes Integer.parseInt throw
					// NumberFormatException.
					form.setFieldCount(Integer.parseInt(Tool.getAttribute(elem, "Fields")));
					
					// Each non-empty line of the text is "label|field", so "Name|name" sets label
					// 0 to "Name" and field 0 to "name". Since StringTokenizer skips empty tokens,
					// CRLF line ends do not add blank entries. Entries are numbered in line order.
					StringTokenizer tokens = new StringTokenizer(Tool.getValue(elem), "\n\r");
					int count = 0;
					
					while (tokens.hasMoreTokens()) {
						String[] fields = Tool.split(tokens.nextToken(), '|');
						form.setLabel(count, fields[0]);
						form.setField(count++, fields[1]);
					}
					
					elem2.setForm(form);
				} else if (elem.getTagName().equals("TextID")) {
					elem2.setTextID(Tool.getAttribute(elem, "Label"), Tool.getAttribute(elem, "ID"));
				} else if (elem.getTagName().equals("filters")) {
					// The filters child is read by its own helper with the form element, not the
					// report, as context.
					elem2.setBindingAttr((BindingAttr) ReportHelper.getReportHelper(elem, reportVersion, reportType).
						read(elem, elem2));
					oldFilter = false;
				}
			}
		}
		
		if (oldFilter) {
			// Here elem is the last element child visited by the loop, or the form root when it
			// has none, because the loop reassigned it.
			elem2.setBindingAttr(((FilterAttr4_4) new ElementFilterAttrHelper4_4().read(elem, elem2)).
				createBindingAttr(elem2));
		}
		
		return elem2;
	}
	
	private void readFormProperties(FormElementDef elem, Element root) throws Exception {
		// getForm must return an AttributeFormLens, or this cast throws ClassCastException; each
		// attribute below changes that lens or the element only when present.
		AttributeFormLens form = (AttributeFormLens) elem.getForm();
		String tmp = Tool.getAttribute(root, "Layout");
		
		if (tmp != null) {
			// Layout is an integer code passed on unchanged.
			elem.setLayout(Integer.parseInt(tmp));
		}
		
		tmp = Tool.getAttribute(root, "FieldPerRow");
		
		if (tmp != null) {
			form.setFieldPerRow(Integer.parseInt(tmp));
		}
		
		tmp = Tool.getAttribute(root, "LabelFont");
		
		if (tmp != null) {
			form.setLabelFont(StyleFont.decode(tmp));
		}
		
		tmp = Tool.getAttribute(root, "LabelForeground");
		
		if (tmp != null) {
			// Colors are decimal packed RGB integers, as in the bean Color property.
			form.setLabelForeground(new Color(Integer.parseInt(tmp)));
		}
		
		tmp = Tool.getAttribute(root, "LabelBackground");
		
		if (tmp != null) {
			form.setLabelBackground(new Color(Integer.parseInt(tmp)));
		}
		
		tmp = Tool.getAttribute(root, "FieldFont");
		
		if (tmp != null) {
			form.setFont(StyleFont.decode(tmp));
		}
		
		tmp = Tool.getAttribute(root, "FieldForeground");
		
		if (tmp != null) {
			form.setForeground(new Color(Integer.parseInt(tmp)));
		}
		
		tmp = Tool.getAttribute(root, "FieldBackground");
		
		if (tmp != null) {
			form.setBackground(new Color(Integer.parseInt(tmp)));
		}
		
		tmp = Tool.getAttribute(root, "Underline");
		
		if (tmp != null) {
			form.setUnderline(Integer.parseInt(tmp));
		}
		
		tmp = Tool.getAttribute(root, "EmbedWidth");
		
		if (tmp != null) {
			// Boolean.valueOf gives true only for "true" in any case.
			elem.setEmbedWidth(Boolean.valueOf(tmp));
		}
		
		tmp = Tool.getAttribute(root, "Embedded");
		
		if (tmp != null) {
			elem.setEmbedded(Boolean.valueOf(tmp));
		}
		
		tmp = Tool.getAttribute(root, "FixedWidths");
		
		if (tmp != null) {
			// FixedWidths is a comma-separated list of integers, so "50,100" gives {50, 100}.
			String[] col = Tool.split(tmp, ',');
			int[] widths = new int[col.length];
			
			for (int i = 0; i < widths.length; i++) {
				widths[i] = Integer.parseInt(col[i]);
			}
			
			elem.setFixedWidths(widths);
		}
	}
}
