package fendato.report.lens.swing;

import fendato.report.lens.AbstractTableLens;

import javax.swing.table.TableModel;

/**
 * TableModelLens shows a swing TableModel as a table: row 0 is the header
 * row of column names, and row r + 1 is row r of the model.
 */
public class TableModelLens extends AbstractTableLens {
   /**
    * Create a lens over a table model.
    */
   public TableModelLens(TableModel model) {
      this.model = model;
   }

   @Override
   public int getRowCount() {
      // One more row for the column names: model row r is lens row r + 1.
      return model.getRowCount() + 1;
   }

   @Override
   public int getColCount() {
      return model.getColumnCount();
   }

   @Override
   public int getHeaderRowCount() {
      return 1;
   }

   @Override
   public Class getColType(int col) {
      // The header row of names has the same column type as the values below it.
      return model.getColumnClass(col);
   }

   @Override
   public Object getObject(int r, int c) {
      return (r == 0) ? model.getColumnName(c) : model.getValueAt(r - 1, c);
   }

   private TableModel model;
}
