package fendato.uql.erm;

import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * XRelationship is a relationship of a data model between two tables: a
 * column of the dependent table refers to a column of the independent
 * table, and the tables are joined by the join operator (= unless set).
 * <p>
 * In XML a relationship is written as
 * &lt;relationship independentTable="customers" independentColumn="id"
 * dependentTable="orders" dependentColumn="customer_id" join="="/&gt;.
 */
public class XRelationship implements Cloneable, Serializable {
   /**
    * Create an empty relationship, to be read from XML.
    */
   public XRelationship() {
   }

   /**
    * Make a copy of the relationship.
    */
   public Object clone() {
      try {
         // Every field is a String, which cannot change, so the shallow copy shares nothing
         // mutable.
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         // Not reached: the class implements Cloneable.
         return null;
      }
   }

   /**
    * Write the relationship element.
    */
   void writeXML(PrintWriter writer) {
      writer.println("<relationship independentTable=\"" +
         Tool.escape(itable) + "\" independentColumn=\"" +
         Tool.escape(icolumn) + "\" dependentTable=\"" +
         Tool.escape(dtable) + "\" dependentColumn=\"" +
         Tool.escape(dcolumn) + "\" join=\"" + Tool.escape(join) + "\"/>");
   }

   /**
    * Read the relationship element.
    */
   public void parseXML(Element elem) throws DOMException {
      itable = Tool.getAttribute(elem, "independentTable");
      icolumn = Tool.getAttribute(elem, "independentColumn");
      dtable = Tool.getAttribute(elem, "dependentTable");
      dcolumn = Tool.getAttribute(elem, "dependentColumn");

      String str = Tool.getAttribute(elem, "join");

      // Without a join attribute the current join is kept: "=" for a new relationship.
      if(str != null) {
         join = str;
      }
   }

   private String itable;
   private String icolumn;
   private String dtable;
   private String dcolumn;
   private String join = "=";
}
