package fendato.report.internal.binding;

import fendato.uql.erm.AbstractDataRef;
import fendato.uql.schema.XTypeNode;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * CompositeField is a list of fields that act as one: a group of several
 * columns, or a crosstab header made of several columns. Its name joins
 * the names of its fields with commas.
 */
public class CompositeField extends AbstractDataRef implements Field {
   /**
    * Create an empty composite field.
    */
   public CompositeField() {
   }

   /**
    * Add a field at the end.
    */
   public void addField(Field field) {
      fields.addElement(field);
   }

   /**
    * Remove the field at an index.
    */
   public void removeField(int idx) {
      fields.removeElementAt(idx);
   }

   /**
    * Get the number of fields.
    */
   public int getFieldCount() {
      return fields.size();
   }

   /**
    * Get the field at an index.
    */
   public Field getField(int idx) {
      return (Field) fields.elementAt(idx);
   }

   /**
    * Get the fields.
    */
   public Enumeration getFields() {
      return fields.elements();
   }

   /**
    * A composite field belongs to no entity.
    */
   public String getEntity() {
      return null;
   }

   /**
    * Get the attributes of the fields joined with commas.
    */
   public String getAttribute() {
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < getFieldCount(); i++) {
         // The separator goes before every field but the first, so fields "a" and "b" give "a,b",
         // and no fields give an empty string.
         buf.append(i > 0 ? "," : "").append(getField(i).getAttribute());
      }

      return buf.toString();
   }

   /**
    * Get the names of the fields joined with commas.
    */
   public String getName() {
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < getFieldCount(); i++) {
         // Built the same way as getAttribute: names "x" and "y" give "x,y".
         buf.append(i > 0 ? "," : "").append(getField(i).getName());
      }

      return buf.toString();
   }

   /**
    * A composite field is shown if any of its fields is.
    */
   public boolean isVisible() {
      for(int i = 0; i < getFieldCount(); i++) {
         if(getField(i).isVisible()) {
            return true;
         }
      }

      // With no fields the composite counts as hidden.
      return false;
   }

   /**
    * Show or hide all the fields.
    */
   public void setVisible(boolean visible) {
      for(int i = 0; i < getFieldCount(); i++) {
         getField(i).setVisible(visible);
      }
   }

   /**
    * Get the data type of the first field, string if there is none.
    */
   public String getDataType() {
      // An empty composite reports "string" rather than failing on a missing first field.
      return getFieldCount() == 0 ? "string" : getField(0).getDataType();
   }

   /**
    * Set the data type of all the fields.
    */
   public void setDataType(String type) {
      for(int i = 0; i < getFieldCount(); i++) {
         getField(i).setDataType(type);
      }
   }

   /**
    * Get a type node of the data type of the first field.
    */
   public XTypeNode getTypeNode() {
      return getFieldCount() == 0 ?
         new BaseField().getTypeNode() : getField(0).getTypeNode();
   }

   /**
    * Check if all the fields hold dates or times.
    */
   public boolean isDate() {
      for(int i = 0; i < getFieldCount(); i++) {
         if(!getField(i).isDate()) {
            return false;
         }
      }

      // An empty composite is not a date, even though the loop found no field that isn't.
      return getFieldCount() > 0;
   }

   /**
    * Get the sort order of the first field.
    */
   public int getOrder() {
      return getFieldCount() == 0 ? 0 : getField(0).getOrder();
   }

   /**
    * Set the sort order of all the fields.
    */
   public void setOrder(int order) {
      for(int i = 0; i < getFieldCount(); i++) {
         getField(i).setOrder(order);
      }
   }

   /**
    * Check if any of the fields contains the field.
    * @return this composite field if one does, null otherwise.
    */
   public Field contains(Field field) {
      for(int i = 0; i < getFieldCount(); i++) {
         if(getField(i).contains(field) != null) {
            // The composite itself is returned, not the inner field that matched, so the caller
            // gets the whole group.
            return this;
         }
      }

      return null;
   }

   /**
    * A composite has no attributes of its own; its name and attribute come from its fields.
    */
   protected void writeAttributes(PrintWriter writer) {
   }

   protected void writeContents(PrintWriter writer) {
      for(int i = 0; i < getFieldCount(); i++) {
         getField(i).writeXML(writer);
      }
   }

   protected void parseAttributes(Element tag) throws Exception {
   }

   protected void parseContents(Element tag) throws Exception {
      NodeList nodes = Tool.getChildNodesByTagName(tag, "dataRef");

      // Parsing replaces the fields, so reading into a used object does not append to the old
      // ones.
      fields.removeAllElements();

      for(int i = 0; i < nodes.getLength(); i++) {
         fields.addElement(DataAttr.readField((Element) nodes.item(i)));
      }
   }

   /**
    * Clone the composite field and its fields.
    */
   public Object clone() {
      CompositeField field = (CompositeField) super.clone();

      // super.clone shares the vector; a new one keeps adds and removes on the copy apart from
      // this one.
      field.fields = new Vector();

      for(int i = 0; i < getFieldCount(); i++) {
         // Each field is cloned too, so changing a field of the copy leaves this one unchanged.
         field.fields.addElement(getField(i).clone());
      }

      return field;
   }

   /**
    * Two composite fields are equal when they hold equal fields in the same
    * order.
    */
   public boolean equals(Object obj) {
      // Vector.equals compares element by element, so the same fields in another order are not
      // equal.
      return obj instanceof CompositeField &&
         fields.equals(((CompositeField) obj).fields);
   }

   /**
    * The hash code does not follow the fields, so a composite field kept as
    * a key is still found after fields are added to it or removed.
    */
   public int hashCode() {
      return 17;
   }

   private Vector fields = new Vector();
}
