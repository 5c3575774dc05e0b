/*
 * Builds a table element from a report document's XML element and reads per-cell layout and style
 * attributes into the table lens behind it. read starts the element with a placeholder 5x5 lens.
 * It then applies the shared element, property and table-definition readers. After that it swaps
 * in a lens read from a "Table" child and gathers "onClickRange" children into a point array.
 * readTableCell overrides the inherited per-cell reader: it sets only the attributes that are
 * present, and passes non-image content to the superclass.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.StyleFont;
import fendato.report.internal.TableElementDef;
import fendato.report.io.helper.ImageHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.report.lens.DefaultTableLens;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TableElementReportHelper extends TableElementHelper {
   public TableElementReportHelper() {
   }

   @Override
   public Object read(Element root, Object obj) throws Exception {
      ReportSheet report = (ReportSheet) obj;
      Element elem = root;
      // The 5x5 lens is only a starting table; a "Table" child below replaces it through setTable,
      // and without one it stays as the element's table.
      DefaultTableLens table = new DefaultTableLens(5, 5);
      TableElementDef te = new TableElementDef(report, table);

      setElementAttributes(te, root, report);
      readProperties(te, root);
      readTableDefProperties(te, root);

      // Click points are collected in document order, and the Vector is copied into an array only
      // once the loop ends.
      Vector onClickPt = new Vector();
      NodeList nodes = root.getChildNodes();

      for(int i = 0; i < nodes.getLength(); ++i) {
         if (nodes.item(i) instanceof Element) {
            Element elem2 = (Element) nodes.item(i);

            // Each "Table" child replaces the lens set before it, so with several the last one
            // wins.
            if(elem2.getTagName().equals("Table")) {
               te.setTable((DefaultTableLens) readTableLens(elem2));
            }
            else if(elem2.getTagName().equals("onClickRange")) {
               try {
                  // Point x is the column and y the row; a null or non-numeric value throws inside
                  // the try, so for example Col="a" logs the parse error and drops only that
                  // point.
                  onClickPt.addElement(new Point(Integer.parseInt(
                     Tool.getAttribute(elem2, "Col")),
                                                 Integer.parseInt(Tool
                     .getAttribute(elem2, "Row"))));
               }
               catch(Exception ex) {
                  ReportLog.print(ex, 4);
               }
            }
         }
      }

      // The click range is set only when at least one point parsed; otherwise the element keeps
      // whatever value it already had.
      if(onClickPt.size() > 0) {
         Point[] pts = new Point[onClickPt.size()];
         onClickPt.copyInto(pts);
         te.setOnClickRange(pts);
      }

      return te;
   }

   /**
    * Read attributes of a cell. Subclass can override this to read additional
    * attributed and call the super class method first.
    */
   @Override
   protected void readTableCell(DefaultTableLens tlens, int r, int c, Element elem)
      throws Exception
   {
      // Every attribute below is optional and applied only when present; a present but non-numeric
      // value throws NumberFormatException out of this method.
      String attr;

      if((attr = Tool.getAttribute(elem, "Width")) != null) {
         int width = Integer.parseInt(attr);

         // A width of 0 stands for unlimited and becomes Integer.MAX_VALUE, while "-0" parses to
         // the same 0 but stays a real zero: "0" gives MAX_VALUE, "-0" gives 0, "120" gives 120.
         if(width == 0 && !attr.equals("-0")) {
            tlens.setColWidth(c, Integer.MAX_VALUE);
         } else {
            tlens.setColWidth(c, width);
         }
      }

      // The Row0 and Col0 attributes pass -1 as the row or column index, with this cell's column
      // or row as the other index.
      if((attr = Tool.getAttribute(elem, "Row0BorderColor")) != null) {
         // Colors are stored as one integer and passed to java.awt.Color(int), which takes the low
         // 24 bits as RGB; for example, 16711680 gives pure red.
         tlens.setRowBorderColor(-1, c, new Color(Integer.parseInt(attr)));
      }

      if((attr = Tool.getAttribute(elem, "Row0Border")) != null) {
         tlens.setRowBorder(-1, c, Integer.parseInt(attr));
      }

      if((attr = Tool.getAttribute(elem, "Col0BorderColor")) != null) {
         tlens.setColBorderColor(r, -1, new Color(Integer.parseInt(attr)));
      }

      if((attr = Tool.getAttribute(elem, "Col0Border")) != null) {
         tlens.setColBorder(r, -1, Integer.parseInt(attr));
      }

      if((attr = Tool.getAttribute(elem, "RowBorderColor")) != null) {
         tlens.setRowBorderColor(r, c, new Color(Integer.parseInt(attr)));
      }

      if((attr = Tool.getAttribute(elem, "RowBorder")) != null) {
         tlens.setRowBorder(r, c, Integer.parseInt(attr));
      }

      if((attr = Tool.getAttribute(elem, "ColBorderColor")) != null) {
         tlens.setColBorderColor(r, c, new Color(Integer.parseInt(attr)));
      }

      if((attr = Tool.getAttribute(elem, "ColBorder")) != null) {
         tlens.setColBorder(r, c, Integer.parseInt(attr));
      }

      if((attr = Tool.getAttribute(elem, "Insets")) != null) {
         // Four comma-separated integers in top, left, bottom, right order, matching the Insets
         // constructor; with fewer than four pieces the array index fails.
         String[] pieces = Tool.split(attr, ',');
         tlens.setInsets(r, c, new Insets(Integer.parseInt(pieces[0]),
            Integer.parseInt(pieces[1]), Integer.parseInt(pieces[2]),
            Integer.parseInt(pieces[3])));
      }

      if((attr = Tool.getAttribute(elem, "Span")) != null) {
         // Written as width x height, so "2x3" gives Dimension(2, 3).
         String[] pieces = Tool.split(attr, 'x');
         tlens.setSpan(r, c, new Dimension(Integer.parseInt(pieces[0]),
            Integer.parseInt(pieces[1])));
      }

      if((attr = Tool.getAttribute(elem, "Alignment")) != null) {
         tlens.setAlignment(r, c, Integer.parseInt(attr));
      }

      if((attr = Tool.getAttribute(elem, "Font")) != null) {
         tlens.setFont(r, c, StyleFont.decode(attr));
      }

      if((attr = Tool.getAttribute(elem, "LineWrap")) != null) {
         // Boolean.valueOf yields true only for "true" in any letter case; every other value gives
         // false.
         tlens.setLineWrap(r, c, Boolean.valueOf(attr).booleanValue());
      }

      if((attr = Tool.getAttribute(elem, "Foreground")) != null) {
         tlens.setForeground(r, c, new Color(Integer.parseInt(attr)));
      }

      if((attr = Tool.getAttribute(elem, "Background")) != null) {
         tlens.setBackground(r, c, new Color(Integer.parseInt(attr)));
      }

      // getElementsByTagName searches all descendants, and only the first Image is used; when one
      // exists it becomes the cell object and the superclass reader is skipped for this cell.
      NodeList nodes = elem.getElementsByTagName("Image");
      if(nodes.getLength() > 0) {
         Element elem2 = (Element) nodes.item(0);
         // The concrete image helper is chosen from the image element together with this helper's
         // reportVersion and reportType.
         ImageHelper helper = (ImageHelper) ReportHelper
            .getReportHelper(elem2, reportVersion, reportType);
         tlens.setObject(r, c, (Image) helper.read(elem2, null));
      }
      else {
         super.readTableCell(tlens, r, c, elem);
      }
   }
}
