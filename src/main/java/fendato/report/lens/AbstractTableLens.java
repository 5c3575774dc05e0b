package fendato.report.lens;

import fendato.report.TableLens;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

/**
 * This class provides basic implementation for the TableLens interface.
 * It only serves as a convenient base class for implementing the TableLens
 * interface.
 *
 */
public abstract class AbstractTableLens implements TableLens {
   /**
    * Return the row count of <tt>this</tt>.
    */
   public abstract int getRowCount();

   /**
    * Return the column count of <tt>this</tt>.
    */
   public abstract int getColCount();

   /**
    * Return the Object at the specified <tt>row, col</tt> location. The
    * location is in absolute coordinates.
    */
   public abstract Object getObject(int row, int col);

   /**
    * Check if there are at least <tt>row+1</tt> rows in this table lens.
    */
   public boolean moreRows(int row) {
      return row < getRowCount();
   }

   public int getHeaderRowCount(){
      return 0;
   }

   public int getHeaderColCount() {
      return 0;
   }

   public int getTrailerRowCount() {
      return 0;
   }

   public int getTrailerColCount() {
      return 0;
   }

   /**
    * A negative height leaves the row height to the caller; subclasses override this per row.
    */
   public int getRowHeight(int row) {
      return -1;
   }

   public int getColWidth(int col) {
      return -1;
   }

   /**
    * Return the class of the value in the first non-header row of the
    * column, or String if there is no such value.
    */
   public Class getColType(int col) {
      Object obj = null;
      Class type = null;

      // The first non-header row has index getHeaderRowCount(); with no header rows that is row 0,
      // and an empty table skips the lookup entirely.
      if(moreRows(getHeaderRowCount())) {
         obj = getObject(getHeaderRowCount(), col);
      }

      // An empty table or a null first cell yields String, so callers always get a non-null class.
      if(obj == null) {
         // The String class is resolved once and cached in a shared static field; concurrent first
         // calls may both resolve it, which stores the same class.
         type = (stringClass == null) ?
            (stringClass = classForName("java.lang.String")) : stringClass;
      }
      else {
         type = obj.getClass();
      }

      return type;
   }

   public Color getRowBorderColor(int row, int col) {
     return Color.black;
   }

   public Color getColBorderColor(int row, int col) {
     return Color.black;
   }

   public int getRowBorder(int row, int col) {
      return 4097;
   }

   public int getColBorder(int row, int col) {
      return 4097;
   }

   /**
    * Null insets, spans, fonts and colors here mean no per-cell setting is given.
    */
   public Insets getInsets(int row, int col) {
      return null;
   }

   public Dimension getSpan(int row, int col) {
      return null;
   }

   public int getAlignment(int row, int col) {
      return 17;
   }

   public Font getFont(int row, int col) {
      return null;
   }

   public boolean isLineWrap(int row, int col) {
      return true;
   }

   public Color getForeground(int row, int col) {
      return null;
   }

   public Color getBackground(int row, int col) {
      return null;
   }

   static Class classForName(String clazz) {
	   try {
		 return Class.forName(clazz);
	   }
	   catch(ClassNotFoundException cnfe) {
		 // A missing class is rethrown as an error, so callers need not handle a checked
		 // exception.
		 throw new NoClassDefFoundError(cnfe.getMessage());
	   }
	}

	static Class stringClass;
}
