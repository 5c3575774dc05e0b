package fendato.report;

/**
 * A comparer decides the order of two values. It is used by the sorting
 * routines (Tool.qsort) and the filters to order values of any type.
 */
public interface Comparer {
   /**
    * Compare two values.
    * @param v1 the first value.
    * @param v2 the second value.
    * @return a negative number if v1 comes before v2, 0 if they are equal,
    * and a positive number if v1 comes after v2.
    */
   public int compare(Object v1, Object v2);
}
