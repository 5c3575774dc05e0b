package fendato.report.internal.binding;

import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * FormulaField is a column calculated by an expression. A Script formula
 * is calculated by the report; an SQL formula by the data source.
 */
public class FormulaField extends BaseField {
   /**
    * Create an empty formula field, to be read from XML.
    */
   public FormulaField() {
      // Name "" and no expression, for a field about to be read from XML.
      this("");
   }

   /**
    * Create a formula field.
    * @param name the column name.
    */
   public FormulaField(String name) {
      this(name, null);
   }

   /**
    * Create a formula field.
    * @param name the column name.
    * @param expression the expression calculating the column.
    */
   public FormulaField(String name, String expression) {
      super(name);
      this.expression = expression;
   }

   /**
    * Get the type of the formula, "Script" or "SQL".
    */
   public String getType() {
      return type;
   }

   /**
    * Set the type of the formula, "SQL" or "Script" (any other type is a
    * Script formula).
    */
   public void setType(String type) {
      // Any value other than "SQL", null included, becomes "Script", so type is never null.
      this.type = "SQL".equals(type) ? "SQL" : "Script";
   }

   /**
    * Check if the formula is an SQL formula, calculated by the data source.
    */
   public boolean isSQL() {
      // type starts as "Script", and every assignment keeps it at "SQL" or "Script", so it is
      // never null here.
      return type.equals("SQL");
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

   /**
    * Get the data source the formula runs on.
    */
   public String getDatasource() {
      return datasource;
   }

   /**
    * Set the data source the formula runs on.
    */
   public void setDatasource(String datasource) {
      this.datasource = datasource;
   }

   protected void writeAttributes(PrintWriter writer) {
      super.writeAttributes(writer);
      writeAttribute(writer, "type", type);
      writeAttribute(writer, "datasource", datasource);
   }

   protected void writeContents(PrintWriter writer) {
      if(expression != null) {
         writer.println("<expression><![CDATA[" + expression +
                        "]]></expression>");
      }
   }

   protected void parseAttributes(Element tag) throws Exception {
      super.parseAttributes(tag);
      // the type is compared by identity, so only the two constants are kept
      type = "SQL".equals(Tool.getAttribute(tag, "type")) ? "SQL" : "Script";
      // The data source is null when the attribute is absent.
      datasource = Tool.getAttribute(tag, "datasource");
   }

   protected void parseContents(Element tag) throws Exception {
      NodeList nodes = Tool.getChildNodesByTagName(tag, "expression");
      // Set to null when the element is absent, so parsing again drops an earlier expression;
      // writeContents writes nothing for null.
      expression = nodes.getLength() > 0 ?
         Tool.getValue(nodes.item(0)) : null;
   }

   private String type = "Script";
   private String expression;
   private String datasource;
}
