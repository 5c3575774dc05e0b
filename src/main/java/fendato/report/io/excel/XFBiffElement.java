package fendato.report.io.excel;

/**
 * XF record: the format of a cell or a cell style (font, number format,
 * alignment, borders and fill), held as an XFElem. The subclasses write the
 * record in the layout of a BIFF version.
 */
public abstract class XFBiffElement extends SeriesBiffElement {
   /**
    * Create an XF record. The XFElem is copied, so the caller may change
    * and add it again for the next record.
    * @param xfe the format.
    * @param length the record body length.
    * @param index the index of the XF in the workbook.
    */
   protected XFBiffElement(XFElem xfe, int length, int index) {
      super(BiffConstants.XF, length);

      // The copy keeps later changes of the caller's XFElem out of this record.
      this.xfe = new XFElem(xfe);
      setIndex(index);
   }

   /**
    * Create the XF record of a cell or style format for the current BIFF
    * version.
    * @param xfe the format, XFElem.CELLXF or XFElem.STYLEXF.
    * @param index the index of the XF in the workbook.
    */
   public static XFBiffElement createXFBiffElement(XFElem xfe, int index) {
      // The version is read when the record is made, so it must be set before the records are
      // created.
      boolean biff8 = BiffConstants.getVersion() == BiffConstants.BIFF8;

      // Any type but STYLEXF, CELLXF included, gives a cell XF.
      if(xfe.getType() == XFElem.STYLEXF) {
         return biff8 ? (XFBiffElement) new XFStyleBiffElement8(xfe, index) :
            new XFStyleBiffElement(xfe, index);
      }

      return biff8 ? (XFBiffElement) new XFCellBiffElement8(xfe, index) :
         new XFCellBiffElement(xfe, index);
   }

   /**
    * The format written by this record.
    */
   protected XFElem xfe;
}
