package fendato.report.filter;

import fendato.report.TableLens;
import fendato.uql.ConditionItem;

/**
 * A highlight of a table column: a condition item tests the cell of the
 * row in the column named by its attribute (found in the last header
 * row), or the highlighted cell itself when the attribute is empty or not
 * found.
 */
public class ColumnHighlight extends Highlight {
   /**
    * Create an empty column highlight.
    */
   public ColumnHighlight() {
   }

   /**
    * Create a column highlight with the settings of another highlight.
    */
   public ColumnHighlight(Highlight h) {
      // Takes every setting of the given highlight, so any highlight can be turned into a column
      // highlight.
      copy(h);
   }

   /**
    * Check if the conditions are met by a cell.
    * @param table the table.
    * @param row the row of the cell.
    * @param col the column of the cell.
    */
   public boolean isConditionTrue(final TableLens table, final int row,
                                  final int col)
   {
      return evaluate(new ConditionEvaluator() {
         Object getValue(ConditionItem item) {
            String name = (item.getAttribute() == null) ? null :
               item.getAttribute().getAttribute();
            // Only the last header row is searched. A table with no header rows always tests the
            // highlighted cell itself.
            int hrow = table.getHeaderRowCount();
            // Falls back to the highlighted column when the name is null, empty or matches no
            // header.
            int c = col;

            // The first column whose header text equals the name exactly wins.
            for(int i = 0; name != null && name.length() > 0 && hrow > 0 &&
                   i < table.getColCount(); i++)
            {
               Object header = table.getObject(hrow - 1, i);

               if(header != null && name.equals(header.toString())) {
                  c = i;
                  break;
               }
            }

            // The tested value comes from the same row, in the named column.
            return table.getObject(row, c);
         }
      });
   }

   String getType() {
      return "table";
   }
}
