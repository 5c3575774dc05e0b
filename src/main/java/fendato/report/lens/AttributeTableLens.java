package fendato.report.lens;

import fendato.report.TableFilter;
import fendato.report.TableLens;

import java.text.Format;
import java.util.Hashtable;

/**
 * AttributeTableLens sets the attributes (and values) of cells of another
 * table without changing it. A cell attribute that is not set here is
 * taken from the base table. Each cell may also have a format, which the
 * output applies to its value.
 */
public class AttributeTableLens extends CellAttributeLens
   implements TableFilter
{
   /**
    * Create an attribute lens with no base table yet.
    */
   public AttributeTableLens() {
   }

   /**
    * Create an attribute lens.
    * @param table the base table.
    */
   public AttributeTableLens(TableLens table) {
      this.table = table;
   }

   /**
    * Get the base table.
    */
   public TableLens getTable() {
      return table;
   }

   /**
    * Set the base table.
    */
   public void setTable(TableLens table) {
      this.table = table;
   }

   /**
    * The attributes that are not set come from the base table.
    */
   TableLens getDefaults() {
      // Attributes that are not set on this lens fall back to the base table.
      return table;
   }

   /**
    * Refresh the base table.
    */
   public void refresh() {
      // Only a base table that is itself a filter has anything to refresh.
      if(table instanceof TableFilter) {
         ((TableFilter) table).refresh();
      }
   }

   public int getBaseRowIndex(int row) {
      // This lens adds or moves no rows or columns, so indexes map to the base table unchanged.
      return row;
   }

   public int getBaseColIndex(int col) {
      return col;
   }

   @Override
   public boolean moreRows(int row) {
      return table.moreRows(row);
   }

   @Override
   public int getRowCount() {
      return table.getRowCount();
   }

   @Override
   public int getColCount() {
      return table.getColCount();
   }

   @Override
   public int getHeaderRowCount() {
      return table.getHeaderRowCount();
   }

   @Override
   public int getHeaderColCount() {
      return table.getHeaderColCount();
   }

   @Override
   public int getTrailerRowCount() {
      return table.getTrailerRowCount();
   }

   @Override
   public int getTrailerColCount() {
      return table.getTrailerColCount();
   }

   @Override
   public Class getColType(int col) {
      return table.getColType(col);
   }

   /**
    * Set the value shown in a cell in place of the base table's value.
    */
   public void setObject(int r, int c, Object val) {
      // A null value is stored as NULL so that "show null" is told apart from "not set". put would
      // record a plain null by removing the entry.
      put(objects, r, c, (val == null) ? NULL : val);
   }

   @Override
   public Object getObject(int r, int c) {
      Object v = get(objects, r, c);
      // NULL is compared by identity. It is a private object that no caller holds.
      return (v == null) ? table.getObject(r, c) : ((v == NULL) ? null : v);
   }

   /**
    * Set the format of a cell's value, null for none.
    */
   public void setFormat(int r, int c, Format format) {
      // A null format removes the cell's format.
      put(formats, r, c, format);
   }

   /**
    * Get the format of a cell's value.
    * @return the format, or null if none was set.
    */
   public Format getFormat(int r, int c) {
      return (Format) get(formats, r, c);
   }

   /**
    * A fresh object, so no value passed in is ever the same reference.
    */
   private static final Object NULL = new String("");
   private TableLens table;
   private Hashtable objects = new Hashtable();
   private Hashtable formats = new Hashtable();
}
