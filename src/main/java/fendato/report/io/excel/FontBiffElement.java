package fendato.report.io.excel;

import fendato.report.StyleConstants;
import fendato.report.StyleFont;

import java.awt.Font;
import java.io.DataOutput;
import java.io.IOException;

/**
 * FONT record: the height, style, colour and name of one font of the
 * workbook. XF records refer to it by its index. The Java logical fonts
 * (Serif, SansSerif, Dialog, Monospaced, ...) are written with the names of
 * the fonts Excel has for them.
 */
public class FontBiffElement extends SeriesBiffElement {
   /**
    * Create a FONT record.
    * @param font the font.
    * @param coloridx the palette index of the font colour.
    * @param index the index of the font in the workbook.
    */
   protected FontBiffElement(StyleFont font, int coloridx, int index) {
      super(BiffConstants.FONT, 0);

      this.font = font;
      this.coloridx = coloridx;
      this.name = getExcelFontName(font.getName());
      setIndex(index);

      // 14 bytes of attributes, then the name: a count byte and 8 bit
      // chars in BIFF5, a count byte, a flag byte and 16 bit chars in BIFF8
      if(BiffConstants.getVersion() == BiffConstants.BIFF8) {
         // Body length without the 4-byte header that write emits first: 14 attribute bytes, the
         // count byte, the flag byte and 2 bytes per char. The version read here must be the same
         // one write sees.
         setLength(16 + name.length() * 2);
      }
      else {
         setLength(15 + name.length());
      }
   }

   /**
    * Create a FONT record with the automatic font colour.
    */
   public static FontBiffElement createFontBiffElement(StyleFont font,
                                                       int index) {
      return new FontBiffElement(font, DEFAULT_COLORIDX, index);
   }

   /**
    * Create a FONT record with a palette colour.
    */
   public static FontBiffElement createFontBiffElement(StyleFont font,
                                                       int coloridx,
                                                       int index) {
      return new FontBiffElement(font, coloridx, index);
   }

   /**
    * Check if this record is the font in the colour.
    */
   public boolean equals(StyleFont font, int coloridx) {
      // This is an overload, not Object.equals, so hash sets and Vector.contains don't use it.
      return this.coloridx == coloridx && this.font.equals(font);
   }

   public void write(DataOutput out) throws IOException {
      int style = font.getStyle();
      int grbit = 0;

      if((style & Font.ITALIC) != 0) {
         grbit |= 0x02;
      }

      if((style & StyleFont.STRIKETHROUGH) != 0) {
         grbit |= 0x08;
      }

      if((style & StyleFont.SHADOW) != 0) {
         grbit |= 0x20;
      }

      int sss = 0;

      // Superscript wins when both bits are set.
      if((style & StyleFont.SUPERSCRIPT) != 0) {
         sss = 1;
      }
      else if((style & StyleFont.SUBSCRIPT) != 0) {
         sss = 2;
      }

      int uls = 0;

      if((style & StyleFont.UNDERLINE) != 0) {
         uls = (font.getUnderlineStyle() == StyleConstants.DOUBLE_LINE) ?
            2 : 1;
      }

      out.writeShort(getType());
      out.writeShort(getLength());
      // A twip is 1/20 point, so 10.5 pt gives 210.
      out.writeShort(Math.round(font.getSize2D() * 20)); // height in twips
      out.writeShort(grbit);
      out.writeShort(coloridx);
      out.writeShort(((style & Font.BOLD) != 0) ? 700 : 400);
      out.writeShort(sss);
      out.writeByte(uls);
      out.writeByte(getFamily(name));
      out.writeByte(0); // ANSI character set
      out.writeByte(0); // reserved
      // Fits in the byte because getExcelFontName caps the name at 31 chars.
      out.writeByte(name.length());

      if(BiffConstants.getVersion() == BiffConstants.BIFF8) {
         out.writeByte(1); // 16 bit chars
         out.writeChars(name);
      }
      else {
         out.writeBytes(name);
      }
   }

   /**
    * Map a Java font name to the font Excel shows for it. The name is cut
    * to the 31 chars a FONT record holds.
    */
   private static String getExcelFontName(String name) {
      String lname = name.toLowerCase();

      if(lname.equals("serif") || lname.equals("timesroman")) {
         name = "Times New Roman";
      }
      else if(lname.equals("sansserif") || lname.equals("dialog") ||
              lname.equals("helvetica") || lname.equals("default"))
      {
         name = "Arial";
      }
      else if(lname.equals("monospaced") || lname.equals("dialoginput") ||
              lname.equals("courier"))
      {
         name = "Courier New";
      }

      return (name.length() > 31) ? name.substring(0, 31) : name;
   }

   /**
    * The font family byte: 1 roman, 2 swiss, 3 modern, 0 for other fonts.
    */
   private static int getFamily(String name) {
      // Compares the mapped name, so a font given directly as "Arial" is also swiss.
      if(name.equals("Times New Roman")) {
         return 1;
      }
      else if(name.equals("Arial")) {
         return 2;
      }
      else if(name.equals("Courier New")) {
         return 3;
      }

      return 0;
   }

   /**
    * The colour index of the automatic colour (the system text colour).
    */
   public static final int DEFAULT_COLORIDX = 0x7FFF;

   private StyleFont font;
   private int coloridx;
   private String name;
}
