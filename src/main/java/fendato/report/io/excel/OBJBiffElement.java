package fendato.report.io.excel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.security.MessageDigest;

import javax.imageio.ImageIO;

/**
 * A drawing object of the sheet: a picture (an image, or a chart drawn as
 * a picture) anchored to a range of cells. The anchor is the top left and
 * bottom right cell with the offsets inside them, in 1/1024 of the column
 * width and 1/256 of the row height.
 * <p>
 * In BIFF5 the object is an OBJ record followed by an IMDATA record holding
 * the picture as a 24 bit bitmap. In BIFF8 it is a shape of the sheet's
 * drawing (an MSODRAWING record) followed by an OBJ record; the picture is
 * a PNG in the blip store of the workbook's drawing group, which
 * ExcelBuilder8 writes.
 */
public abstract class OBJBiffElement extends AbstractBiffElement {
   /**
    * Create a drawing object.
    */
   protected OBJBiffElement() {
      super(BiffConstants.OBJ, 0);
   }

   /**
    * Set the top row of the anchor.
    */
   public void setRowTop(int rowT) {
      this.rowT = rowT;
   }

   /**
    * Set the bottom row of the anchor.
    */
   public void setRowBottom(int rowB) {
      this.rowB = rowB;
   }

   /**
    * Set the left column of the anchor.
    */
   public void setColLeft(int colL) {
      this.colL = colL;
   }

   /**
    * Set the right column of the anchor.
    */
   public void setColRight(int colR) {
      this.colR = colR;
   }

   /**
    * Set the offset in the left column, in 1/1024 of its width.
    */
   public void setDxL(int dxL) {
      this.dxL = dxL;
   }

   /**
    * Set the offset in the right column, in 1/1024 of its width.
    */
   public void setDxR(int dxR) {
      this.dxR = dxR;
   }

   /**
    * Set the offset in the top row, in 1/256 of its height.
    */
   public void setDyT(int dyT) {
      this.dyT = dyT;
   }

   /**
    * Set the offset in the bottom row, in 1/256 of its height.
    */
   public void setDyB(int dyB) {
      this.dyB = dyB;
   }

   /**
    * Set the kind of object, PICTURE or CHART. A chart is written as its
    * picture; in BIFF8 the kind names the shape ("Chart 1", "Picture 2").
    */
   public void setObjectType(int type) {
      this.type = type;
   }

   /**
    * Set the object id, from 1, unique in the sheet.
    */
   public void setIndex(int index) {
      this.index = index;
   }

   /**
    * Set the colour the picture is drawn with.
    */
   public void setForeground(Color fg) {
      this.fg = fg;
   }

   /**
    * Set the colour the picture is drawn on.
    */
   public void setBackground(Color bg) {
      this.bg = bg;
   }

   /**
    * Set the index (from 1) of the picture in the blip store of the
    * drawing group (BIFF8).
    */
   void setBlipIndex(int blip) {
      this.blip = blip;
   }

   /**
    * Set the shape id in the sheet's drawing (BIFF8).
    */
   void setShapeId(int spid) {
      this.spid = spid;
   }

   /**
    * Set the start of the sheet's drawing, written in front of this
    * object's shape in the same MSODRAWING record (BIFF8, first object of
    * a sheet only).
    */
   void setDrawingHeader(byte[] header) {
      this.header = header;
   }

   /**
    * Get the picture of the object.
    */
   protected abstract BufferedImage getPicture();

   /**
    * Get the picture drawn on the background colour, for formats without
    * transparency.
    */
   private BufferedImage getOpaquePicture() {
      // The new RGB image starts black, so without the fill every transparent pixel would come out
      // black.
      BufferedImage img = getPicture();
      BufferedImage opaque = new BufferedImage(img.getWidth(),
         img.getHeight(), BufferedImage.TYPE_INT_RGB);
      Graphics2D g = opaque.createGraphics();

      // No background set gives white.
      g.setColor(bg == null ? Color.white : bg);
      g.fillRect(0, 0, img.getWidth(), img.getHeight());
      g.drawImage(img, 0, 0, null);
      g.dispose();

      return opaque;
   }

   /**
    * Get the PNG data of the picture (BIFF8).
    */
   byte[] getPNG() {
      // Encoded once and kept: getPNGId and the blip store both read it, and a change to the
      // picture after the first call is not seen.
      if(png == null) {
         try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            ImageIO.write(getPicture(), "png", bos);
            png = bos.toByteArray();
         }
         catch(IOException ex) {
            // a memory stream doesn't fail
            throw new RuntimeException(ex);
         }
      }

      return png;
   }

   /**
    * Get the device independent bitmap of the picture for the IMDATA
    * record (BIFF5): a 12 byte BITMAPCOREHEADER and the rows from the
    * bottom up, 3 bytes (blue, green, red) a pixel, each row padded to 4
    * bytes.
    */
   private byte[] getBitmap() {
      if(bmp == null) {
         BufferedImage img = getOpaquePicture();
         int w = img.getWidth();
         int h = img.getHeight();
         // Each row is padded to a multiple of 4 bytes, e.g. w = 5: 15 bytes of pixels, (15 + 3) /
         // 4 * 4 = 16.
         int rowlen = (w * 3 + 3) / 4 * 4;

         // The padding bytes and the unset header bytes stay 0 from the array creation.
         bmp = new byte[12 + rowlen * h];
         bmp[0] = 12;
         // Width and height are 16 bit little endian values.
         bmp[4] = (byte) w;
         bmp[5] = (byte) (w >> 8);
         bmp[6] = (byte) h;
         bmp[7] = (byte) (h >> 8);
         bmp[8] = 1;    // planes
         bmp[10] = 24;  // bits a pixel

         for(int y = 0; y < h; y++) {
            // Rows go bottom up: image row 0 is the last one, e.g. h = 3 puts y = 0 at 12 + 2 *
            // rowlen.
            int pos = 12 + (h - 1 - y) * rowlen;

            for(int x = 0; x < w; x++) {
               // getRGB gives 0xAARRGGBB; the low byte is blue, then green, then red, and alpha is
               // dropped.
               int rgb = img.getRGB(x, y);

               bmp[pos++] = (byte) rgb;
               bmp[pos++] = (byte) (rgb >> 8);
               bmp[pos++] = (byte) (rgb >> 16);
            }
         }
      }

      return bmp;
   }

   /**
    * Get a 16 byte id of the picture data, the MD5 digest (BIFF8 blips).
    */
   byte[] getPNGId() {
      try {
         // The id depends only on the PNG bytes, so two objects with the same picture get the same
         // id.
         return MessageDigest.getInstance("MD5").digest(getPNG());
      }
      catch(Exception ex) {
         // MD5 is in every Java runtime
         throw new RuntimeException(ex);
      }
   }

   public int getBinaryLength() {
      // This must match write8: the MSODRAWING header, its drawing header and shape, then the OBJ
      // header and its 38 byte body.
      if(BiffConstants.getVersion() == BiffConstants.BIFF8) {
         // MSODRAWING and OBJ records
         return 4 + getHeaderLength() + getShapeLength() + 4 + 38;
      }

      // OBJ record, IMDATA record and its CONTINUE records
      int len = 8 + getBitmap().length;
      int max = BiffConstants.getMaxRecordLength();

      // The OBJ record (4 + 60) and the IMDATA body split into ceil(len / max) records of a 4 byte
      // header each, e.g. len 5000 with max 2080 gives 3 records and 12 header bytes.
      return 4 + 60 + len + (len + max - 1) / max * 4;
   }

   public void write(DataOutput out) throws IOException {
      if(BiffConstants.getVersion() == BiffConstants.BIFF8) {
         write8(out);
      }
      else {
         write5(out);
      }
   }

   /**
    * Write the OBJ and IMDATA records of BIFF5.
    */
   private void write5(DataOutput out) throws IOException {
      out.writeShort(getType());
      // Must match the 60 counted in getBinaryLength.
      out.writeShort(60);
      out.writeInt(index);          // object count
      // A chart is written as its picture, so the type is always PICTURE here.
      out.writeShort(PICTURE);      // object type
      out.writeShort(index);        // object id
      out.writeShort(0x0614);       // movable, locked, visible, printable
      writeAnchor(out);
      out.writeShort(0);            // macro length
      out.writeShort(0);
      out.writeShort(0);            // name length
      out.writeShort(0);
      out.writeByte(9);             // fill colour: white
      out.writeByte(8);             // pattern colour: black
      out.writeByte(0);             // no fill
      out.writeByte(0);             // no automatic fill
      out.writeByte(8);             // line colour: black
      out.writeByte(0xFF);          // no line
      out.writeByte(0);             // line weight
      out.writeByte(0);             // no automatic line
      out.writeShort(0);            // frame style
      out.writeShort(9);            // picture format: bitmap
      out.writeInt(0);
      out.writeShort(0);            // picture formula length
      out.writeShort(0);
      out.writeShort(1);            // automatic picture size
      out.writeInt(0);

      // IMDATA: format, environment (Windows), data length and the bitmap,
      // continued in CONTINUE records when it is longer than a record
      byte[] data = getBitmap();
      int max = BiffConstants.getMaxRecordLength();
      // The first record carries the 8 byte IMDATA header, so it holds at most max - 8 bitmap
      // bytes and its body stays within max.
      int first = Math.min(data.length, max - 8);

      out.writeShort(BiffConstants.IMDATA);
      out.writeShort(8 + first);
      out.writeShort(9);
      out.writeShort(1);
      out.writeInt(data.length);
      out.write(data, 0, first);

      // Each CONTINUE record takes up to max further bitmap bytes, the last one the rest.
      for(int pos = first; pos < data.length; pos += max) {
         int len = Math.min(max, data.length - pos);

         out.writeShort(BiffConstants.CONTINUE);
         out.writeShort(len);
         out.write(data, pos, len);
      }
   }

   /**
    * Write the MSODRAWING record of the shape and the OBJ record of BIFF8.
    */
   private void write8(DataOutput out) throws IOException {
      out.writeShort(BiffConstants.MSODRAWING);
      // The drawing header is counted only when set, that is for the first object of a sheet.
      out.writeShort(getHeaderLength() + getShapeLength());

      if(header != null) {
         out.write(header);
      }

      writeShape(out);

      // OBJ: the common object data, the clipboard format and the picture
      // options, and the end
      out.writeShort(getType());
      // 38 = ftCmo (4 + 18) + ftCf (4 + 2) + ftPioGrbit (4 + 2) + ftEnd (4).
      out.writeShort(38);
      out.writeShort(0x15);         // ftCmo
      // 18 = type, id and flags (6 bytes) and 12 reserved bytes.
      out.writeShort(0x12);
      out.writeShort(PICTURE);
      out.writeShort(index);
      out.writeShort(0x6011);       // locked, printable, auto fill and line
      out.write(new byte[12]);
      out.writeShort(0x07);         // ftCf
      out.writeShort(2);
      out.writeShort(9);            // bitmap
      out.writeShort(0x08);         // ftPioGrbit
      out.writeShort(2);
      out.writeShort(1);            // automatic picture size
      out.writeShort(0);            // ftEnd
      out.writeShort(0);
   }

   /**
    * Write the anchor, 8 shorts: left column and offset, top row and
    * offset, right column and offset, bottom row and offset.
    */
   private void writeAnchor(DataOutput out) throws IOException {
      out.writeShort(colL);
      // Offsets are kept to 0..1023 in a column and 0..255 in a row.
      out.writeShort(clip(dxL, 1023));
      out.writeShort(rowT);
      out.writeShort(clip(dyT, 255));
      out.writeShort(colR);
      out.writeShort(clip(dxR, 1023));
      out.writeShort(rowB);
      out.writeShort(clip(dyB, 255));
   }

   /**
    * Keep an offset in a cell, which rounding may have moved out of it.
    */
   private static int clip(int v, int max) {
      // For example clip(1030, 1023) = 1023 and clip(-2, 255) = 0.
      return Math.max(0, Math.min(max, v));
   }

   private int getHeaderLength() {
      return (header == null) ? 0 : header.length;
   }

   /**
    * Get the name of the shape.
    */
   private String getName() {
      // For example "Chart 3" or "Picture 1"; its length changes getShapeLength.
      return ((type == CHART) ? "Chart " : "Picture ") + index;
   }

   /**
    * The shape container: the shape (8 bytes), its properties (the blip,
    * no line and the name), the anchor (18 bytes) and the empty client
    * data, each with an 8 byte header, in a container with an 8 byte
    * header.
    */
   int getShapeLength() {
      // The name is written as 2 bytes a character and a 2 byte terminator; "Picture 1" (9
      // characters) gives 104 bytes.
      return 8 + 8 + 8 + 8 + 3 * 6 + getName().length() * 2 + 2 + 8 + 18 +
         8;
   }

   /**
    * Write the shape container of the picture.
    */
   private void writeShape(DataOutput out) throws IOException {
      String name = getName();

      // Version 0xF marks a container; its length excludes its own 8 byte header.
      writeEscherHeader(out, 0xF, 0xF004, getShapeLength() - 8);

      // picture frame shape, with an anchor and a shape type
      writeEscherHeader(out, (75 << 4) | 2, 0xF00A, 8);
      out.writeInt(spid);
      out.writeInt(0x0A00);

      // 3 properties, sorted by id: the blip, the line and the name
      writeEscherHeader(out, (3 << 4) | 3, 0xF00B,
                        3 * 6 + name.length() * 2 + 2);
      out.writeShort(0x4104);       // pib, a blip id
      out.writeInt(blip);
      out.writeShort(0x01FF);       // line booleans: no line
      out.writeInt(0x00080000);
      // For a complex property the entry holds the data length, and the data follows after all
      // entries.
      out.writeShort(0xC380);       // wzName, complex
      out.writeInt(name.length() * 2 + 2);
      out.writeChars(name);
      // The terminating character, counted as the + 2 in both lengths.
      out.writeShort(0);

      writeEscherHeader(out, 0, 0xF010, 18);
      out.writeShort(0);            // move and size with the cells
      writeAnchor(out);

      // The client data record is empty, with a body length of 0.
      writeEscherHeader(out, 0, 0xF011, 0);
   }

   /**
    * Write the 8 byte header of an Office drawing record.
    * @param verInst the version (low 4 bits) and instance.
    * @param type the record type.
    * @param length the length of the record body.
    */
   static void writeEscherHeader(DataOutput out, int verInst, int type,
                                 int length) throws IOException
   {
      out.writeShort(verInst);
      out.writeShort(type);
      out.writeInt(length);
   }

   /**
    * Object type of a chart.
    */
   public static final int CHART = 5;
   /**
    * Object type of a picture.
    */
   public static final int PICTURE = 8;

   private int rowT, rowB, colL, colR;
   private int dxL, dxR, dyT, dyB;
   private int type = PICTURE;
   private int index = 1;
   private int blip = 1;
   private int spid = 0x401;
   /**
    * The colour the picture is drawn with, null if not set.
    */
   protected Color fg;
   /**
    * The colour the picture is drawn on, null if not set.
    */
   protected Color bg;
   private byte[] header;
   private byte[] png;
   private byte[] bmp;
}
