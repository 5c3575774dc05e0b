package fendato.uql.text;

import fendato.uql.path.XSelection;
import fendato.uql.schema.XTypeNode;

/**
 * TextOutput describes the output of a text request: how the lines of the
 * file are split into columns (a delimiter, or fixed column lengths),
 * whether the first line holds the column names, the column
 * specification (names, types and aliases as an XSelection) and the
 * selected columns.
 */
public class TextOutput extends XTypeNode {
   /**
    * Create an output with a comma delimiter and a header row.
    */
   public TextOutput() {
      // The name is "table" and the type is USER_DEFINED. The comma delimiter and header row come
      // from the field initializers.
      super("table");
   }

   /**
    * Get the column specification.
    */
   public XSelection getTableSpec() {
      return tablespec;
   }

   /**
    * Set the column specification.
    */
   public void setTableSpec(XSelection tablespec) {
      this.tablespec = tablespec;
   }

   /**
    * Check if the first line holds the column names.
    */
   public boolean isFirstHeaderRow() {
      return header;
   }

   /**
    * Set if the first line holds the column names.
    */
   public void setFirstHeaderRow(boolean header) {
      this.header = header;
   }

   /**
    * Get the column delimiter.
    */
   public String getDelimiter() {
      return delimiter;
   }

   /**
    * Set the column delimiter.
    */
   public void setDelimiter(String delimiter) {
      this.delimiter = delimiter;
   }

   /**
    * Get the selected columns, 0 based.
    * @return the column indexes, null for all columns.
    */
   public int[] getSelectedCols() {
      return selcols;
   }

   /**
    * Set the selected columns, 0 based.
    */
   public void setSelectedCols(int[] selcols) {
      this.selcols = selcols;
   }

   /**
    * Check if the columns have fixed lengths instead of a delimiter.
    */
   public boolean isLengthFixed() {
      return lengthFixed;
   }

   /**
    * Set if the columns have fixed lengths instead of a delimiter.
    */
   public void setLengthFixed(boolean lengthFixed) {
      this.lengthFixed = lengthFixed;
   }

   /**
    * Get the fixed column lengths.
    */
   public int[] getFixedLengths() {
      return lengths;
   }

   /**
    * Set the fixed column lengths.
    */
   public void setFixedLengths(int[] lengths) {
      this.lengths = lengths;
   }

   /**
    * Make a copy of the output.
    */
   public Object clone() {
      // super.clone already gives the copy its own attribute list.
      TextOutput output = (TextOutput) super.clone();

      // The specification and both arrays are copied, so changing the copy leaves the original
      // alone. A null stays null.
      output.tablespec = tablespec == null ? null :
         (XSelection) tablespec.clone();
      output.selcols = selcols == null ? null : (int[]) selcols.clone();
      output.lengths = lengths == null ? null : (int[]) lengths.clone();
      return output;
   }

   private XSelection tablespec;
   /**
    * By default the first line is read as column names.
    */
   private boolean header = true;
   private String delimiter = ",";
   /**
    * Null selects all columns.
    */
   private int[] selcols;
   private boolean lengthFixed = false;
   private int[] lengths;
}
