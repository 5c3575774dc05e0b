package fendato.report.internal.binding;

import fendato.uql.erm.DataRef;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * ColumnInfo holds the columns available to a binding editor, as fields in
 * the order they are added.
 */
public class ColumnInfo implements Serializable {
   /**
    * Create an empty column list.
    */
   public ColumnInfo() {
   }

   /**
    * Add a column at the end.
    */
   public void add(Field field) {
      fields.addElement(field);
   }

   /**
    * Check if there is no column.
    */
   public boolean isEmpty() {
      return fields.isEmpty();
   }

   /**
    * Get the columns, as fields in the order they were added.
    */
   public Enumeration getFields() {
      return fields.elements();
   }

   /**
    * Check if a column of the same name as the field is available.
    */
   public boolean contains(Field field) {
      // A null field is never contained. Names must match exactly.
      return field != null && find(field.getName()) != null;
   }

   /**
    * Find the column a data ref refers to. If there is none, a field of
    * the data ref is returned.
    */
   public Field findField(DataRef ref) {
      // For a ref that is not a field, the name comes from a base field of the ref. That way, a
      // ref and a field of the same entity and attribute match.
      String name = ref instanceof Field ? ((Field) ref).getName() :
         new BaseField(ref).getName();
      Field field = find(name);

      if(field != null) {
         return field;
      }

      // For a ref that is not a field, the fallback is a new field on each call and is not added
      // to the list.
      return ref instanceof Field ? (Field) ref : new BaseField(ref);
   }

   private Field find(String name) {
      for(int i = 0; i < fields.size(); i++) {
         Field field = (Field) fields.elementAt(i);

         // Columns with a null name never match. Of several columns with the same name, the first
         // wins.
         if(field.getName() != null && field.getName().equals(name)) {
            return field;
         }
      }

      return null;
   }

   private Vector fields = new Vector();
}
