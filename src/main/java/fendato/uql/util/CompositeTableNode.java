package fendato.uql.util;

import fendato.uql.XTableNode;

import java.util.Vector;

/**
 * A table made of the rows of several tables with the columns of the
 * first. The tables may be added by another thread while the rows are
 * read: next() waits for more rows until complete() is called. The rows
 * of a table are copied when it is added, so the table may be closed
 * afterwards. With a maximum row count, the rows past the maximum are
 * dropped.
 */
public class CompositeTableNode extends XTableNode {
   /**
    * Create a table holding the rows of a first table.
    */
   public CompositeTableNode(XTableNode table) {
      super();

      setName(table.getName());
      ncol = table.getColCount();
      names = new String[ncol];
      types = new Class[ncol];

      for(int i = 0; i < ncol; i++) {
         names[i] = table.getName(i);
         types[i] = table.getType(i);
      }

      // Must come after ncol is set, because addTable sizes each copied row by ncol.
      addTable(table);
   }

   /**
    * Set the maximum number of rows, 0 for no limit. Rows already added
    * past the maximum are dropped.
    */
   public synchronized void setMaxRows(int maxrows) {
      this.maxrows = maxrows;

      // A maximum of 0 or less means no limit, so no rows are dropped then.
      if(maxrows > 0 && rows.size() > maxrows) {
         rows.setSize(maxrows);
      }
   }

   /**
    * Append the rows of a table, up to the maximum row count. The columns
    * are taken by position.
    */
   public synchronized void addTable(XTableNode table) {
      // isFull is checked before table.next(), so the source is never moved past a row that would
      // be dropped.
      while(!isFull() && table.next()) {
         Object[] row = new Object[ncol];

         // Columns are matched by position. A table with fewer columns leaves nulls at the end of
         // the row, and extra columns are ignored.
         for(int i = 0; i < ncol && i < table.getColCount(); i++) {
            row[i] = table.getObject(i);
         }

         rows.addElement(row);
      }

      // Wakes readers waiting in next() for more rows.
      notifyAll();
   }

   /**
    * Check if the maximum number of rows is reached.
    */
   public synchronized boolean isFull() {
      return maxrows > 0 && rows.size() >= maxrows;
   }

   /**
    * Mark the table complete: no more tables will be added.
    */
   public synchronized void complete() {
      completed = true;
      notifyAll();
   }

   /**
    * Move to the next row, waiting for more rows while the table is not
    * complete.
    */
   public synchronized boolean next() {
      // An interrupt ends the wait. The call then returns true only if a row is already there.
      while(idx + 1 >= rows.size() && !completed) {
         try {
            wait();
         }
         catch(InterruptedException ex) {
            break;
         }
      }

      if(idx + 1 < rows.size()) {
         idx++;
         return true;
      }

      return false;
   }

   public int getColCount() {
      return ncol;
   }

   public String getName(int col) {
      return names[col];
   }

   public Class getType(int col) {
      return types[col];
   }

   public synchronized Object getObject(int col) {
      return ((Object[]) rows.elementAt(idx))[col];
   }

   /**
    * Move back before the first row.
    */
   public synchronized boolean rewind() {
      idx = -1;
      return true;
   }

   public boolean isRewindable() {
      return true;
   }

   private int ncol;
   private String[] names;
   private Class[] types;
   private Vector rows = new Vector();
   private int idx = -1;
   private int maxrows = 0;
   private boolean completed = false;
}
