package fendato.report.io.excel;

import java.awt.Color;
import java.io.DataOutput;
import java.io.IOException;

/**
 * One colour of the PALETTE record: 4 bytes, red, green, blue and an unused
 * byte. The index is the position in the palette; Excel refers to it as
 * index + 8.
 */
public class ColorElem extends SeriesBiffElement {
   /**
    * Create a palette colour from a colour, ignoring its alpha.
    * @param c the colour.
    * @param index the position in the palette.
    */
   public ColorElem(Color c, int index) {
      // getRGB carries alpha in the top byte, and the int constructor masks it off, so two colours
      // that differ only in alpha become the same palette entry.
      this(c.getRGB(), index);
   }

   /**
    * Create a palette colour from an RGB value (0xRRGGBB).
    * @param rgb the colour value, the bits above the low 24 are ignored.
    * @param index the position in the palette.
    */
   public ColorElem(int rgb, int index) {
      super(0, 0);
      this.rgb = rgb & 0xFFFFFF;
      setIndex(index);
   }

   /**
    * Get the colour value, 0xRRGGBB.
    */
   public int getColorValue() {
      return rgb;
   }

   /**
    * Write the 4 bytes of the colour. No record header is written, the
    * colours are the body of the PALETTE record.
    */
   public void write(DataOutput out) throws IOException {
      // writeByte keeps only the low 8 bits, so shifting right by 16 and by 8 leaves red and green
      // in place without a mask.
      out.writeByte(rgb >> 16);
      out.writeByte(rgb >> 8);
      out.writeByte(rgb);
      out.writeByte(0);
   }

   /**
    * The 4 bytes of the colour, without a record header.
    */
   public int getBinaryLength() {
      // Must match the four bytes that write emits.
      return 4;
   }

   /**
    * A palette colour equals a Color or another palette colour with the
    * same red, green and blue.
    */
   public boolean equals(Object obj) {
      if(obj instanceof Color) {
         return (((Color) obj).getRGB() & 0xFFFFFF) == rgb;
      }
      else if(obj instanceof ColorElem) {
         return ((ColorElem) obj).rgb == rgb;
      }

      return false;
   }

   /**
    * Equal to the masked RGB, so equal palette colours land in the same hash bucket.
    */
   public int hashCode() {
      return rgb;
   }

   private int rgb;
}
