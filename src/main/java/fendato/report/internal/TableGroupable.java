package fendato.report.internal;

import fendato.report.TableLens;

/**
 * A TableGroupable element is a groupable element that shows its data as
 * a table.
 */
public interface TableGroupable extends Groupable {
   /**
    * Get the table of the element.
    */
   public TableLens getTable();

   /**
    * Set the table of the element.
    */
   public void setTable(TableLens table);
}
