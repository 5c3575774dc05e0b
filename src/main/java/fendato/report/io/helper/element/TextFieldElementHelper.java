/*
 * Reads a text field form element from XML into a TextFieldElementDef, using the element
 * createElement supplies or a bare one when it returns null. Unlike the text area reader, the text
 * comes from a Text attribute rather than the element body, and there is no Rows attribute.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.TextFieldElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

/**
 * TextFieldElementHelper is used to load attributes into
 * TextFieldElement.
 *
 */
public class TextFieldElementHelper extends ElementHelper {
   public TextFieldElementHelper() {
   }

   /**
    * Read text field properties from document.
    */
   @Override
   public Object read(Element root, Object obj) throws Exception {

      ReportSheet report = (ReportSheet) obj;

      TextFieldElementDef elem = (TextFieldElementDef) createElement(report);

      if(elem == null) {
         elem = new TextFieldElementDef(report, null, null, null);
      }

      setElementAttributes(elem, root, report);
      setPainterAttributes(elem, root);
      readProperties(elem, root);

      String attr;
      // Name, Form and Text are set even when the attribute is absent, so each setter receives
      // whatever getAttribute returns.
      elem.setName(Tool.getAttribute(root, "Name"));
      elem.setForm(Tool.getAttribute(root, "Form"));
      elem.setText(Tool.getAttribute(root, "Text"));

      // Only a case-insensitive "true" turns the flag on; other values turn it off, and an absent
      // attribute leaves it unchanged.
      if((attr = Tool.getAttribute(root, "SubmitOnChange")) != null) {
         elem.setSubmitOnChange(attr.equalsIgnoreCase("true"));
      }

      if((attr = Tool.getAttribute(root, "Enabled")) != null) {
         elem.setEnabled(attr.equalsIgnoreCase("true"));
      }

      if((attr = Tool.getAttribute(root, "Cols")) != null) {
         elem.setCols(Integer.parseInt(attr));
      }

      // readProperties runs again after the form attributes, so whatever it sets is applied last.
      readProperties(elem, root);
      readOnSubmit(elem, root);

      return elem;
   }
}
