/*
 * Reads a text area form element from XML into a TextAreaElementDef for the given report sheet,
 * reusing the element createElement supplies or building a bare one. Shared element, painter and
 * property attributes come first, then form fields, size, the text body and submit handlers.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.internal.TextAreaElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

/**
 * TextAreaElementHelper is used to load text area element data from
 * document.
 */
public class TextAreaElementHelper extends ElementHelper {
   public TextAreaElementHelper() {
   }

   /**
    * Read element properties from document.
    */
   @Override
   public Object read(Element root, Object obj) throws Exception {
      ReportSheet report = (ReportSheet) obj;

      // createElement may return null, so a default element with null arguments is built as a
      // fallback.
      TextAreaElementDef elem = (TextAreaElementDef) createElement(report);

      if(elem == null) {
         elem = new TextAreaElementDef(report, null, null, null);
      }

      setElementAttributes(elem, root, report);
      setPainterAttributes(elem, root);
      readProperties(elem, root);

      String attr;
      elem.setName(Tool.getAttribute(root, "Name"));
      elem.setForm(Tool.getAttribute(root, "Form"));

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

      if((attr = Tool.getAttribute(root, "Rows")) != null) {
         elem.setRows(Integer.parseInt(attr));
      }

      // readProperties runs a second time here, after the form attributes, so whatever it sets is
      // applied last.
      readProperties(elem, root);

      String text = Tool.getValue(root);

      // A missing text body becomes an empty string, so setText never receives null.
      if(text == null) {
         text = "";
      }

      elem.setText(text);
      readOnSubmit(elem, root);

      return elem;
   }
}
