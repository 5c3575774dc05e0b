package fendato.report.lens;

import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.util.DataRW;
import fendato.util.FastVector;
import fendato.util.GroupedThread;
import fendato.util.IndexedFile;
import fendato.util.SparseMatrix;

import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Table lens that keeps rows in memory and swaps rows beyond the
 * threshold to a temporary indexed file.
 */
public abstract class PagedTableLens extends AbstractTableLens {
   /**
    * While rows are still being added the count is encoded as -(loaded + 1), so 500 loaded rows
    * report -501; callers must check the sign before using it as a size.
    */
   public int getRowCount() {
      return completed ? rows.size() : -(rows.size() + 1);
   }

   public boolean moreRows(int r) {
      synchronized(rows) {
         int size = 0;

         // Blocks the caller until row r has been added or complete() is called; addRow and
         // complete both notify on rows to wake this loop.
         while(r >= (size = rows.size()) && !completed) {
            try {
               rows.wait();
            }
            catch(Exception ex) {
            }
         }

	 // Size is re-read inside the loop, so after completion this is false exactly when r is past
	 // the last added row.
	 return (r < size);
      }
   }

   public void setObject(int r, int c, Object obj) {
      if(matrix == null) {
         matrix = new SparseMatrix();
      }

      matrix.set(r, c, obj);
   }

   @Override
   public Object getObject(int r, int c) {
      // Cells set through setObject override the row data; a missing entry is signalled by
      // NoSuchElementException and falls through to the stored row.
      if(matrix != null) {
         try {
            return matrix.get(r, c);
         }
         catch(NoSuchElementException ex) {
         }
      }

      try {
      Object[] row = getRow(r);

      if(row == null) {
	 return null;
      }

      // The swap file is closed once the last row is read after the swapper was never started or
      // has been detached; a later swapped row read would then find no file.
      if(rfile != null && swapper == null && r == rows.size() - 1) {
	 try {
	    rfile.close();
	    rfile = null;
	 }
	 catch(Exception ex) {
	    ReportLog.print(ex, 4);
	 }
      }

      return (row != null) ? row[c] : null;
	}
	catch(Exception ex) {
	    ReportLog.print(ex, 4);
	    return null;
	}
   }

   /**
    * Get number of pending rows.
    */
   public int getPendingRows() {
      if(swapper != null) {
	 // Rows added but not yet visited by the swapper; never negative, and -1 means no swapping is
	 // in progress.
	 return Math.max((int) 0, rows.size() - swapper.getCurrentRow());
      }

      return -1;
   }

   /**
    * Add a row.
    */
   public void addRow(Object[] obj) {
      synchronized(rows) {
	 rows.addElement(obj);

	 // The swapper starts once, on the first row past the threshold; a threshold of zero or less
	 // disables swapping entirely.
	 if(threshold > 0 && rows.size() > threshold && swapper == null) {
	    // start swapper if not started
	    swapper = new Swapper(this);
	    swapper.start();
	 }

	 rows.notifyAll();
      }
   }

   /**
    * Finalize the table lens. This must be called when the last
    * row is added to the table lens.
    */
   public void complete() {
      // Trimming happens before the lock is taken, so it must not race with a concurrent addRow.
      rows.trimToSize();

      synchronized(rows) {
	 completed = true;
	 rows.notifyAll();
      }

      if(swapper != null) {
	 swapper.complete();
      }
   }

   /**
    * Get row.
    */
   protected Object[] getRow(int r) throws Exception {
      if(!moreRows(r)) {
	 return null;
      }

      Object[] row = (Object[]) rows.elementAt(r);

      // A null slot at or beyond the threshold means the row was swapped out or released, so it is
      // reloaded from the file by its offset from the threshold.
      if(row == null && r >= threshold) {
	 // read row
	 row = readRow(r);

	 synchronized(rows) {
	    // set row
	    rows.setElementAt(row, r);

	    lastRows.add(new Integer(r));

	    // release more than MEM_ROWS rows
	    if(lastRows.size() > 2 * MEM_ROWS) {
	       while(lastRows.size() > MEM_ROWS) {
		  Integer oldr = (Integer) lastRows.get(0);
		  lastRows.removeElementAt(0);
		  rows.setElementAt(null, oldr.intValue());
	       }
	    }
	 }
      }

      return row;
   }

   /**
    * Finalize this object.
    */
   public void finalize() {
      if(rfile != null) {
	 try {
	    rfile.close();
	    rfile = null;
	 }
	 catch(Exception ex) {
	    ReportLog.print(ex, 4);
	 }
      }
   }

   /**
    * Read a row from rfile.
    * @param r row index, started from 0.
    */
   private Object[] readRow(int r) throws Exception {
      // The file holds only rows from the threshold on, so row 10000 is record 0 with the default
      // threshold.
      // Rows that could not be written have no record, so they are not counted.
      int skipped;

      synchronized(rows) {
	 skipped = unwritten.get(0, r).cardinality();
      }

      return (Object[]) rfile.getRecord(r - threshold - skipped);
   }

   private Swapper swapper = null;

   // the rows whose data has been swapped
   private BitSet swapped = null;

   // the rows beyond the threshold that have no record in the file
   private BitSet unwritten = new BitSet();

   class Swapper extends GroupedThread {
      Swapper(PagedTableLens lens) {
	 this.owner = lens;
	 this.more = true;
	 this.rowidx = 0;
	 setDaemon(true);
	 // Runs two priority levels below the creating thread, never below 1, so swapping yields to
	 // the thread filling the table.
	 setPriority(Math.max(Thread.currentThread().getPriority() - 2, 1));
      }

      /**
       * Get current row.
       */
      public int getCurrentRow() {
	 return rowidx;
      }

      @Override
	  public void run() {
	 owner.rfile = new RowIndexedFile();
	 try {
	    owner.rfile.create();
	 }
	 catch(Exception ex) {
	    ReportLog.print("Failed to create swapping file",
                            4);
	    ReportLog.print(ex, 4);
	 }

	 swapped = new BitSet();
	 ReportLog.print("Start swapping data: " + owner.rfile,
                         0);

	 // Keeps draining rows after complete() until every added row has been visited.
	 while(more || rowidx < owner.rows.size()) {
	    synchronized(owner.rows) {
	       while(more && rowidx >= owner.rows.size()) {
		  try {
		     owner.rows.wait();
		  }
		  catch(Exception ex) {
		  }
	       }
	    }

	    try {
	       while(rowidx < owner.rows.size()) {
		  if(rowidx >= threshold) {
		     Object[] row = (Object[]) owner.rows.elementAt(rowidx);
		     boolean allow = false;

		     try {
			// Rows at or beyond the threshold are written in order; rows that fail to be written
			// are marked so the record index can skip them.
			owner.rfile.addRecord(row);
			allow = true;
		     }
		     catch(NotSerializableException ex) {
			synchronized(owner.rows) {
			   unwritten.set(rowidx);
			}
		     }
		     catch(Exception ex) {
			ReportLog.print(ex, 4);

			synchronized(owner.rows) {
			   unwritten.set(rowidx);
			}
		     }

		     // A row is only cleared from memory once it was written; unserializable rows stay
		     // resident, and header rows are never cleared.
		     if(allow && rowidx > owner.getHeaderRowCount()) {
			synchronized(owner.rows) {
			   owner.rows.setElementAt(null, rowidx);
			   swapped.set(rowidx);
			}
		     }
		  }

		  rowidx++;
	       }
	    }
	    catch(Exception ex) {
	       ReportLog.print(ex, 4);
	    }
	 }

	 if(owner.rfile != null) {
	    try {
	       owner.rfile.complete();
	    }
	    catch(Exception ex) {
	       ReportLog.print(ex, 4);
	    }
	 }

	 ReportLog.print("Finished swapping data: " + owner.rfile,
                         0);
      }

      public void complete() {
	 synchronized(owner.rows) {
	    more = false;
	    owner.rows.notifyAll();
	 }
      }

      private PagedTableLens owner = null;
      boolean more;
      int rowidx;
   }

   class RowIndexedFile extends IndexedFile {
      DataRW[] data_rw;

      public RowIndexedFile() {
	 super("ptable");
	 // One reader/writer per column, chosen from the column type, so records are written and read
	 // column by column in the same order.
	 data_rw = new DataRW[getColCount()];
	 for(int i = 0; i < data_rw.length; i++) {
	    data_rw[i] = DataRW.create(getColType(i));
	 }
      }

      public Object readRecord(ObjectInputStream in) throws Exception {
	 Object[] row = new Object[getColCount()];

	 for(int i = 0; i < row.length; i++) {
	    row[i] = data_rw[i].read(in);
	 }

	 return row;
      }

      public void writeRecord(ObjectOutputStream out, Object rec)
	 throws Exception
      {
	 Object[] row = (Object[]) rec;

	 for(int i = 0; i < row.length; i++) {
	    data_rw[i].write(out, row[i]);
	 }
      }
   }


   /**
    * Number of rows kept in memory before the following rows are
    * swapped to file.
    */
   static int threshold = 10000;

   static {
      String th = ReportEnv.getProperty("table.paging.threshold");

      if(th != null) {
	 // A non-numeric property value throws here and fails class initialization.
	 threshold = Integer.parseInt(th);
      }

      if(!ReportEnv.getProperty("replet.optimize.generation", "memory").
	 equalsIgnoreCase("memory")) {
	 // Any optimization mode other than memory keeps ten times as many rows in memory.
	 threshold *= 10;
      }
   }

   private static final int MEM_ROWS = 1000;
   private Vector rows = new FastVector();
   private Vector lastRows = new Vector(MEM_ROWS * 2 + 1);
   private RowIndexedFile rfile;
   private boolean completed = false;
   private transient SparseMatrix matrix = null;
}
