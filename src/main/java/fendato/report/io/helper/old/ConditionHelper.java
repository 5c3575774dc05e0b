/*
 * Reads one legacy condition element into a new Condition. It sets the type, then the optional
 * negated, operation and equal attributes, then adds each "condition_data" child as a value
 * converted through Condition.getObject for that type. A value written as "$(name)" is passed as
 * its bare name, flagged as a user variable.
 */
package fendato.report.io.helper.old;

import fendato.report.io.helper.ReportHelper;
import fendato.uql.Condition;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ConditionHelper, convert old condition to new format.
 * condition is used by query in 4.4 side.
 *
 */
public class ConditionHelper extends ReportHelper {
   /**
    * Process the conversion.
    */
   public Object read(Element root, Object obj) throws Exception {
      String value = null;
      Condition cond = new Condition();
      // The type must be set before the values are read, because each value below is converted
      // with cond.getType().
      cond.setType(Tool.getAttribute(root, "type"));

      if((value = Tool.getAttribute(root, "negated")) != null) {
	 cond.setNegated(value.equalsIgnoreCase("true") ? true : false);
      }

      if((value = Tool.getAttribute(root, "operation")) != null) {
	 // A non-numeric operation attribute throws NumberFormatException.
	 cond.setOperation(Integer.parseInt(value));
      }

      if((value = Tool.getAttribute(root, "equal")) != null) {
	 cond.setEqual(value.equalsIgnoreCase("true") ? true : false);
      }

      NodeList nodes = Tool.getChildNodesByTagName(root, "condition_data");

      for(int i = 0; i < nodes.getLength(); i++) {
	 value = Tool.getValue((Element) nodes.item(i));
	 cond.addValue(Condition.getObject(cond.getType(), getNameOrValue(value), isUserVariable(value)));
      }

      return cond;
   }

   private boolean isUserVariable(String value) {
      // The length check requires at least one character between "$(" and ")": "$(a)" qualifies,
      // but "$()" does not.
      return value.startsWith("$(") && value.endsWith(")") && (value.length() > 3);
   }

   private String getNameOrValue(String value) {
      if(isUserVariable(value)) {
	 // Strips the two-character prefix and the closing parenthesis, so "$(year)" becomes "year".
	 return value.substring(2, value.length()-1);
      }

      return value;
   }
}
