package fendato.report.internal;

import java.io.Serializable;

/**
 * TableTarget marks a row of a printed table that starts a group, the
 * target of a link to the group (an anchor in html output).
 */
public class TableTarget implements Serializable {
   /**
    * Create a target.
    * @param row the table row.
    */
   public TableTarget(int row) {
      // The row is fixed when the target is made; there is no setter to move it later.
      this.row = row;
   }

   /**
    * Get the table row.
    */
   public int getRow() {
      return row;
   }

   public String toString() {
      return "TableTarget[" + row + "]";
   }

   private int row;
}
