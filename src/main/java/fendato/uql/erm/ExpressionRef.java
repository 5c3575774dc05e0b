package fendato.uql.erm;

import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ExpressionRef refers to a value calculated by an expression on a data
 * source, under a name of its own.
 */
public class ExpressionRef extends AbstractDataRef {
   /**
    * Create an empty expression ref, to be read from XML.
    */
   public ExpressionRef() {
      this(null, "");
   }

   /**
    * Create an expression ref.
    * @param datasource the data source the expression runs on.
    * @param name the name of the calculated value.
    */
   public ExpressionRef(String datasource, String name) {
      this.datasource = datasource;
      this.name = name;
   }

   /**
    * An expression belongs to no entity.
    */
   public String getEntity() {
      // No entity is returned, so an expression never takes an entity prefix.
      return null;
   }

   /**
    * The attribute of an expression is its name.
    */
   public String getAttribute() {
      return name;
   }

   /**
    * Get the name of the calculated value.
    */
   public String getName() {
      // Overridden to the bare name, so hashCode and toString use only the name. Two refs on
      // different data sources with one name share a hash.
      return name;
   }

   /**
    * Get the data source.
    */
   public String getDatasource() {
      return datasource;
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

   protected void writeAttributes(PrintWriter writer) {
      writeAttribute(writer, "datasource", datasource);
      writeAttribute(writer, "name", name);
   }

   protected void writeContents(PrintWriter writer) {
      if(expression != null) {
         // The expression is written unescaped inside CDATA. A null expression writes no element,
         // and parseContents reads that back as null.
         writer.println("<expression><![CDATA[" + expression +
                        "]]></expression>");
      }
   }

   protected void parseAttributes(Element tag) throws Exception {
      datasource = Tool.getAttribute(tag, "datasource");
      name = Tool.getAttribute(tag, "name");

      // A missing name reads as "", matching the no-arg constructor.
      if(name == null) {
         name = "";
      }
   }

   protected void parseContents(Element tag) throws Exception {
      NodeList nodes = Tool.getChildNodesByTagName(tag, "expression");
      // Only the first expression child is read; with none, the expression is null.
      expression = nodes.getLength() > 0 ?
         Tool.getValue(nodes.item(0)) : null;
   }

   /**
    * Two expression refs are equal when their data sources, names and
    * expressions are.
    */
   public boolean equals(Object obj) {
      if(!(obj instanceof ExpressionRef)) {
         return false;
      }

      ExpressionRef ref = (ExpressionRef) obj;
      // The expression takes part in equality but not in hashCode. Refs that differ only in
      // expression are unequal yet share a hash.
      return isEqual(datasource, ref.datasource) && isEqual(name, ref.name) &&
         isEqual(expression, ref.expression);
   }

   private String datasource;
   private String name;
   private String expression;
}
