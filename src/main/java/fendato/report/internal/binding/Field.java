package fendato.report.internal.binding;

import fendato.uql.erm.DataRef;
import fendato.uql.schema.XTypeNode;

import java.util.Enumeration;

/**
 * A Field is a column of a binding: a plain column, an aggregate, a
 * formula, a cube dimension or measure, or a composite of several fields
 * that act as one group.
 */
public interface Field extends DataRef {
   /**
    * Get the full name of the field.
    */
   public String getName();

   /**
    * Check if the field is shown.
    */
   public boolean isVisible();

   /**
    * Set if the field is shown.
    */
   public void setVisible(boolean visible);

   /**
    * Get the data type of the field, one of the schema type names such as
    * string, integer, double, date, time or timeInstant.
    */
   public String getDataType();

   /**
    * Set the data type of the field.
    */
   public void setDataType(String type);

   /**
    * Get a type node of the field's data type.
    */
   public XTypeNode getTypeNode();

   /**
    * Check if the field holds dates or times.
    */
   public boolean isDate();

   /**
    * Get the sort order of the field: 0 none, 1 ascending, 2 descending.
    */
   public int getOrder();

   /**
    * Set the sort order of the field.
    */
   public void setOrder(int order);

   /**
    * Get the number of fields this field is made of, 1 for a plain field.
    */
   public int getFieldCount();

   /**
    * Get a field this field is made of; a plain field is its own only
    * field.
    */
   public Field getField(int idx);

   /**
    * Get the fields this field is made of.
    */
   public Enumeration getFields();

   /**
    * Check if this field is or contains a field of the same name.
    * @return this field if it does, null otherwise.
    */
   public Field contains(Field field);
}
