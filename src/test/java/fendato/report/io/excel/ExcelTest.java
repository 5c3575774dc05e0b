package fendato.report.io.excel;

import fendato.report.StyleFont;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Excel writer: the little-endian output, the record lengths and the
 * palette a valid workbook rests on, and the rules deciding number and
 * date cells.
 */
public class ExcelTest {
   @Test
   public void numbersAreWrittenLowByteFirstAndCounted() throws IOException {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStreamLfirst out = new DataOutputStreamLfirst(bos);

      out.writeShort(0x1234);
      out.writeInt(0x01020304);
      out.writeDouble(1.0);
      out.writeChars("A");

      // Each value low byte first: 0x1234 as 34 12, 0x01020304 as 04 03 02 01, 1.0 as the IEEE
      // bits 3FF0000000000000 reversed, and 'A' as the UTF-16 unit 41 00.
      assertArrayEquals(new byte[] {0x34, 0x12, 0x04, 0x03, 0x02, 0x01,
         0, 0, 0, 0, 0, 0, (byte) 0xF0, 0x3F, 0x41, 0x00}, bos.toByteArray());
      // 2 + 4 + 8 + 2 bytes.
      assertEquals(16, out.size());

      CounterOutputStream counter = new CounterOutputStream();

      counter.writeShort(1);
      counter.writeDouble(2);
      counter.write(new byte[5]);
      // The counter only counts: 2 + 8 + 5 = 15 bytes.
      assertEquals(15, counter.size());
   }

   /**
    * Every record's stated length must be what it writes, and every record
    * header must give the length of the body that follows it, or the
    * workbook can't be read.
    */
   @Test
   public void recordsWriteTheLengthTheyStateInBothVersions()
      throws IOException
   {
      BufferedImage img = new BufferedImage(60, 50, BufferedImage.TYPE_INT_RGB);

      try {
         // Only BIFF5 and BIFF8: 5, then 8, then 11 ends the loop.
         for(int version = 5; version <= 8; version += 3) {
            // The version is static state; the finally resets it to 8 so later tests see BIFF8.
            BiffConstants.setVersion(version);

            BiffElementsHolder holder = new BiffElementsHolder(new Vector());
            XFElem xf = new XFElem(holder, XFElem.CELLXF);
            OBJBiffElement pic = ImdataBiffElement.createImdataBiffElement(img);

            xf.setFont(new StyleFont("Serif", Font.BOLD, 11));
            xf.setBtop(4097, Color.red);
            holder.getXFSeriesBiffElement().addXF(xf);
            pic.setRowTop(1);
            pic.setRowBottom(4);
            pic.setDrawingHeader(new byte[80]);

            // the 60x50 bitmap of BIFF5 is longer than a record
            BiffElement[] records = {holder.getFontSeriesBiffElement(),
               holder.getXFSeriesBiffElement(),
               new ColInfoBiffElement(3, 72, 15), pic};

            for(int i = 0; i < records.length; i++) {
               byte[] data = write(records[i]);

               // The stated length must include the 4-byte headers of every record written,
               // continuations too.
               assertEquals(records[i].getBinaryLength(), data.length);
               assertRecords(data);
            }
         }
      }
      finally {
         BiffConstants.setVersion(8);
      }
   }

   /**
    * The palette holds each colour once, in the order of the colour
    * values; Excel refers to them from index 8, and to an unknown colour
    * by the automatic colour.
    */
   @Test
   public void paletteIndexesColorsFromEight() throws IOException {
      PaintableContainer container = new PaintableContainer();

      container.addColor(Color.red);
      // Red with another alpha is the same colour, so the palette keeps two colours.
      container.addColor(new Color(255, 0, 0, 100));
      container.addColor(Color.blue);

      Vector colors = container.getColors();
      PaletteBiffElement palette = new PaletteBiffElement(colors);

      assertEquals(2, colors.size());
      // Blue (0x0000FF) sorts before red (0xFF0000), so it takes index 8 and red 9.
      assertEquals(8, palette.getColorIndex(Color.blue));
      assertEquals(9, palette.getColorIndex(Color.red));
      assertEquals(FontBiffElement.DEFAULT_COLORIDX,
                   palette.getColorIndex(Color.green));
      // Type 0x0092, length 10 = 2 bytes of count + 4 bytes per colour, count 2, then blue and red
      // as red, green, blue and a zero byte.
      assertArrayEquals(new byte[] {(byte) 0x92, 0x00, 0x0A, 0x00, 0x02, 0x00,
         0x00, 0x00, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00, 0x00, 0x00},
         write(palette));
   }

   @Test
   public void onlyTextExcelShowsTheSameBecomesANumberOrDate() {
      assertTrue(ExcelUtil.isExcelNumber("-12.50", -12.5));
      // "007", 16 significant digits and "-0" would show differently as numbers, so they stay
      // text.
      assertFalse(ExcelUtil.isExcelNumber("007", 7));
      assertFalse(ExcelUtil.isExcelNumber("1234567890123456", 1234567890123456.0));
      assertFalse(ExcelUtil.isExcelNumber("-0", 0));

      SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

      // Serials in the 1900 system; up to 28 Feb 1900 they fall before the day Excel counts as 29
      // Feb 1900, so 1900-02-28 is 59.
      assertEquals(38000, ExcelUtil.getExcelDate(fmt, "2004-01-14"), 0.0001);
      assertEquals(59, ExcelUtil.getExcelDate(fmt, "1900-02-28"), 0.0001);
      // -1 marks both unparsable text and dates before the 1900 system begins.
      assertEquals(-1.0, ExcelUtil.getExcelDate(fmt, "n/a"), 0);
      assertEquals(-1.0, ExcelUtil.getExcelDate(fmt, "1899-01-01"), 0);
   }

   private static byte[] write(BiffElement record) throws IOException {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();

      record.write(new DataOutputStreamLfirst(bos));
      return bos.toByteArray();
   }

   /**
    * Check that the data is a run of records, none longer than a record
    * of the version may be.
    */
   private static void assertRecords(byte[] data) {
      int pos = 0;

      while(pos < data.length) {
         // A record header is 2 bytes of type, then 2 bytes of length, low byte first.
         int len = (data[pos + 2] & 0xFF) | ((data[pos + 3] & 0xFF) << 8);

         assertTrue(len <= BiffConstants.getMaxRecordLength());
         // Skip the 4-byte header and the body.
         pos += 4 + len;
      }

      // The last record must end exactly at the end of the data, so a short body fails here.
      assertEquals(data.length, pos);
   }
}
