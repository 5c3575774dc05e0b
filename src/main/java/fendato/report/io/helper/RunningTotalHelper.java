/*
 * Copies up to six optional attributes of an element onto a new RunningTotalAttr. A missing
 * attribute leaves that property as the new object has it, and the second argument is not used.
 */
package fendato.report.io.helper;

import fendato.report.internal.RunningTotalAttr;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class RunningTotalHelper extends ReportHelper {
   @Override
   public Object read(Element elem, Object oinfo) throws Exception {
      RunningTotalAttr info = new RunningTotalAttr();
      // name
      String value;

      if((value = Tool.getAttribute(elem, "name")) != null) {
         info.setName(value);
      }

      // dataElement
      if((value = Tool.getAttribute(elem, "elementId")) != null) {
         // The elementId attribute fills the data element.
         info.setDataElement(value);
      }

      // summaryColumn
      if((value = Tool.getAttribute(elem, "summaryColumn")) != null) {
         info.setSummaryColumn(value);
      }

      // evaluateOnChange
      if((value = Tool.getAttribute(elem, "evaluateOnChange")) != null) {
         info.setEvaluateOnChange(value);
      }

      // resetOnChange
      if((value = Tool.getAttribute(elem, "resetOnChange")) != null) {
         info.setResetOnChange(value);
      }

      // formula
      if((value = Tool.getAttribute(elem, "formula")) != null) {
         // The attribute is named formula in the document but fills the summary command.
         info.setSummaryCommand(value);
      }

      return info;
   }
}
