package fendato.report.io.helper.old;

import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.FormulaField;
import fendato.uql.ColumnSelection;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ReportHelper of FormulaFieldAttr.
 * The similar class is FilterAttrHelper, both of them are just the
 * tools of their container.
 * <p>
 * It reads the formulaColumn elements into the column selection of a
 * BindingAttr instance.
 *
 * @see GroupAttrHelper
 *
 */
public class FormulaFieldAttrHelper extends FilterAttrHelper {
   /**
    * <pre>
    * Document Type Definition:
    *      &lt;!ELEMENT formulaColumn #PCDATA&gt;
    *      &lt;!ATTLIST formulaColumn
    *           name CDATA #IMPLIED&gt;
    * </pre>
    */
   @Override
   public Object read(Element elem, Object obj) throws Exception {
      // The object must be a BindingAttr; anything else throws ClassCastException, and null throws
      // NullPointerException.
      ColumnSelection columns =
         ((BindingAttr)obj).getColumnSelectionAttr().getColumnSelection();
      NodeList nlist = Tool.getChildNodesByTagName(elem, "formulaColumn");

      for(int i = 0; i < nlist.getLength(); i++) {
         elem = (Element)nlist.item(i);

         String name = Tool.getAttribute(elem, "name");
         String formula = Tool.getValue(elem);

         // A null formula body is still added as long as the name is present; only an unnamed
         // column is skipped.
         if(name != null) {
            columns.addAttribute(new FormulaField(name, formula));
         }
      }

      return obj;
   }
}
