package fendato.report.io.excel;

import fendato.report.Comparer;

/**
 * Orders palette colours by their colour value (0xRRGGBB), so the palette
 * is written in the same order for the same set of colours.
 */
public class ColorElemComparer implements Comparer {
   public int compare(Object v1, Object v2) {
      if(v1 instanceof ColorElem && v2 instanceof ColorElem) {
         int c1 = ((ColorElem) v1).getColorValue();
         int c2 = ((ColorElem) v2).getColorValue();

         return (c1 < c2) ? -1 : ((c1 == c2) ? 0 : 1);
      }

      // Anything but two palette colours throws, so a list sorted with this comparer must hold
      // only ColorElem.
      throw new ClassCastException("ColorElem type mismatched");
   }
}
