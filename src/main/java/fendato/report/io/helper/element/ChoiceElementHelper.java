/*
 * Builds a choice form element from XML. After the common attributes, properties, Name, Form,
 * SelectedItem and the optional flags, it collects the Choice and Value children into two string
 * arrays, sets them, and calls readOnSubmit last.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.ChoiceElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChoiceElementHelper extends ElementHelper {
	public Object read(Element elem, Object context) throws Exception {
		ReportSheet report = (ReportSheet) context;
		ChoiceElementDef elem2 = (ChoiceElementDef) createElement(report);
		
		if (elem2 == null) {
			elem2 = new ChoiceElementDef(report, null, null, null, null);
		}
		
		setElementAttributes(elem2, elem, report);
		setPainterAttributes(elem2, elem);
		readProperties(elem2, elem);
		elem2.setName(Tool.getAttribute(elem, "Name"));
		elem2.setForm(Tool.getAttribute(elem, "Form"));
		elem2.setSelectedItem(Tool.getAttribute(elem, "SelectedItem"));
		
		String submitOnChange = Tool.getAttribute(elem, "SubmitOnChange");
		
		if (submitOnChange != null) {
			elem2.setSubmitOnChange(submitOnChange.equalsIgnoreCase("true"));
		}
		
		String enabled = Tool.getAttribute(elem, "Enabled");
		
		if (enabled != null) {
			elem2.setEnabled(enabled.equalsIgnoreCase("true"));
		}
		
		// Choice and Value children fill two separate arrays in document order. Each array is
		// sized by its own child count, so the two lengths can differ. With no such children the
		// array is empty rather than null.
		NodeList nodes = Tool.getChildNodesByTagName(elem, "Choice");
		String[] strs = new String[nodes.getLength()];
		
		for (int i = 0; i < nodes.getLength(); i++) {
			strs[i] = Tool.getValue((Element) nodes.item(i));
		}
		
		elem2.setChoices(strs);
		nodes = Tool.getChildNodesByTagName(elem, "Value");
		strs = new String[nodes.getLength()];
		
		for (int i = 0; i < nodes.getLength(); i++) {
			strs[i] = Tool.getValue((Element) nodes.item(i));
		}
		
		elem2.setValues(strs);
		readOnSubmit(elem2, elem);
		
		return elem2;
	}
}
