package fendato.report.io.excel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Builder of a BIFF8 (Excel 97 and later) workbook. It writes the cells
 * the way ExcelBuilder ports them, with the BIFF8 workbook globals and
 * sheet records, merged cells for the texts that span several cells, and
 * the pictures and charts as shapes of the sheet's drawing.
 */
public class ExcelBuilder8 extends ExcelBuilder {
   /**
    * Create a BIFF8 builder.
    */
   protected ExcelBuilder8(PaintableContainer pcontainer) {
      super(pcontainer);
   }

   /**
    * Add a range of merged cells.
    */
   protected void addMergeCell(int r1, int r2, int c1, int c2) {
      merges.addElement(new int[] {r1, r2, c1, c2});
   }

   /**
    * Create the workbook globals: the workbook options, fonts, formats,
    * XFs, the palette, the BOUNDSHEET record of the sheet (whose position
    * is set by createBookHead), the drawing group holding the pictures and
    * the shared strings.
    */
   protected MultiBiffElement createGlobalHead() {
      MultiBiffElement vec = new MultiBiffElement(0);

      // objects is filled here and numbered by createDrawingGroup, and addDrawing in
      // createBookHead relies on both, so this method must run before createBookHead.
      objects = new Vector();
      objects.addAll(picBiff.getElements());
      objects.addAll(chartBiff.getElements());

      // WRITEACCESS: a blank user name padded with spaces to 112 bytes
      byte[] access = new byte[112];

      for(int i = 0; i < access.length; i++) {
         access[i] = ' ';
      }

      access[0] = 1;
      access[1] = 0;
      access[2] = 0;

      // BOF of the workbook globals: BIFF8, globals, build, year, history
      // flags and the lowest version that can read the file
      addRecord(vec, BiffConstants.BOF, new byte[] {0x00, 0x06, 0x05, 0x00,
         (byte) 0xBB, 0x0D, (byte) 0xCC, 0x07, (byte) 0xC1, 0x00, 0x01, 0x00,
         0x06, 0x00, 0x00, 0x00});
      addRecord(vec, BiffConstants.INTERFACEHDR,
                new byte[] {(byte) 0xB0, 0x04});
      addRecord(vec, BiffConstants.MMS, new byte[] {0x00, 0x00});
      addRecord(vec, BiffConstants.INTERFACEEND, new byte[0]);
      addRecord(vec, BiffConstants.WRITEACCESS, access);
      // CODEPAGE: UTF-16
      addRecord(vec, BiffConstants.CODEPAGE, new byte[] {(byte) 0xB0, 0x04});
      addRecord(vec, BiffConstants.DSF, new byte[2]);
      addRecord(vec, BiffConstants.TABID, new byte[] {0x01, 0x00});
      addRecord(vec, BiffConstants.FNGROUPCOUNT, new byte[] {0x0E, 0x00});
      addRecord(vec, BiffConstants.WINDOWPROTECT, new byte[2]);
      addRecord(vec, BiffConstants.PROTECT, new byte[2]);
      addRecord(vec, BiffConstants.PASSWORD, new byte[2]);
      addRecord(vec, BiffConstants.PROT4REV, new byte[2]);
      addRecord(vec, BiffConstants.PROT4REVPASS, new byte[2]);
      // WINDOW1: window position and size, first sheet selected
      addRecord(vec, BiffConstants.WINDOW1, new byte[] {0x68, 0x01, 0x1E,
         0x00, 0x3D, 0x2C, 0x42, 0x18, 0x38, 0x00, 0x00, 0x00, 0x00, 0x00,
         0x01, 0x00, 0x58, 0x02});
      addRecord(vec, BiffConstants.BACKUP, new byte[2]);
      addRecord(vec, BiffConstants.HIDEOBJ, new byte[2]);
      // DATEMODE: 1900 date system
      addRecord(vec, BiffConstants.D1904, new byte[2]);
      addRecord(vec, BiffConstants.PRECISION, new byte[] {0x01, 0x00});
      addRecord(vec, BiffConstants.REFRESHALL, new byte[2]);
      addRecord(vec, BiffConstants.BOOKBOOL, new byte[2]);

      vec.addElement(biffs.getFontSeriesBiffElement());
      vec.addElement(biffs.getFormatSeriesBiffElement());
      vec.addElement(biffs.getXFSeriesBiffElement());
      // STYLE: the built-in Normal style on XF 0
      addRecord(vec, BiffConstants.STYLE,
                new byte[] {0x00, (byte) 0x80, 0x00, (byte) 0xFF});
      vec.addElement(biffs.getPaletteBiffElement());

      // Written with position 0 now only to fix the record length; createBookHead replaces the
      // content with the real offset. The name is constant, so neither this length nor the globals
      // length changes.
      boundSheet = addRecord(vec, BiffConstants.BOUNDSHEET,
                             getBoundSheet(0));

      addRecord(vec, BiffConstants.COUNTRY,
                new byte[] {0x01, 0x00, 0x01, 0x00});

      // Must come after objects is filled, because it also sets the index and shape id of each
      // object.
      byte[] dgg = createDrawingGroup();

      if(dgg != null) {
         addContinued(vec, BiffConstants.MSODRAWINGGROUP, dgg);
      }

      vec.addElement(biffs.getSSTBiffElement());
      addRecord(vec, BiffConstants.EOF, new byte[0]);

      return vec;
   }

   /**
    * Create the substream of the sheet: the sheet options, the page setup,
    * the cells, the drawing objects, the window settings and the merged
    * cells.
    * @param offset the position of the sheet in the workbook stream (the
    * length of the workbook globals).
    */
   protected MultiBiffElement createBookHead(int offset) {
      BlockElement block = biffs.getBlockElement();
      Vector rows = block.getRowVector();
      int[] blocks = block.getIndexArray();
      // 16 fixed bytes plus one 4-byte offset per row block. The size is fixed here so the head
      // length measured below stays valid once the content is filled in.
      byte[] index = new byte[16 + 4 * blocks.length];
      MultiBiffElement head = new MultiBiffElement(0);

      boundSheet.setContent(getBoundSheet(offset));

      if(rows.size() > 0) {
         int last = ((RowBiffElement) rows.lastElement()).getRowNumber();

         putInt(index, 4, ((RowBiffElement) rows.firstElement()).getRowNumber());
         // One past the last row used. With no rows, both fields stay 0.
         putInt(index, 8, last + 1);
      }

      // HORIZONTALPAGEBREAKS: the row of each break and the columns 0-255
      int nbreaks = pageBreak.length / 2;
      // pageBreak holds two bytes per break, copied as the break row, and the first column is left
      // 0. Two breaks give 2 + 12 = 14 bytes.
      byte[] hbreaks = new byte[2 + 6 * nbreaks];

      putShort(hbreaks, 0, nbreaks);

      for(int i = 0; i < nbreaks; i++) {
         hbreaks[2 + 6 * i] = pageBreak[2 * i];
         hbreaks[3 + 6 * i] = pageBreak[2 * i + 1];
         putShort(hbreaks, 6 + 6 * i, 255);
      }

      // SETUP: the paper of the pages, 100%, portrait unless the report is
      // landscape
      byte[] setup = new byte[] {0x01, 0x00, 0x64, 0x00, 0x01, 0x00, 0x01,
         0x00, 0x01, 0x00, 0x02, 0x00, (byte) 0xfe, (byte) 0xff, 0x0, 0x0,
         0x0, 0x0, 0x0, 0x0, 0x0, 0x0, (byte) 0xe0, 0x3f, 0x0, 0x0, 0x0, 0x0,
         0x0, 0x0, (byte) 0xe0, 0x3f, 0x1, 0x00};

      if(isLandscape()) {
         setup[10] = 0;
      }

      setup[0] = (byte) getPaperSize();

      addRecord(head, BiffConstants.BOF, new byte[] {0x00, 0x06, 0x10, 0x00,
         (byte) 0xBB, 0x0D, (byte) 0xCC, 0x07, (byte) 0xC1, 0x00, 0x01, 0x00,
         0x06, 0x00, 0x00, 0x00});
      BaseBiffElement indexRecord = addRecord(head, BiffConstants.INDEX, index);
      addRecord(head, BiffConstants.CALCMODE, new byte[] {0x01, 0x00});
      addRecord(head, BiffConstants.CALCCOUNT, new byte[] {0x64, 0x00});
      addRecord(head, BiffConstants.REFMODE, new byte[] {0x01, 0x00});
      addRecord(head, BiffConstants.ITERATION, new byte[2]);
      addRecord(head, BiffConstants.DELTA, new byte[] {(byte) 0xfc,
         (byte) 0xa9, (byte) 0xf1, (byte) 0xd2, 0x4d, 0x62, 0x50, 0x3f});
      addRecord(head, BiffConstants.SAVERECALC, new byte[] {0x01, 0x00});
      addRecord(head, BiffConstants.PRINTHEADERS, new byte[2]);
      addRecord(head, BiffConstants.PRINTGRIDLINES, new byte[2]);
      addRecord(head, BiffConstants.GRIDSET, new byte[2]);
      addRecord(head, BiffConstants.GUTS, new byte[8]);
      addRecord(head, BiffConstants.DEFAULTROWHEIGHT,
                new byte[] {0x00, 0x00, 0x1d, 0x01});
      addRecord(head, BiffConstants.WSBOOL, new byte[] {(byte) 0xc1, 0x04});
      addRecord(head, BiffConstants.HORIZONTALPAGEBREAKS, hbreaks);
      addRecord(head, BiffConstants.HEADER, new byte[0]);
      addRecord(head, BiffConstants.FOOTER, new byte[0]);
      addRecord(head, BiffConstants.HCENTER, new byte[2]);
      addRecord(head, BiffConstants.VCENTER, new byte[2]);
      // the report pages hold their margins, so the sheet has none
      addRecord(head, BiffConstants.LEFTMARGIN, new byte[8]);
      addRecord(head, BiffConstants.RIGHTMARGIN, new byte[8]);
      addRecord(head, BiffConstants.TOPMARGIN, new byte[8]);
      addRecord(head, BiffConstants.BOTTOMMARGIN, new byte[8]);
      addRecord(head, BiffConstants.SETUP, setup);

      // INDEX: the position of DEFCOLWIDTH and of each DBCELL record. The
      // offsets of the block count a 14 byte DIMENSIONS record, the BIFF8
      // one has 18 bytes.
      int defcolwidth = offset + head.getBinaryLength();
      // The 6 is the DEFCOLWIDTH record added below: a 4-byte header and 2 bytes of data.
      int blockStart = defcolwidth + 6;

      putInt(index, 12, defcolwidth);

      for(int i = 0; i < blocks.length; i++) {
         putInt(index, 16 + 4 * i, blockStart + blocks[i] + 4);
      }

      // The content keeps the length it was created with; a different size would move every
      // position computed above.
      indexRecord.setContent(index);
      addRecord(head, BiffConstants.DEFCOLWIDTH, new byte[] {0x08, 0x00});
      head.addElement(block);

      addDrawing(head);

      // WINDOW2: no grid lines, row and column headers, zeros shown, the
      // sheet selected and shown
      addRecord(head, BiffConstants.WINDOW2, new byte[] {
         (byte) 0xB4, 0x06, 0x00, 0x00, 0x00, 0x00,
         0x40, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
         0x00});
      // SELECTION: cell A1
      addRecord(head, BiffConstants.SELECTION, new byte[] {0x03, 0x00, 0x00,
         0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
         0x00});

      if(merges.size() > 0) {
         // 8 bytes per range: first row, last row, first column and last column, 16 bits each.
         byte[] data = new byte[8 * merges.size()];

         for(int i = 0; i < merges.size(); i++) {
            int[] merge = (int[]) merges.elementAt(i);

            for(int j = 0; j < 4; j++) {
               putShort(data, 8 * i + 2 * j, merge[j]);
            }
         }

         head.addElement(new MergeBiffElement(BiffConstants.MERGE, data));
      }

      addRecord(head, BiffConstants.EOF, new byte[0]);

      return head;
   }

   /**
    * Add the drawing objects of the sheet: the first MSODRAWING record
    * holds the drawing container, its group shape and the first object's
    * shape; every object's shape is followed by its OBJ record.
    */
   private void addDrawing(MultiBiffElement vec) {
      // With no objects there are no drawing records; createDrawingGroup also returned null in
      // that case.
      if(objects.size() == 0) {
         return;
      }

      OBJBiffElement firstObj = (OBJBiffElement) objects.elementAt(0);
      int shapes = 0;

      for(int i = 0; i < objects.size(); i++) {
         shapes += ((OBJBiffElement) objects.elementAt(i)).getShapeLength();
      }

      try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         DataOutputStreamLfirst out = new DataOutputStreamLfirst(bos);
         // Body of the group container: the 48-byte group shape (8 header + 40) plus the shapes of
         // every object.
         int spgr = 48 + shapes;

         // drawing container, the drawing (shape count, last shape id) and
         // the group container with its group shape
         OBJBiffElement.writeEscherHeader(out, 0xF, 0xF002, 16 + 8 + spgr);
         // Drawing container body: the 16-byte drawing record (8 header + 8), then the 8-byte
         // group container header and spgr.
         OBJBiffElement.writeEscherHeader(out, 1 << 4, 0xF008, 8);
         // The shape count includes the group shape. The last id, 1024 + n, matches the id
         // createDrawingGroup gives the last object.
         out.writeInt(objects.size() + 1);
         out.writeInt(1024 + objects.size());
         OBJBiffElement.writeEscherHeader(out, 0xF, 0xF003, spgr);
         // 40 is the 8 + 16 anchor record plus the 8 + 8 group shape record below.
         OBJBiffElement.writeEscherHeader(out, 0xF, 0xF004, 40);
         OBJBiffElement.writeEscherHeader(out, 1, 0xF009, 16);
         out.write(new byte[16]);
         OBJBiffElement.writeEscherHeader(out, 2, 0xF00A, 8);
         out.writeInt(1024);
         out.writeInt(0x0005); // group, patriarch

         // Only the first object carries the container headers, so it must be the first one added.
         firstObj.setDrawingHeader(bos.toByteArray());
      }
      catch(IOException ex) {
         // a memory stream doesn't fail
         throw new RuntimeException(ex);
      }

      for(int i = 0; i < objects.size(); i++) {
         vec.addElement((OBJBiffElement) objects.elementAt(i));
      }
   }

   /**
    * Number the pictures and charts of the sheet and create the drawing
    * group: the drawing id in use and the blip store holding the PNG of
    * every object.
    * @return the drawing group data, null if there are no objects.
    */
   private byte[] createDrawingGroup() {
      int n = objects.size();

      if(n == 0) {
         return null;
      }

      try {
         ByteArrayOutputStream store = new ByteArrayOutputStream();
         DataOutputStreamLfirst out = new DataOutputStreamLfirst(store);

         // the shape ids of drawing 1 start at 1024, the group shape first;
         // a BSE record with its PNG blip for each object
         for(int i = 0; i < n; i++) {
            OBJBiffElement obj = (OBJBiffElement) objects.elementAt(i);
            byte[] png = obj.getPNG();
            byte[] uid = obj.getPNGId();
            // Blip record: an 8-byte header, the 16-byte uid, one tag byte and the PNG. The 17
            // holds only if getPNGId returns 16 bytes.
            int bliplen = 8 + 17 + png.length;

            // Numbering starts at 1. Shape id 1024 is the group shape, so the objects get 1025 to
            // 1024 + n.
            obj.setIndex(i + 1);
            obj.setShapeId(1024 + i + 1);
            obj.setBlipIndex(i + 1);

            OBJBiffElement.writeEscherHeader(out, (6 << 4) | 2, 0xF007,
                                             36 + bliplen);
            out.writeByte(6);        // PNG on Windows
            out.writeByte(6);        // PNG on Mac OS
            out.write(uid);
            out.writeShort(0xFF);
            out.writeInt(bliplen);
            out.writeInt(1);         // one reference
            out.writeInt(0);
            out.writeInt(0);         // no name
            OBJBiffElement.writeEscherHeader(out, 0x6E0 << 4, 0xF01E,
                                             17 + png.length);
            out.write(uid);
            out.writeByte(0xFF);
            out.write(png);
         }

         byte[] bstore = store.toByteArray();
         ByteArrayOutputStream bos = new ByteArrayOutputStream();

         out = new DataOutputStreamLfirst(bos);
         // The sum of the four child records, each an 8-byte header plus its body. Changing any
         // record below means changing this sum.
         OBJBiffElement.writeEscherHeader(out, 0xF, 0xF000,
            8 + 24 + 8 + bstore.length + 8 + 18 + 8 + 16);

         // the drawing group: the next shape id, the id clusters + 1, the
         // shapes and drawings saved, and the cluster of drawing 1
         OBJBiffElement.writeEscherHeader(out, 0, 0xF006, 24);
         out.writeInt(1024 + n + 1);
         out.writeInt(2);
         // n + 1 counts the group shape, as in the drawing record.
         out.writeInt(n + 1);
         out.writeInt(1);
         out.writeInt(1);
         out.writeInt(n + 1);

         // The instance holds the blip count n.
         OBJBiffElement.writeEscherHeader(out, (n << 4) | 0xF, 0xF001,
                                          bstore.length);
         out.write(bstore);

         // default shape properties: text fitted, fill and line colours
         OBJBiffElement.writeEscherHeader(out, (3 << 4) | 3, 0xF00B, 18);
         out.writeShort(0x00BF);
         out.writeInt(0x00080008);
         out.writeShort(0x0181);
         out.writeInt(0x08000041);
         out.writeShort(0x01C0);
         out.writeInt(0x08000040);

         // the colours of the colour menus
         OBJBiffElement.writeEscherHeader(out, (4 << 4), 0xF11E, 16);
         out.writeInt(0x0800000D);
         out.writeInt(0x0800000C);
         out.writeInt(0x08000017);
         out.writeInt(0x100000F7);

         return bos.toByteArray();
      }
      catch(IOException ex) {
         // a memory stream doesn't fail
         throw new RuntimeException(ex);
      }
   }

   /**
    * Get the body of a BOUNDSHEET record: the position of the sheet's BOF,
    * a visible worksheet and the name in 16 bit chars.
    */
   private static byte[] getBoundSheet(int pos) {
      String name = "StyleSheet";
      // 8 fixed bytes plus 2 per char, so 28 for this 10-char name. The char count must fit in one
      // byte.
      byte[] data = new byte[8 + 2 * name.length()];

      putInt(data, 0, pos);
      data[6] = (byte) name.length();
      data[7] = 1;

      for(int i = 0; i < name.length(); i++) {
         putShort(data, 8 + 2 * i, name.charAt(i));
      }

      return data;
   }

   /**
    * Add a record, a BaseBiffElement, to a record list.
    */
   private static BaseBiffElement addRecord(MultiBiffElement vec, int type,
                                            byte[] data) {
      BaseBiffElement record = new BaseBiffElement(type, data);

      vec.addElement(record);

      return record;
   }

   /**
    * Add a record whose data may be longer than a record holds: the
    * first part goes to a record of the type, the rest to CONTINUE
    * records.
    */
   private static void addContinued(MultiBiffElement vec, int type,
                                    byte[] data) {
      int max = BiffConstants.getMaxRecordLength();

      // Each part is at most max bytes. Data of 2.5 times max gives the typed record and two
      // CONTINUE records; empty data adds no record.
      for(int pos = 0; pos < data.length; pos += max) {
         byte[] part = new byte[Math.min(max, data.length - pos)];

         System.arraycopy(data, pos, part, 0, part.length);
         addRecord(vec, (pos == 0) ? type : BiffConstants.CONTINUE, part);
      }
   }

   /**
    * Put the low 16 bits of a value into an array, low byte first.
    */
   private static void putShort(byte[] data, int pos, int v) {
      data[pos] = (byte) v;
      data[pos + 1] = (byte) (v >> 8);
   }

   /**
    * Put a value into an array in 4 bytes, low byte first.
    */
   private static void putInt(byte[] data, int pos, int v) {
      putShort(data, pos, v);
      // v >> 16 keeps the sign, but putShort keeps only the low 16 bits, so negative values come
      // out as two's complement.
      putShort(data, pos + 2, v >> 16);
   }

   // the merged ranges, int[] {first row, last row, first col, last col}
   private Vector merges = new Vector();
   // the pictures and charts of the sheet
   private Vector objects;
   private BaseBiffElement boundSheet;
}
