/*
 * Keeps the workbook's FONT records and gives each distinct font (and colour) one index, so
 * repeated requests share a record. The constructor seeds indices 0–3 and 5, and a counter numbers
 * each new font after them. Direct addElement calls are ignored, so fonts enter only through
 * addFont.
 */
package fendato.report.io.excel;

import fendato.report.StyleFont;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

public class FontSeriesBiffElement extends MultiBiffElement {
   FontSeriesBiffElement() {
      super(0x31);
      super.addElement(FontBiffElement.createFontBiffElement(
         new StyleFont("dialog", Font.PLAIN, 10), 0));
      super.addElement(FontBiffElement.createFontBiffElement(
         new StyleFont("dialog", Font.PLAIN, 12), 1));
      super.addElement(FontBiffElement.createFontBiffElement(
         new StyleFont("dialog", Font.PLAIN, 9), 2));
      super.addElement(FontBiffElement.createFontBiffElement(
         new StyleFont("dialog", Font.PLAIN, 16), 3));
      super.addElement(FontBiffElement.createFontBiffElement(
         new StyleFont("dialog", Font.BOLD, 12), 5));
      // Next index to assign; the seeded fonts skip 4, so new fonts start at 6.
      ccv = 6;
   }

   public int addFont(StyleFont font) {
      Vector store = super.getElements();
      FontBiffElement one;

      if(font == null) {
         return 0;
      }

      for(int i = 0; i < store.size(); i++) {
         one = (FontBiffElement) store.elementAt(i);

         if(one.equals(font, FontBiffElement.DEFAULT_COLORIDX)) {
            return one.getIndex();
         }
      }

      super.addElement(FontBiffElement.createFontBiffElement(font, ccv));
      ccv ++;

      // Returns the index just assigned: the first new font gets 6 and leaves ccv at 7.
      return (ccv - 1) < 0? 0 : (ccv - 1);
   }

   public int addFont(StyleFont font, Color color, PaletteBiffElement pbe) {
      Vector store = super.getElements();
      int colorindex = 0;
      FontBiffElement one;
      colorindex = pbe.getColorIndex(color);

      for(int i = 0; i < store.size(); i++) {
         one = (FontBiffElement) store.elementAt(i);

         if(one.equals(font, colorindex)) {
            return one.getIndex();
         }
      }

      super.addElement(FontBiffElement.createFontBiffElement(
         font, colorindex, ccv));
      ccv ++;

      return (ccv - 1) < 0? 0 : (ccv - 1);
   }

   /**
    * Left empty so outside callers cannot add records that bypass the index counter.
    */
   public void addElement(BiffElement ele) {}

   private int ccv; // font count value
}
