package fendato.report.io.excel;

import java.io.DataOutput;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

/**
 * FormatBiffElement represents for the FORMAT biff element
 */
public class FormatBiffElement extends SeriesBiffElement {
   /**
    * Create an FORMAT biff element from format and index.
    * @param c the java format
    * @param index the format index
    */
   protected FormatBiffElement(Format c, int index) {
      super(0x041e, 0);
      setFormatString(c, index);
   }

   /**
    * Create an FORMAT biff element from format and index.
    * @param rgch the format characters
    * @param index the format index
    */
   protected FormatBiffElement(String rgch, int index) {
      super(0x041e, 0);
      setFormatString(rgch, index);
   }

   public static FormatBiffElement createFormatBiffElement(Format c, int ifmt){
      if(BiffConstants.getVersion()==8){
         return new FormatBiffElement8(c, ifmt);
      }
      return new FormatBiffElement(c, ifmt);
   }

   public static FormatBiffElement createFormatBiffElement(String rgch, int ifmt){
      if(BiffConstants.getVersion()==8){
         return new FormatBiffElement8(rgch, ifmt);
      }
      return new FormatBiffElement(rgch, ifmt);
   }

   /**
    * Write the format biff element.
    */
   public void write(DataOutput out) throws IOException {
      // Record layout is type, length, format index, one byte char count, then the bytes in the
      // default charset.
      out.writeShort(getType());
      out.writeShort(getLength());

      out.writeShort(ifmt); // Format index

      out.writeByte(cch); // char count
      // cch counts bytes, so multibyte characters still write the whole string.
      out.write(rgch.getBytes(), 0, cch);
   }

   /**
    * Determine if the format is equal to the real format.
    */
   public boolean equals(Object obj) {
      // Compares the converted Excel string, so two Java formats that convert to the same text
      // count as equal.
      if(obj instanceof Format) {
         return rgch.equals(analyze((Format) obj));
      }
      else if(obj instanceof String) {
         return rgch.equals((String) obj);
      }
      return false;
   }

   /**
    * Set the format string.
    */
   public void setFormatString(Format c, int idx) {
      ifmt = idx;
      setIndex(idx);
      rgch = analyze(c);
      // Length is taken in bytes of the default charset, not characters.
      cch = rgch.getBytes().length;
      setType(0x041e);
      setFormatLength(cch);
   }

   /**
    * Set the format string.
    */
   public void setFormatString(String rgch, int idx) {
     this.rgch = rgch;
     ifmt = idx;
     setIndex(idx);
     cch = this.rgch.getBytes().length;
     setType(0x041e);
     setFormatLength(cch);
   }

   /**
    * Set the format length.
    */

   protected void setFormatLength(int len){
     // The body is the string plus a 2 byte index and a 1 byte count, e.g. "0.00" gives 4 + 3 = 7.
     setLength(len+ 2 + 1);
   }

  /**
   * Set the count of chars.
   */
  protected void setCch(int cch){
    this.cch = cch;
  }

   /**
    * Get the format index.
    */
   protected int getIfmt(){
      return ifmt;
   }

   /**
    * Get the count of chars.
    */
   protected int getCch(){
      return cch;
   }

   /**
    * Get the char array of the rgch.
    */
   protected String getRgch(){
      return rgch;
   }

   /**
    * Get the Excel format string for the java format.
    */
   protected String analyze(Format c) {
      // Formats of any other type convert to an empty string.
      String ret = "";

      if (c instanceof DateFormat) {
         // Assumes DateFormat is a SimpleDateFormat and NumberFormat is a DecimalFormat; other
         // subclasses throw ClassCastException.
         ret = setDateFormat((SimpleDateFormat) c);
      }
      else if (c instanceof NumberFormat) {
         ret = setNumberFormat((DecimalFormat) c);
      }
      else if (c instanceof MessageFormat) {
         ret = setMessageFormat((MessageFormat) c);
      }

      return ret;
   }

   /**
    * Message formats are not converted.
    */
   private String setMessageFormat(MessageFormat c){
      return (new String());
   }

   /**
    * Get the date format from SimpleDataFormat object.
    */
   private String setDateFormat(SimpleDateFormat sdf){
      String format = sdf.toPattern();

      if(format == null) {
         return "";
      }

      StringBuffer buffer = new StringBuffer();
      boolean quote = false;
      char last = 0;
      int count = 0;

      // Groups runs of the same pattern letter and converts each run as a whole, e.g. "yyyy-MM"
      // becomes runs yyyy, -, MM.
      for(int i = 0; i < format.length(); i++) {
         char ch = format.charAt(i);

         // A run is flushed before every quote or literal, so text between quotes comes after the
         // letters before it.
         if(ch != last && count > 0) {
            buffer.append(subSetDateFormat(last, count));
            count = 0;
         }

         if(ch == '\'') {
            // Two quotes in a row mean one literal quote, written as a double quote.
            if(i + 1 < format.length() && format.charAt(i + 1) == '\'') {
               buffer.append("\"");
               i++;
            }
            else {
               // A single quote only toggles literal mode and writes nothing.
               quote = !quote;
            }
         }
         else if(!quote) {
            last = ch;
            count++;
         }
         else {
            buffer.append(ch);
         }
      }

      // Flushes the last run, which has no following character to trigger it.
      if(count > 0) {
         buffer.append(subSetDateFormat(last, count));
      }

      return buffer.toString();
   }

   private String subSetDateFormat(char ch, int count) {
      String astring = "";
      int i;

      // Characters that are not pattern letters, such as separators, are copied as they are.
      if((i = datePatternChars.indexOf(ch)) == -1) {
         for(int j = 0; j < count; j++) {
            astring = astring + "" + ch;
         }

         return astring;
      }

      // The case number is the letter's position in datePatternChars; cases with no Excel
      // counterpart return an empty string.
      switch(i) {
      case 0: // '\0'
         astring = "";
         break;

      case 1: // '\001'
         for(int k = 0; k < count; k++) {
            astring = astring + "" + ch;
         }

         break;

      case 2: // '\002'
         for(int l = 0; l < count; l++) {
            astring = astring + "" + ch;
         }

         break;

      case 3: // '\003'
         for(int i1 = 0; i1 < count; i1++) {
            astring = astring + "" + ch;
         }

         break;

      case 4: // '\004'
         astring = "";
         break;

      case 5: // '\005'
         for(int j1 = 0; j1 < count; j1++) {
            astring = astring + "" + ch;
         }

         break;

      case 6: // '\006'
         for(int k1 = 0; k1 < count; k1++) {
            astring = astring + "" + ch;
         }

         break;

      case 7: // '\007'
         for(int l1 = 0; l1 < count; l1++) {
            astring = astring + "" + ch;
         }

         break;

      case 8: // '\b'
         for(int i2 = 0; i2 < count; i2++) {
            astring = astring + "" + ch;
         }

         break;

      case 9: // '\t'
         astring = "";
         break;

      // Any run of 'a' becomes AM/PM whatever its length.
      case 14: // '\016'
         astring = "AM/PM";
         break;

      case 15: // '\017'
         for(int j2 = 0; j2 < count; j2++) {
            astring = astring + "" + ch;
         }

         break;

      case 17: // '\021'
         astring = "";
         break;

      case 10: // '\n'
      case 11: // '\013'
      case 12: // '\f'
      case 13: // '\r'
      case 16: // '\020'
      default:
         astring = "";
         break;
      }

      // non-DateFormat.PATTERN_CHARS checked above
      return astring;
   }

   /**
    * Convert a decimal format into an Excel number format string.
    */
   private String setNumberFormat(DecimalFormat df){
     String pattern = df.toPattern();

     if(pattern == null) {
        return "";
     }

     String positivePrefix = df.getPositivePrefix();
     String positiveSuffix = df.getPositiveSuffix();
     String negativePrefix = df.getNegativePrefix();
     String negativeSuffix = df.getNegativeSuffix();
     String PPrefix = (positivePrefix == null? "":positivePrefix); // positive prefix
     String PSuffix = (positiveSuffix == null? "":positiveSuffix); // positive suffix
     String NPrefix = (negativePrefix == null? "":negativePrefix); // negative prefix
     String NSuffix = (negativeSuffix == null? "":negativeSuffix); // negative suffix
     // A semicolon means an explicit negative subpattern, which Excel also takes after a
     // semicolon.
     int semicolonindex = pattern.indexOf(";");
     // Positive prefix and suffix Chars
     String positive = "";
     // Negative prefix and suffix Chars
     String negative = "";
     StringBuffer result = new StringBuffer();

     if(semicolonindex != -1){ // If there is a semicolon
        // Process Positive format
        result.append(setPrefixSuffix(PPrefix, true));

        // Get the positiveFormatChars
        String posiNumberPattern = pattern.substring(PPrefix.length(),
           semicolonindex - PSuffix.length());
        posiNumberPattern = (posiNumberPattern== null? "" : posiNumberPattern);
        result.append(setPosiNegaChars(posiNumberPattern));
        result.append(setPrefixSuffix(PSuffix, false));
        result.append(";");

        // Process negative format
        result.append(setPrefixSuffix(NPrefix, true));
        // The +1 skips the semicolon itself.
        String negaNumberPattern = pattern.substring(semicolonindex +
           NPrefix.length() + 1, pattern.length() - NSuffix.length());
        negaNumberPattern = (negaNumberPattern == null? "" : negaNumberPattern);
        result.append(setPosiNegaChars(negaNumberPattern));
        result.append(setPrefixSuffix(NSuffix, false));
     }
     else{
        String numberPattern = pattern.substring(PPrefix.length(),
           pattern.length() - PSuffix.length());
        numberPattern = (numberPattern == null? "" : numberPattern);

        result.append(setPrefixSuffix(PPrefix, true));
        result.append(setPosiNegaChars(numberPattern));
        result.append(setPrefixSuffix(PSuffix, false));
     }

     return (result.toString());
  }

   /**
    * Convert a prefix or suffix into quoted Excel text, keeping a
    * percent sign at the number side unquoted.
    */
   private String setPrefixSuffix(String affix, boolean isPrefix){
      String formatstring = "";

      if(affix == null || affix.equals("")) {
         return formatstring;
      }

      if(isPrefix) {
         // Keeps a trailing percent sign in a prefix outside the quotes so Excel still scales by
         // 100, e.g. "x%" becomes "x"%.
         if(affix.charAt(affix.length() - 1) == '%') {
            if(affix.length() == 1) {
               return affix;
            }

            formatstring = "\"" + affix.substring(0, affix.length() - 1) + "\"";
         }
         else {
            formatstring = "\"" + affix + "\"";
         }
      }
      else if(affix.charAt(0) == '%') {
         if(affix.length() == 1) {
            return affix;
         }

         formatstring = "\"" + affix.substring(1, affix.length()) + "\"";
      }
      else {
         formatstring = "\"" + affix + "\"";
      }

      return formatstring;
   }

   /**
    * Insert a '+' after each exponent marker for the Excel format.
    */
   private String setPosiNegaChars(String posiNumberPattern) {
      if(posiNumberPattern.equals("")) {
         return "";
      }

      StringBuffer sbf = new StringBuffer(posiNumberPattern);
      int j = 0;

      for(int i = 0; i < posiNumberPattern.length(); i++) {
         // j counts the inserts so far, so each '+' lands right after its E in the growing buffer,
         // e.g. "0.0E0" gives "0.0E+0".
         if(posiNumberPattern.charAt(i) == 'E') {
            j++;
            sbf.insert(i + j, '+');
         }
      }

      return sbf.toString();
   }

   private String rgch = "";
   private int ifmt;
   private int cch;
   private static final String datePatternChars = "GyMdkHmsSEDFwWahKz";
   private static final char[] numberPatternChars =
      {'0', '#', '.', '-', ',', 'E', ';', '%', '\u2030', '\u00a4'};
   public static int GENERAL = 0;
}
