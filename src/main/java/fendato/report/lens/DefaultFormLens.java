package fendato.report.lens;

/**
 * DefaultFormLens holds the fields of a form as a table: each field is a
 * column, the first row (the header row) holds the labels and the second
 * row the field values.
 */
public class DefaultFormLens extends DefaultTableLens {
   /**
    * Create a form with no field.
    */
   public DefaultFormLens() {
      // Two rows: row 0 holds the labels (the header row) and row 1 the values. setFieldCount adds
      // fields as columns.
      super(2, 0);
   }

   /**
    * Set the number of fields.
    */
   public void setFieldCount(int count) {
      // setColCount copies each row, so the labels and values of kept fields stay.
      setColCount(count);
   }

   /**
    * Get the number of fields.
    */
   public int getFieldCount() {
      return getColCount();
   }

   /**
    * Set the label of a field.
    */
   public void setLabel(int idx, String label) {
      setObject(0, idx, label);
   }

   /**
    * Get the label of a field.
    */
   public Object getLabel(int idx) {
      return getObject(0, idx);
   }

   /**
    * Set the value of a field.
    */
   public void setField(int idx, Object val) {
      setObject(1, idx, val);
   }
}
