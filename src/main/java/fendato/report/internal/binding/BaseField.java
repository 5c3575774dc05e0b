package fendato.report.internal.binding;

import fendato.uql.erm.AbstractDataRef;
import fendato.uql.erm.DataRef;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;

/**
 * BaseField is a plain column of a binding, named by an optional entity
 * (or table) and an attribute. Two base fields are equal when their full
 * names are.
 */
public class BaseField extends AbstractDataRef implements Field {
   /**
    * Create an empty field, to be read from XML.
    */
   public BaseField() {
      // The attribute is empty rather than null, so the name of a field read from XML starts
      // blank.
      this(null, "");
   }

   /**
    * Create a field of a column.
    * @param name the column name.
    */
   public BaseField(String name) {
      this(null, name);
   }

   /**
    * Create a field of an attribute of an entity.
    * @param entity the entity, null for none.
    * @param attr the attribute.
    */
   public BaseField(String entity, String attr) {
      this.entity = entity;
      // The attribute is never null: both this constructor and parseAttributes turn null into an
      // empty string, so getAttribute always gives a string.
      this.attr = attr == null ? "" : attr;
   }

   /**
    * Create a field of the data a data ref refers to. The visibility, type
    * and order of a field are kept.
    */
   public BaseField(DataRef ref) {
      this(ref.getEntity(), ref.getAttribute());

      // Only a Field carries visibility, type and order. Any other data ref keeps the defaults:
      // shown, "string" and no sort order.
      if(ref instanceof Field) {
         Field field = (Field) ref;

         visible = field.isVisible();
         dtype = field.getDataType();
         order = field.getOrder();
      }
   }

   /**
    * Get the entity, null if none.
    */
   public String getEntity() {
      return entity;
   }

   /**
    * Get the attribute, the column name when there is no entity.
    */
   public String getAttribute() {
      return attr;
   }

   /**
    * Check if the field is shown.
    */
   public boolean isVisible() {
      return visible;
   }

   /**
    * Set if the field is shown.
    */
   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   /**
    * Get the data type of the field.
    */
   public String getDataType() {
      return dtype;
   }

   /**
    * Set the data type of the field; null means string.
    */
   public void setDataType(String type) {
      this.dtype = type == null ? "string" : type;
   }

   /**
    * Get a type node of the field's data type.
    */
   public XTypeNode getTypeNode() {
      return XSchema.createPrimitiveType(dtype);
   }

   /**
    * Check if the field holds dates or times.
    */
   public boolean isDate() {
      return dtype.equals("date") || dtype.equals("time") ||
         dtype.equals("timeInstant");
   }

   /**
    * Get the sort order: 0 none, 1 ascending, 2 descending.
    */
   public int getOrder() {
      return order;
   }

   /**
    * Set the sort order.
    */
   public void setOrder(int order) {
      this.order = order;
   }

   /**
    * A plain field is made of one field.
    */
   public int getFieldCount() {
      return 1;
   }

   /**
    * A plain field is its own only field.
    */
   public Field getField(int idx) {
      // Only index 0 is valid, as in an array of one. Any other index throws.
      if(idx != 0) {
         throw new ArrayIndexOutOfBoundsException(idx);
      }

      return this;
   }

   /**
    * Get an enumeration holding this field.
    */
   public Enumeration getFields() {
      // Each call gives a new enumeration that yields this field once. After that, hasMoreElements
      // is false.
      return new Enumeration() {
         public boolean hasMoreElements() {
            return more;
         }

         public Object nextElement() {
            if(!more) {
               throw new NoSuchElementException();
            }

            more = false;
            return BaseField.this;
         }

         boolean more = true;
      };
   }

   /**
    * Check if the field, or any field a composite field is made of, has
    * the same name as this field.
    */
   public Field contains(Field field) {
      // A null field matches nothing. A composite field is checked part by part. A match on any
      // part returns this field, not the part.
      for(int i = 0; field != null && i < field.getFieldCount(); i++) {
         if(isEqual(getName(), field.getField(i).getName())) {
            return this;
         }
      }

      return null;
   }

   protected void writeAttributes(PrintWriter writer) {
      writeAttribute(writer, "entity", entity);
      writeAttribute(writer, "attribute", attr);
      // Visibility, type and order are always written, so parseAttributes can read back the exact
      // values.
      writer.print(" visible=\"" + visible + "\" dataType=\"" + dtype +
                   "\" order=\"" + order + "\"");
   }

   protected void parseAttributes(Element tag) throws Exception {
      String val;

      entity = Tool.getAttribute(tag, "entity");
      attr = Tool.getAttribute(tag, "attribute");
      attr = attr == null ? "" : attr;
      // The field is shown unless the attribute is exactly "false", so a missing attribute means
      // shown.
      visible = !"false".equals(Tool.getAttribute(tag, "visible"));
      // Going through setDataType turns a missing dataType into "string".
      setDataType(Tool.getAttribute(tag, "dataType"));
      // A missing order means 0, no sort. A value that is not a number throws
      // NumberFormatException out of parsing.
      order = (val = Tool.getAttribute(tag, "order")) == null ?
         0 : Integer.parseInt(val);
   }

   /**
    * Two base fields (including aggregates, formulas, dimensions and
    * measures) are equal when their full names are.
    */
   public boolean equals(Object obj) {
      // Only the names are compared. An aggregate and a plain field of the same name are equal,
      // even if their visibility, type or order differ.
      return obj instanceof BaseField &&
         isEqual(getName(), ((BaseField) obj).getName());
   }

   private String entity;
   private String attr;
   private boolean visible = true;
   private String dtype = "string";
   private int order = 0;
}
