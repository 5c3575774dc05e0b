package fendato.report;

/**
 * A filter is itself a TableLens, so filters can be stacked; its row and column numbers map back
 * to the base table through getBaseRowIndex and getBaseColIndex.
 */
public interface TableFilter extends TableLens
{
   /**
    * Return the base table.
    */
   public TableLens getTable();
   
   /**
    * Set the table to filter.
    *
    * @param tbl table to filter.
    */
   public void setTable(TableLens tbl);
   
   /**
    * Refresh the table from the base table.
    */
   public void refresh();
   
   /**
    * Get the row index in the base table.
    * @param row table row number.
    * @return base table row number.
    */
   public int getBaseRowIndex(int row);

   /**
    * Get the column index in the base table.
    * @param col table column number.
    * @return base table column number.
    */
   public int getBaseColIndex(int col);
}
