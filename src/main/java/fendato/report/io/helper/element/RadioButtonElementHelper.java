/*
 * Reads a radio button element from an XML node, reusing or creating the element and applying
 * shared element and painter attributes and properties. It then sets its name, form, label text,
 * group, flags and submit action.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.RadioButtonElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class RadioButtonElementHelper extends ElementHelper {
    public Object read(Element node, Object fromData) throws Exception {
        ReportSheet sheet = (ReportSheet)fromData;
        RadioButtonElementDef elem = (RadioButtonElementDef) createElement(sheet);
        String value;

        if (elem == null) {
            elem = new RadioButtonElementDef(sheet, null, null, null, false, null);
        }

        // need to read in painter and other atttributes
        setElementAttributes(elem, node, sheet);
        setPainterAttributes(elem, node);
        readProperties(elem, node);

        elem.setName(Tool.getAttribute(node, "Name"));
        elem.setForm(Tool.getAttribute(node, "Form"));
        elem.setText(Tool.getAttribute(node, "Text"));
        elem.setGroup(Tool.getAttribute(node, "Group"));

        value = Tool.getAttribute(node, "Selected");
        // Selected is always set, so a missing attribute means not selected. SubmitOnChange and
        // Enabled below change only when present.
        elem.setSelected(value != null && value.equalsIgnoreCase("true"));

        value = Tool.getAttribute(node, "SubmitOnChange");

        if (value != null) {
            // Only "true", ignoring case, turns a flag on, and any other present text turns it
            // off.
            elem.setSubmitOnChange(value.equalsIgnoreCase("true"));
        }

        value = Tool.getAttribute(node, "Enabled");

        if (value != null) {
            elem.setEnabled(value.equalsIgnoreCase("true"));
        }

        readProperties(elem, node);
        readOnSubmit(elem, node);

        return elem;
    }
}
