package fendato.report.internal;

import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;

/**
 * RunningTotalAttr defines a running total of a report: a summary of a
 * column of a data element, evaluated when a column changes and reset
 * when another column changes.
 */
public class RunningTotalAttr implements Cloneable, Serializable {
   /**
    * Set the name of the running total.
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Get the name of the running total.
    */
   public String getName() {
      return name;
   }

   /**
    * Set the ID of the element holding the data.
    */
   public void setDataElement(String elem) {
      this.elem = elem;
   }

   /**
    * Get the ID of the element holding the data.
    */
   public String getDataElement() {
      return elem;
   }

   /**
    * Set the column to summarize.
    */
   public void setSummaryColumn(String col) {
      this.col = col;
   }

   /**
    * Get the column to summarize.
    */
   public String getSummaryColumn() {
      return col;
   }

   /**
    * Set the summary formula, e.g. Sum.
    */
   public void setSummaryCommand(String formula) {
      this.formula = formula;
   }

   /**
    * Get the summary formula.
    */
   public String getSummaryCommand() {
      return formula;
   }

   /**
    * Set the column on whose change the total is evaluated, null for every
    * row.
    */
   public void setEvaluateOnChange(String col) {
      this.evaluate = col;
   }

   /**
    * Get the column on whose change the total is evaluated.
    */
   public String getEvaluateOnChange() {
      return evaluate;
   }

   /**
    * Set the column on whose change the total is reset, null for never.
    */
   public void setResetOnChange(String col) {
      this.reset = col;
   }

   /**
    * Get the column on whose change the total is reset.
    */
   public String getResetOnChange() {
      return reset;
   }

   /**
    * Write the running total as an xml element, with the attributes the
    * running total reader takes.
    */
   public void writeXML(PrintWriter writer) {
      // Each attribute is written only when its value is set.
      writer.print("<runningTotal");
      writeAttribute(writer, "name", name);
      writeAttribute(writer, "elementId", elem);
      writeAttribute(writer, "summaryColumn", col);
      writeAttribute(writer, "evaluateOnChange", evaluate);
      writeAttribute(writer, "resetOnChange", reset);
      writeAttribute(writer, "formula", formula);
      writer.println("/>");
   }

   private void writeAttribute(PrintWriter writer, String attr, String val) {
      if(val != null) {
         // A null value writes no attribute at all, rather than the text "null". Only the value is
         // escaped; the attribute name is written as given.
         writer.print(" " + attr + "=\"" + Tool.escape(val) + "\"");
      }
   }

   /**
    * Clone this object.
    */
   public Object clone() {
      try {
         // The copy is shallow, which is enough while every field is a String.
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         // The class implements Cloneable, so this branch is not reached.
         return null;
      }
   }

   private String name;
   private String elem;
   private String col;
   /**
    * The formula is Sum unless set, and it is written unless set to null.
    */
   private String formula = "Sum";
   private String evaluate;
   private String reset;
}
