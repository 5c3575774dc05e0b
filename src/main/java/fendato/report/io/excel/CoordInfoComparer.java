/*
 * Sorts row or column boundaries by pixel position only, ignoring their Excel index.
 */
package fendato.report.io.excel;

import fendato.report.Comparer;

/**
 * Orders row or column boundaries by their pixel position.
 */
public class CoordInfoComparer implements Comparer {
   public int compare(Object v1, Object v2) {
      if(v1 instanceof CoordInfo && v2 instanceof CoordInfo) {
         int p1 = ((CoordInfo) v1).getInPixel();
         int p2 = ((CoordInfo) v2).getInPixel();

         // Compared rather than subtracted, so widely separated positions cannot overflow.
         return (p1 < p2) ? -1 : ((p1 == p2) ? 0 : 1);
      }

      // Null or any non-CoordInfo argument ends here.
      throw new ClassCastException("CoordInfo type mismatched");
   }
}
