package fendato.report.lens;

import fendato.report.HeadingFormat;

/**
 * Format roman num.
 */
public class RomanHeadingFormat implements HeadingFormat {
   /** get the separator to be used for the next child
    */
   @Override
   public String getSeparator() {
      return ".";
   }

   /** get the format used to display the next child
    */
   @Override
   public String format(int count) {
      // Zero has no roman form and is shown as the digit 0; negative counts yield an empty string.
      if (count == 0)
         return "0";

      StringBuffer ret = new StringBuffer();

      // Greedy from the largest value down, using subtractive pairs: 1994 gives M, CM, XC, IV as
      // MCMXCIV.
      for(int index = 12; index >= 0; index--) {
         while(count >= ArabicsNumArray[index]) {
            count = count - ArabicsNumArray[index];
	    ret.append(RomansNumArray[index]);
         }
      }

      return ret.toString();
   }

   @Override
   public String getPrefix() {
      return "";
   }

   public static final String[] RomansNumArray = new String[]
                {"I","IV","V","IX","X","XL","L","XC","C","CD","D","CM","M"};
   public static final int[] ArabicsNumArray = new int[]
                {1,4,5,9,10,40,50,90,100,400,500,900,1000};
   
}
