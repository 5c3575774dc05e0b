package fendato.report.internal;

import fendato.report.TableLens;

/**
 * Tabular is implemented by the elements that show the data of a table,
 * e.g. the table and the chart elements.
 */
public interface Tabular {
   /**
    * Get the table data of the element.
    */
   public TableLens getTable();

   /**
    * Set the table data of the element.
    */
   public void setTable(TableLens table);
}
