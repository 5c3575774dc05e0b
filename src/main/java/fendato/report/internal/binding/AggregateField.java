package fendato.report.internal.binding;

import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * AggregateField is a column summarized by a formula, such as Sum or
 * Average, in a group or crosstab. A null formula leaves the column
 * unsummarized.
 */
public class AggregateField extends BaseField {
   /**
    * Create an empty aggregate, to be read from XML.
    */
   public AggregateField() {
      super();
   }

   /**
    * Create an aggregate of a field.
    */
   public AggregateField(Field field) {
      super(field);
   }

   /**
    * Get the summary formula.
    */
   public String getFormula() {
      return formula;
   }

   /**
    * Set the summary formula.
    */
   public void setFormula(String formula) {
      this.formula = formula;
   }

   /**
    * The base attributes are written first, then the formula.
    */
   protected void writeAttributes(PrintWriter writer) {
      super.writeAttributes(writer);
      writeAttribute(writer, "formula", formula);
   }

   protected void parseAttributes(Element tag) throws Exception {
      super.parseAttributes(tag);
      // A tag without a formula attribute leaves the formula null, so the column is read back
      // unsummarized.
      formula = Tool.getAttribute(tag, "formula");
   }

   private String formula;
}
