package fendato.report.io;

import fendato.report.ChartElement;
import fendato.report.FixedContainer;
import fendato.report.PageArea;
import fendato.report.PageLayout;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.StyleSheet;
import fendato.report.internal.PageBreakElementDef;
import fendato.report.internal.PageLayoutElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ReportParser reads a laid-out report, the pages ReportFormatter writes.
 * Each paintable on a page is read as an element by the helper of its tag
 * for the REPORT kind of file, and placed where the paintable was: every
 * page becomes a page layout whose one area covers the page and holds the
 * elements of the page, and the pages are separated by page breaks. The
 * report read prints the same pages.
 */
public class ReportParser implements Parser {
   /**
    * Create a parser for a laid-out report. The document is parsed here,
    * so a stream that does not hold a laid-out report fails at once and the
    * caller can try another format.
    * @param input the report.
    * @exception Exception the stream is not an XML document or its root is
    * not the pages of a report.
    */
   public static ReportParser getReportParser(InputStream input)
      throws Exception
   {
      Document doc = Tool.parseXML(input);
      Element root = doc.getDocumentElement();

      // Only a root named Pages is taken. Anything else fails here, before a parser exists, and
      // the message names the root tag found, or none when the document has no root.
      if(root == null || !root.getTagName().equals("Pages")) {
         throw new IOException(Catalog.getString("Not a report file") +
            ": <" + (root == null ? "" : root.getTagName()) + ">");
      }

      return new ReportParser(root);
   }

   /**
    * Create a parser for the root element of a laid-out report.
    */
   protected ReportParser(Element root) {
      this.root = root;
   }

   /**
    * Read the pages into a report sheet.
    * @param dir the directory relative resources of the report are found
    * in.
    */
   public ReportSheet read(String dir) throws IOException {
      String version = Tool.getAttribute(root, "version");
      StyleSheet sheet = new StyleSheet();
      NodeList pages = Tool.getChildNodesByTagName(root, "Page");

      sheet.setDirectory(dir);

      try {
         for(int i = 0; i < pages.getLength(); i++) {
            Element page = (Element) pages.item(i);
            double width = Double.parseDouble(Tool.getAttribute(page, "Width"));
            double height =
               Double.parseDouble(Tool.getAttribute(page, "Height"));

            // the page size of the report is the size of its first page
            if(i == 0) {
               // Page sizes are read in points and kept in inches, 72 points to the inch. A first
               // page of 612 by 792 points sets PageSize to "8.5x11.0". Later pages may differ,
               // but only the first sets the report size.
               sheet.setProperty("PageSize", (width / 72) + "x" +
                                 (height / 72));
            }
            else {
               // A break goes before every page but the first, so N pages give N page layouts and
               // N-1 breaks, and no empty page is left at the end.
               sheet.addElement(new PageBreakElementDef(sheet));
            }

            // The one area starts at the page corner and covers the whole page, in inches like
            // PageSize.
            PageArea area = new PageArea(0, 0, width / 72, height / 72);
            FixedContainer elems = new FixedContainer(sheet);

            // Absolute, not flowing, not repeated and without a border, so each element stays at
            // the place it had on the page it was read from.
            area.setRelative(false);
            area.setFlow(false);
            area.setRepeat(false);
            area.setBorder(0);
            readPaintables(sheet, page, version, elems);
            area.setElements(elems);
            sheet.addElement(new PageLayoutElementDef(sheet,
               new PageLayout(new PageArea[] {area})));
         }
      }
      catch(Exception ex) {
         // Any failure, a missing or non-numeric size included, is logged and passed on as an
         // IOException, so callers see a single exception type. No part of the sheet read so far
         // is returned.
         ReportLog.print(ex, 4);
         throw new IOException(Catalog.getString("Error reading report") +
            ": " + ex);
      }

      return sheet;
   }

   /**
    * Read the paintables of a page as elements at their places.
    */
   private void readPaintables(ReportSheet sheet, Element page, String version,
                               FixedContainer elems) throws Exception {
      NodeList nodes = page.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
         // Text, whitespace and comment nodes between the paintables are skipped.
         if(!(nodes.item(i) instanceof Element)) {
            continue;
         }

         Element node = (Element) nodes.item(i);
         ReportHelper helper = ReportHelper.getReportHelper(node, version,
            ReportHelper.REPORT);

         // Tags without an element helper for the REPORT kind are skipped, and nothing is placed
         // for them.
         if(!(helper instanceof ElementHelper)) {
            continue;
         }

         ReportElement elem = (ReportElement) helper.read(node, sheet);
         // a chart is painted in the whole points of its size
         boolean chart = elem instanceof ChartElement;

         // X and Y are cut down to whole points. The size of any element other than a chart is
         // rounded up, so a width of 10.2 gives 11 and the content is not clipped. A chart width
         // of 10.8 gives 10.
         elems.addElement(elem, new Rectangle(
            (int) getFloat(node, "X"), (int) getFloat(node, "Y"),
            (int) (chart ? getFloat(node, "Width") :
                   Math.ceil(getFloat(node, "Width"))),
            (int) (chart ? getFloat(node, "Height") :
                   Math.ceil(getFloat(node, "Height")))));
      }
   }

   /**
    * Get a number attribute, 0 if missing.
    */
   private static float getFloat(Element elem, String attr) {
      String val = Tool.getAttribute(elem, attr);
      // A missing attribute counts as 0. A value that is not a number throws
      // NumberFormatException, which read turns into an IOException.
      return (val == null) ? 0 : Float.parseFloat(val);
   }

   private Element root;
}
