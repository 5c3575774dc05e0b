package fendato.report.internal;

import fendato.report.TextLens;

/**
 * The text of a page header or footer. The text holds the page fields
 * {P} (the page number) and {N} (the number of pages); the text displayed
 * has the numbers of the page filled in.
 */
public class HeaderTextLens implements TextLens {
   /**
    * Create a header text for a page.
    * @param text the text with the page fields.
    * @param page the page number.
    * @param total the number of pages.
    */
   public HeaderTextLens(String text, int page, int total) {
      this.text = text;
      this.page = page;
      this.total = total;
   }

   /**
    * Get the text with the page fields.
    */
   public String getText() {
      return text;
   }

   /**
    * Get the text with the page numbers filled in.
    */
   public String getDisplayText() {
      // Null text is displayed as an empty string.
      if(text == null) {
         return "";
      }

      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < text.length(); i++) {
         if(text.startsWith("{P}", i)) {
            buf.append(page);
            // Skips the rest of the field; the loop's i++ then passes the closing brace. Example:
            // "Page {P} of {N}" with page 2 and total 5 gives "Page 2 of 5". Any other braces are
            // copied as they are.
            i += 2;
         }
         else if(text.startsWith("{N}", i)) {
            buf.append(total);
            i += 2;
         }
         else {
            buf.append(text.charAt(i));
         }
      }

      return buf.toString();
   }

   private String text;
   private int page;
   private int total;
}
