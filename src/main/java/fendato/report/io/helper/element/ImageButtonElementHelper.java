/*
 * Reads an image button element from an XML node, reusing the element from createElement or
 * creating an empty one. It then applies shared element and painter attributes, properties, the
 * button's name, form, resource and flags, and last its submit action.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.ImageButtonElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class ImageButtonElementHelper extends ElementHelper {
    public Object read(Element node, Object fromData) throws Exception {
        ReportSheet sheet = (ReportSheet)fromData;
        ImageButtonElementDef elem = (ImageButtonElementDef) createElement(sheet);
        String value;

        if (elem == null) {
            elem = new ImageButtonElementDef(sheet, null, null);
        }

        // need to read in painter and other atttributes
        setElementAttributes(elem, node, sheet);
        setPainterAttributes(elem, node);
        readProperties(elem, node);

        // read in other attributes specific to button element
        elem.setName(Tool.getAttribute(node, "Name"));
        // Unlike the two flags below, Name, Form and Resource are set whether or not the attribute
        // exists.
        elem.setForm(Tool.getAttribute(node, "Form"));
        elem.setResource(Tool.getAttribute(node, "Resource"));
        value = Tool.getAttribute(node, "SubmitOnChange");

        // Each flag changes only when its attribute is present. Then only "true", ignoring case,
        // turns it on, and any other text turns it off.
        if (value != null) {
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
