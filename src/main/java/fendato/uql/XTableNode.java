package fendato.uql;

/**
 * A table node holds the result of a query as rows and columns. The rows
 * are read with a cursor: next() moves to the following row, and the
 * cells of the current row are read with getObject(col).
 */
public abstract class XTableNode extends XNode {
   /**
    * Create a table node.
    */
   public XTableNode() {
      // The cursor starts before the first row, the same place rewind returns to. next() must
      // return true before getObject reads a row.
      super();
   }

   /**
    * Move the cursor to the next row.
    * @return true if there is a row, false when the rows are used up.
    */
   public abstract boolean next();

   /**
    * Get the number of columns.
    */
   public abstract int getColCount();

   /**
    * Get the name of a column.
    */
   public abstract String getName(int col);

   /**
    * Get the data type of a column.
    */
   public abstract Class getType(int col);

   /**
    * Get the value of a column in the current row.
    */
   public abstract Object getObject(int col);

   /**
    * Move the cursor back before the first row.
    * @return true if the table could be rewound.
    */
   public abstract boolean rewind();

   /**
    * Check if the table can be rewound.
    */
   public abstract boolean isRewindable();

   /**
    * Release the resources held by the table. The rows already read from
    * the table are not affected.
    */
   public void close() {
   }
}
