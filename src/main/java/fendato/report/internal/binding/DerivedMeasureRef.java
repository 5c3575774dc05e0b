package fendato.report.internal.binding;

import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * DerivedMeasureRef is a measure calculated from other measures of a cube
 * by an expression.
 */
public class DerivedMeasureRef extends MeasureRef {
   /**
    * Create an empty derived measure.
    */
   public DerivedMeasureRef() {
      super();
   }

   /**
    * Get the expression.
    */
   public String getExpression() {
      return expression;
   }

   /**
    * Set the expression.
    */
   public void setExpression(String expression) {
      this.expression = expression;
   }

   protected void writeContents(PrintWriter writer) {
      if(expression != null) {
         // With no expression no element is written; parseContents then reads null, so null reads
         // back as null.
         writer.println("<expression><![CDATA[" + expression +
                        "]]></expression>");
      }
   }

   protected void parseContents(Element tag) throws Exception {
      NodeList nodes = Tool.getChildNodesByTagName(tag, "expression");
      // Set even when the element is absent, so parsing again does not keep an earlier expression.
      expression = nodes.getLength() > 0 ?
         Tool.getValue(nodes.item(0)) : null;
   }

   private String expression;
}
