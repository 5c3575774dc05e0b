package fendato.report.filter;

/**
 * A formula that takes the values of more than one column in each row.
 * The filters call addValue(Object[]) with the value of the summary column
 * first, followed by the values of the secondary columns, instead of
 * addValue(Object).
 */
public interface Formula2 extends Formula {
   /**
    * Get the secondary columns of the formula.
    * @return the column indexes in the table the formula is applied to.
    */
   public int[] getSecondaryColumns();

   /**
    * Add the values of one row.
    * @param v the value of the summary column followed by the values of the
    * secondary columns.
    */
   public void addValue(Object[] v);
}
