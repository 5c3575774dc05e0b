package fendato.report;

import java.awt.Font;

/**
 * A font with the text styles that java.awt.Font lacks. Its style holds,
 * besides Font.BOLD and Font.ITALIC, the bits UNDERLINE, STRIKETHROUGH,
 * SUPERSCRIPT, SUBSCRIPT, SHADOW, SMALLCAPS and ALLCAPS; underline and
 * strikethrough are drawn with a line style (StyleConstants.THIN_LINE,
 * DOUBLE_LINE, ...).
 * <p>
 * Fonts are stored in templates as text: toString(Font) writes it and
 * decode reads it back, name-style-size, and for an underlined or struck
 * font -underlineStyle-strikelineStyle after it, e.g. "Dialog-1-12" or
 * "Serif-16-10-8195-4097".
 */
public class StyleFont extends Font {
   /**
    * Underline style bit.
    */
   public static final int UNDERLINE = 0x10;
   /**
    * Strikethrough style bit.
    */
   public static final int STRIKETHROUGH = 0x20;
   /**
    * Superscript style bit.
    */
   public static final int SUPERSCRIPT = 0x40;
   /**
    * Subscript style bit.
    */
   public static final int SUBSCRIPT = 0x80;
   /**
    * Shadow style bit.
    */
   public static final int SHADOW = 0x100;
   /**
    * Small capitals style bit.
    */
   public static final int SMALLCAPS = 0x200;
   /**
    * All capitals style bit.
    */
   public static final int ALLCAPS = 0x400;

   /**
    * Create a font.
    * @param name the font name.
    * @param style the style bits.
    * @param size the point size.
    */
   public StyleFont(String name, int style, int size) {
      this(name, style, size, StyleConstants.THIN_LINE);
   }

   /**
    * Create a font.
    * @param name the font name.
    * @param style the style bits.
    * @param size the point size.
    * @param lineStyle the line style of the underline and the strikethrough.
    */
   public StyleFont(String name, int style, int size, int lineStyle) {
      // java.awt.Font keeps only BOLD and ITALIC; the extra bits live in xstyle, which getStyle
      // returns.
      super(name, style & (BOLD | ITALIC), size);
      this.xstyle = style;
      this.underline = lineStyle;
      this.strikeline = lineStyle;
   }

   /**
    * Create a font with the name, style and size of a font.
    * @param font the font.
    */
   public StyleFont(Font font) {
      // For a StyleFont, getStyle returns all the style bits, so they carry over; a plain Font
      // gives only BOLD and ITALIC.
      this(font.getName(), font.getStyle(), font.getSize());

      // The constructor above set both line styles to THIN_LINE, so a StyleFont's own line styles
      // are copied over it here.
      if(font instanceof StyleFont) {
         underline = ((StyleFont) font).underline;
         strikeline = ((StyleFont) font).strikeline;
      }
   }

   /**
    * Get the style, with the extra style bits.
    */
   public int getStyle() {
      return xstyle;
   }

   /**
    * Get the line style of the underline.
    */
   public int getUnderlineStyle() {
      return underline;
   }

   /**
    * Get the line style of the strikethrough.
    */
   public int getStrikelineStyle() {
      return strikeline;
   }

   public boolean equals(Object obj) {
      if(!(obj instanceof StyleFont) || !super.equals(obj)) {
         return false;
      }

      StyleFont font = (StyleFont) obj;

      return font.xstyle == xstyle && font.underline == underline &&
         font.strikeline == strikeline;
   }

   public int hashCode() {
      // Equal fonts have equal xstyle, so this stays consistent with equals. Fonts that differ
      // only in line style share a hash.
      return super.hashCode() ^ xstyle;
   }

   /**
    * Read a font written by toString(Font).
    * @param str the font text.
    * @return the font, null if str is null.
    */
   public static Font decode(String str) {
      if(str == null) {
         return null;
      }

      // the numbers at the end, from the right; the name may hold '-'
      int[] nums = new int[4];
      int cnt = 0;
      int end = str.length();

      // Numbers are read right to left, at most four. "Serif-16-10-8195-4097" gives nums {4097,
      // 8195, 10, 16} and cnt 4.
      for(int idx; cnt < 4 && (idx = str.lastIndexOf('-', end - 1)) >= 0;
          end = idx)
      {
         try {
            nums[cnt] = Integer.parseInt(str.substring(idx + 1, end));
            cnt++;
         }
         catch(NumberFormatException ex) {
            // A part that is not a number ends the scan. "My-Font-1-12" gives cnt 2 and the name
            // "My-Font".
            break;
         }
      }

      // not in our form, e.g. "Dialog-bold-12"
      if(cnt < 2) {
         return new StyleFont(Font.decode(str));
      }

      // Only four numbers carry line styles. With three, the first one stays part of the name:
      // "A-1-2-3" is named "A-1" with style 2 and size 3.
      int extra = (cnt == 4) ? 2 : 0;
      StyleFont font = new StyleFont(getName(str, extra + 2), nums[extra + 1],
                                     nums[extra]);

      if(extra > 0) {
         font.underline = nums[1];
         font.strikeline = nums[0];
      }

      return font;
   }

   /**
    * Get the text before the last n '-'.
    */
   private static String getName(String str, int n) {
      int end = str.length();

      for(int i = 0; i < n; i++) {
         end = str.lastIndexOf('-', end - 1);
      }

      return str.substring(0, end);
   }

   /**
    * Write a font as text, to be read back by decode.
    * @param font the font.
    */
   public static String toString(Font font) {
      String str = font.getName() + "-" + font.getStyle() + "-" +
         font.getSize();

      // The line styles are written only when the underline or strikethrough bit is set. Otherwise
      // decode finds three numbers at most.
      if(font instanceof StyleFont &&
         (font.getStyle() & (UNDERLINE | STRIKETHROUGH)) != 0)
      {
         str += "-" + ((StyleFont) font).underline + "-" +
            ((StyleFont) font).strikeline;
      }

      return str;
   }

   private int xstyle;
   private int underline;
   private int strikeline;
}
