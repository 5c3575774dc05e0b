package fendato.report.io.excel;

import java.text.Format;
import java.util.Vector;

/**
 * FormatSeriesBiffElement represents for the FORMAT series biff element
 */
public class FormatSeriesBiffElement extends MultiBiffElement {
   /**
    * Create an FORMAT series biff element.
    */
   FormatSeriesBiffElement() {
      super(0x041e);
      // New formats get indexes from 50 upward, which keeps them clear of the built-in format
      // numbers below.
      ccv = 50;
   }

   /**
    * Add an FormatBiffElement from a java.text.format.
    * If the format already exists, returns its index.
    * @param c the java format
    */
   public int addFormat(Format c) {
      Vector store = super.getElements();
      FormatBiffElement one;

      // A null format maps to index 0, the value of GENERAL.
      if(c == null) {
         return 0;
      }

      for(int i = 0; i < store.size(); i++) {
         one = (FormatBiffElement) store.elementAt(i);

         // Matches on the converted Excel string, so equal conversions share one index.
         if(one.equals(c)) {
            return one.getIndex();
         }
      }

      super.addElement(FormatBiffElement.createFormatBiffElement(c, ccv));
      ccv ++;

      return (ccv - 1) < 0? 0 : (ccv - 1);
   }

   /**
    * Add an FormatBiffElement from an Excel format string.
    * If the format already exists, returns its index.
    */
   public int addFormat(String rgch) {
      Vector store = super.getElements();
      FormatBiffElement one;

      if(rgch == null) {
         return 0;
      }

      for(int i = 0; i < store.size(); i++) {
         one = (FormatBiffElement) store.elementAt(i);

         // Matches an existing record by its exact Excel string.
         if(one.equals(rgch)) {
            return one.getIndex();
         }
      }

      super.addElement(FormatBiffElement.createFormatBiffElement(rgch, ccv));
      ccv ++;

      return (ccv - 1) < 0? 0 : (ccv - 1);
   }

   /**
    * Elements added directly are ignored.
    */
   public void addElement(BiffElement ele) {}

   private int ccv;
}
