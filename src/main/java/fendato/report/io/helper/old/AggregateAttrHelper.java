package fendato.report.io.helper.old;

import fendato.report.internal.binding.AggregateField;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.SummaryAttr;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helper class to read the old <tt>aggregate</tt> filter, a list of
 * summary columns, into the aggregates of the summary of a binding.
 * <p>
 * <pre>
 * Document Type Definition:
 *      &lt;!ELEMENT filter (sumCol)*&gt;
 *      &lt;!ATTLIST filter
 *            class CDATA #REQUIRED ("aggregate")&gt;
 *      &lt;!ELEMENT sumCol (#PCDATA)&gt;
 *      &lt;!ATTLIST sumCol
 *            formula CDATA #IMPLIED&gt;
 * </pre>
 */
public class AggregateAttrHelper extends FilterAttrHelper {
   /**
    * Add the summary columns to the summary of the binding. A binding
    * without a summary gets a group summary.
    * @param elem the <tt>filter</tt> element.
    * @param obj the BindingAttr the aggregates are read into.
    * @return the binding.
    */
   public Object read(Element elem, Object obj) throws Exception {
      BindingAttr battr = (BindingAttr) obj;
      NodeList nodes = Tool.getChildNodesByTagName(elem, "sumCol");

      // Return before touching the summary, so a filter with no sumCol leaves a binding without a
      // summary as it was.
      if(nodes.getLength() == 0) {
         return battr;
      }

      SummaryAttr sattr = battr.getSummaryAttr();

      // An existing summary is kept, and the columns are appended to its aggregates.
      if(sattr == null) {
         sattr = new GroupAttr();
         battr.setSummaryAttr(sattr);
      }

      for(int i = 0; i < nodes.getLength(); i++) {
         Element node = (Element) nodes.item(i);
         String col = Tool.getValue(node);

         // a summary column without a name is skipped
         if(col == null || col.length() == 0) {
            continue;
         }

         AggregateField field = new AggregateField(new BaseField(col));
         String formula = Tool.getAttribute(node, "formula");

         // Without a formula attribute, the field keeps whatever formula AggregateField gives it.
         if(formula != null) {
            field.setFormula(formula);
         }

         // Every summary column is read as a double, whatever the column holds.
         field.setDataType("double");
         sattr.addAggregate(field);
      }

      return battr;
   }
}
