package fendato.report.internal;

import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.TableLens;
import fendato.report.lens.DefaultTableLens;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * DataSerializer saves the data of a report with the report: the tables
 * of its table, section and chart elements, by element ID. The tables are
 * saved as their values, with the header and trailer counts, so a report
 * can be shown again without running its queries.
 */
public class DataSerializer {
   /**
    * Write the data of the elements of a report.
    */
   public static void writeData(ObjectOutputStream out, ReportSheet report)
      throws IOException
   {
      Hashtable data = new Hashtable();
      Enumeration elems = ElementIterator.elements(report, true, 0);

      while(elems.hasMoreElements()) {
         ReportElement elem = (ReportElement) elems.nextElement();
         TableLens table = getData(elem);

         // The element ID is the key, so elements without one are skipped on both write and read;
         // with duplicate IDs the later table wins.
         if(table != null && elem.getID() != null) {
            data.put(elem.getID(), save(table));
         }
      }

      // The whole map is one object; readData must read it from the same place in the stream.
      out.writeObject(data);
   }

   /**
    * Read the data written by writeData and give each table back to its
    * element.
    */
   public static void readData(ObjectInputStream in, ReportSheet report)
      throws IOException, ClassNotFoundException
   {
      // Elements with no saved table keep the table they have.
      Hashtable data = (Hashtable) in.readObject();
      Enumeration elems = ElementIterator.elements(report, true, 0);

      while(elems.hasMoreElements()) {
         ReportElement elem = (ReportElement) elems.nextElement();
         Object[] saved = (elem.getID() == null) ?
            null : (Object[]) data.get(elem.getID());

         if(saved == null) {
            continue;
         }

         TableLens table = restore(saved);

         if(elem instanceof TableElementDef) {
            ((TableElementDef) elem).setTable(table);
         }
         else if(elem instanceof SectionElementDef) {
            ((SectionElementDef) elem).setTable(table);
         }
         else if(elem instanceof ChartElementDef) {
            ((ChartElementDef) elem).setData(table);
         }
      }
   }

   /**
    * Get the table data of an element, null if it has none.
    */
   private static TableLens getData(ReportElement elem) {
      if(elem instanceof TableElementDef) {
         return ((TableElementDef) elem).getFilterTable();
      }
      else if(elem instanceof SectionElementDef) {
         return ((SectionElementDef) elem).getTopTable();
      }
      else if(elem instanceof ChartElementDef) {
         return ((ChartElementDef) elem).getTable();
      }

      return null;
   }

   /**
    * Save the values of a table as arrays: the header and trailer counts,
    * and the values by row.
    */
   private static Object[] save(TableLens table) {
      int rows = 0;

      // Rows are counted by calling moreRows until it returns false, which reads every row.
      while(table.moreRows(rows)) {
         rows++;
      }

      // Every row gets the column count the table has when saved.
      Object[][] values = new Object[rows][table.getColCount()];

      for(int r = 0; r < rows; r++) {
         for(int c = 0; c < values[r].length; c++) {
            // Each cell is written with the map, so it must be Serializable or writeObject throws
            // NotSerializableException.
            values[r][c] = table.getObject(r, c);
         }
      }

      // Layout: an int[4] of header rows, header columns, trailer rows and trailer columns, then
      // the values by row; restore reads this order.
      return new Object[] {new int[] {
         table.getHeaderRowCount(), table.getHeaderColCount(),
         table.getTrailerRowCount(), table.getTrailerColCount()}, values};
   }

   /**
    * Create a table of the values saved by save.
    */
   private static TableLens restore(Object[] saved) {
      int[] counts = (int[]) saved[0];
      Object[][] values = (Object[][]) saved[1];
      // Columns come from the first row; an empty table restores as 0 by 0.
      int cols = (values.length == 0) ? 0 : values[0].length;
      DefaultTableLens table = new DefaultTableLens(values.length, cols);

      table.setHeaderRowCount(counts[0]);
      table.setHeaderColCount(counts[1]);
      table.setTrailerRowCount(counts[2]);
      table.setTrailerColCount(counts[3]);

      for(int r = 0; r < values.length; r++) {
         for(int c = 0; c < cols; c++) {
            table.setObject(r, c, values[r][c]);
         }
      }

      return table;
   }
}
