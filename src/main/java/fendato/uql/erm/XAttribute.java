package fendato.uql.erm;

import fendato.uql.schema.XSchema;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XAttribute is an attribute of an entity of a logical model: a named
 * column of a table of the data source, with the data type of its values.
 * <p>
 * In XML an attribute is written as
 * &lt;attribute name="Region" table="customers" column="region"
 * type="string"&gt;&lt;description&gt;...&lt;/description&gt;&lt;/attribute&gt;.
 */
public class XAttribute implements Cloneable, Serializable {
   /**
    * Create an empty attribute, to be read from XML.
    */
   public XAttribute() {
   }

   /**
    * Create an attribute of type string.
    * @param name the attribute name.
    * @param table the table holding the column.
    * @param column the column name.
    */
   public XAttribute(String name, String table, String column) {
      // The type keeps its default of string, and the description stays null.
      this.name = name;
      this.table = table;
      this.column = column;
   }

   /**
    * Get the attribute name.
    */
   public String getName() {
      return name;
   }

   /**
    * Set the attribute name.
    */
   void setName(String name) {
      // Package-private, so only code in this package can rename an attribute.
      this.name = name;
   }

   /**
    * Get the table holding the column of the attribute.
    */
   public String getTable() {
      return table;
   }

   /**
    * Get the column of the attribute.
    */
   public String getColumn() {
      return column;
   }

   /**
    * Get the data type of the values, an XSchema type code.
    */
   public String getDataType() {
      return type;
   }

   /**
    * Set the data type of the values.
    * @param type an XSchema type code.
    */
   public void setDataType(String type) {
      this.type = type;
   }

   /**
    * Get the description.
    */
   public String getDescription() {
      return description;
   }

   /**
    * Set the description.
    */
   public void setDescription(String description) {
      this.description = description;
   }

   /**
    * Make a copy of the attribute.
    */
   public Object clone() {
      try {
         // A shallow copy is enough: every field is a string.
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   /**
    * Write the attribute element.
    */
   void writeXML(PrintWriter writer) {
      // Name, table and column are escaped; the type code is written as is.
      writer.print("<attribute name=\"" + Tool.escape(name) + "\" table=\"" +
         Tool.escape(table) + "\" column=\"" + Tool.escape(column) +
         "\" type=\"" + type + "\"");

      // Without a description the element closes itself. A description goes unescaped into CDATA.
      if(description == null) {
         writer.println("/>");
         return;
      }

      writer.println(">");
      writer.println("<description><![CDATA[" + description +
         "]]></description>");
      writer.println("</attribute>");
   }

   /**
    * Read the attribute element. The column defaults to the attribute
    * name and the type to string.
    */
   void parseXML(Element elem) {
      // A missing name or table stays null.
      name = Tool.getAttribute(elem, "name");
      table = Tool.getAttribute(elem, "table");
      column = Tool.getAttribute(elem, "column");

      // A missing column falls back to the name. <attribute name="region" table="customers"/>
      // reads column "region".
      if(column == null) {
         column = name;
      }

      String str = Tool.getAttribute(elem, "type");

      // A missing type keeps the current value: string for a new attribute, or the earlier type if
      // this object is read again.
      if(str != null) {
         type = str;
      }

      NodeList list = Tool.getChildNodesByTagName(elem, "description");

      // Only the first description child is read. A missing one keeps the current description.
      if(list != null && list.getLength() > 0) {
         description = Tool.getValue(list.item(0));
      }
   }

   private String name;
   private String table;
   private String column;
   private String type = XSchema.STRING;
   private String description;
}
