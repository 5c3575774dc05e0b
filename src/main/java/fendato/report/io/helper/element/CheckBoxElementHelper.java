/*
 * Builds a check box form element from XML. It follows the same order as the button reader: common
 * and painter attributes, properties, then Name, Form and Text. Next come the selection and
 * optional flags, properties a second time, and finally readOnSubmit.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.CheckBoxElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class CheckBoxElementHelper extends ElementHelper {
	public Object read(Element elem, Object context) throws Exception {
		ReportSheet report = (ReportSheet) context;
		CheckBoxElementDef elem2 = (CheckBoxElementDef) createElement(report);
		
		if (elem2 == null) {
			elem2 = new CheckBoxElementDef(report, null, null, null, false);
		}
		
		setElementAttributes(elem2, elem, report);
		setPainterAttributes(elem2, elem);
		readProperties(elem2, elem);
		elem2.setName(Tool.getAttribute(elem, "Name"));
		elem2.setForm(Tool.getAttribute(elem, "Form"));
		elem2.setText(Tool.getAttribute(elem, "Text"));
		
		String selected = Tool.getAttribute(elem, "Selected");
		
		// Unlike the optional flags below, a missing Selected attribute does not keep the default
		// but sets the box to unselected.
		elem2.setSelected(selected != null && selected.equalsIgnoreCase("true"));
		
		String submitOnChange = Tool.getAttribute(elem, "SubmitOnChange");
		
		if (submitOnChange != null) {
			elem2.setSubmitOnChange(submitOnChange.equalsIgnoreCase("true"));
		}
		
		String enabled = Tool.getAttribute(elem, "Enabled");
		
		if (enabled != null) {
			elem2.setEnabled(enabled.equalsIgnoreCase("true"));
		}
		
		readProperties(elem2, elem);
		readOnSubmit(elem2, elem);
		
		return elem2;
	}
}
