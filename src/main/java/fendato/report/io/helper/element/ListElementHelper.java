/*
 * Reads a list element from an XML node. After shared element and painter attributes and
 * properties, it sets the name, form and optional flags. It then gathers three string arrays from
 * the SelectedItem, Choice and Value children and ends with the submit action.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.ListElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ListElementHelper extends ElementHelper {
    public Object read(Element node, Object fromData) throws Exception {
        ReportSheet sheet = (ReportSheet)fromData;
        ListElementDef elem = (ListElementDef) createElement(sheet);

        if (elem == null) {
            elem = new ListElementDef(sheet, null, null, null, null);
        }

        // need to read in painter and other atttributes
        setElementAttributes(elem, node, sheet);
        setPainterAttributes(elem, node);
        readProperties(elem, node);

        elem.setName(Tool.getAttribute(node, "Name"));
        elem.setForm(Tool.getAttribute(node, "Form"));

        String str = Tool.getAttribute(node, "SubmitOnChange");

        // Flags change only when present, and any text other than "true", ignoring case, sets them
        // false.
        if (str != null) {
            elem.setSubmitOnChange(str.equalsIgnoreCase("true"));
        }

        str = Tool.getAttribute(node, "Enabled");

        if (str != null) {
            elem.setEnabled(str.equalsIgnoreCase("true"));
        }

        NodeList nodes = Tool.getChildNodesByTagName(node, "SelectedItem");
        // Each array has one slot per matching child in node order, so three Choice children give
        // a length-3 array. With no such children the array is empty, not null.
        String[] vals = new String[nodes.getLength()];

        for (int i = 0; i < nodes.getLength(); i++) {
            vals[i] = Tool.getValue((Element) nodes.item(i));
        }

        elem.setSelectedItems(vals);

        nodes = Tool.getChildNodesByTagName(node, "Choice");
        vals = new String[nodes.getLength()];

        for (int i = 0; i < nodes.getLength(); i++) {
            vals[i] = Tool.getValue((Element) nodes.item(i));
        }

        elem.setChoices(vals);

        // Choices and values are read separately, so their lengths are not compared.
        nodes = Tool.getChildNodesByTagName(node, "Value");
        vals = new String[nodes.getLength()];

        for (int i = 0; i < nodes.getLength(); i++) {
            vals[i] = Tool.getValue((Element) nodes.item(i));
        }

        elem.setValues(vals);

        readOnSubmit(elem, node);

        return elem;
    }
}
