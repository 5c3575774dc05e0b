package fendato.report.io;

import fendato.report.BeanPropertyDefinition;
import fendato.report.BeanSheet;
import fendato.report.PageLayout;
import fendato.report.ParameterSheet;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.StyleSheet;
import fendato.report.TabularSheet;
import fendato.report.internal.RunningTotalAttr;
import fendato.report.internal.dataview.DataView;
import fendato.report.io.helper.ElementHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.report.style.XTableStyle;
import fendato.uql.schema.UserVariable;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * TemplateParser reads a report template, the XML document written by
 * TemplateFormatter. The root element <tt>Report</tt> holds the template
 * version, the kind of report sheet and the page settings; its children are
 * the report properties and parameters, the running totals, the embedded
 * table styles, the headers and footers, the body elements (or the grid of
 * a tabular report) and the data views. Each element is read by the
 * helper ReportHelper.getReportHelper gives for its tag and the template
 * version, so a template written by an older version is read with the
 * helpers of that version.
 */
public class TemplateParser implements Parser {
   /**
    * Create a parser for a template. The document is parsed here, so a
    * stream that does not hold a report template fails at once and the
    * caller can try another format.
    * @param input the template.
    * @exception Exception the stream is not an XML document or its root is
    * not a report.
    */
   public static TemplateParser getTemplateParser(InputStream input)
      throws Exception
   {
      // Parsing happens here rather than in read, so a stream that is not XML fails at once as an
      // exception from this factory.
      Document doc = Tool.parseXML(input);
      Element root = doc.getDocumentElement();

      // Only a root tagged Report is accepted; an empty document or any other root ends with an
      // IOException that names the tag found.
      if(root == null || !root.getTagName().equals("Report")) {
         throw new IOException(Catalog.getString("Not a report template") +
            ": <" + (root == null ? "" : root.getTagName()) + ">");
      }

      return new TemplateParser(root);
   }

   /**
    * Create a parser for the root element of a template.
    */
   protected TemplateParser(Element root) {
      this.root = root;
   }

   /**
    * Read the template into a report sheet.
    * @param dir the directory relative resources of the report (images,
    * subreports) are found in.
    */
   public ReportSheet read(String dir) throws IOException {
      // Every helper below gets this version, so each element is read by the helper matching the
      // version that wrote the template.
      String version = Tool.getAttribute(root, "version");
      // A missing or unknown type gives a StyleSheet.
      ReportSheet sheet = createSheet(Tool.getAttribute(root, "type"));

      sheet.setDirectory(dir);

      try {
         // Styles are read before any child, wherever they sit in the document, so a table read in
         // the loop finds its embedded style by name.
         readEmbeddedStyles();

         // the page settings of the root element
         ReportHelper.getReportHelper(root, version, ReportHelper.TEMPLATE).
            read(root, sheet);

         // Children are handled in document order, so headers, footers and body elements keep the
         // order they were written in.
         NodeList nodes = root.getChildNodes();

         for(int i = 0; i < nodes.getLength(); i++) {
            if(!(nodes.item(i) instanceof Element)) {
               continue;
            }

            Element elem = (Element) nodes.item(i);
            String tag = elem.getTagName();

            if(tag.equals("property")) {
               readProperty(sheet, elem);
            }
            else if(tag.equals("embeddedStyle")) {
               // read before the elements
            }
            else if(tag.equals("Header")) {
               // A Type that is not a number ends the read with an IOException from the general
               // catch.
               int type = Integer.parseInt(Tool.getAttribute(elem, "Type"));
               Vector elems = readElements(sheet, elem, version);

               // The elements are already read; the add calls below go to the header selected
               // here.
               sheet.setCurrentHeader(type);

               for(int j = 0; j < elems.size(); j++) {
                  sheet.addHeaderElement((ReportElement) elems.elementAt(j));
               }
            }
            else if(tag.equals("Footer")) {
               int type = Integer.parseInt(Tool.getAttribute(elem, "Type"));
               Vector elems = readElements(sheet, elem, version);

               sheet.setCurrentFooter(type);

               for(int j = 0; j < elems.size(); j++) {
                  sheet.addFooterElement((ReportElement) elems.elementAt(j));
               }
            }
            else if(tag.equals("ElementHeader")) {
               sheet.getElementHeaders().put(Tool.getAttribute(elem, "ID"),
                  readElements(sheet, elem, version));
            }
            else if(tag.equals("ElementFooter")) {
               sheet.getElementFooters().put(Tool.getAttribute(elem, "ID"),
                  readElements(sheet, elem, version));
            }
            else if(tag.equals("BeanPropertyDefinition")) {
               readBeanPropertyDefinition(sheet, elem);
            }
            else if(tag.equals("Shapes")) {
               readShapes(sheet, elem, version);
            }
            else if(tag.equals("Grid")) {
               readGrid(sheet, elem, version);
            }
            else if(tag.equals("runningTotal")) {
               sheet.addRunningTotal((RunningTotalAttr) ReportHelper.
                  getReportHelper(elem, version, ReportHelper.TEMPLATE).
                  read(elem, sheet));
            }
            else if(tag.equals("variable")) {
               UserVariable var = new UserVariable();

               var.parseXML(elem);
               sheet.addParameter(var);
            }
            else if(tag.equals("dataView")) {
               sheet.addDataView((DataView) ReportHelper.
                  getReportHelper(elem, version, ReportHelper.TEMPLATE).
                  read(elem, sheet));
            }
            else if(sheet instanceof StyleSheet) {
               // Only a StyleSheet takes loose body elements; on other sheets an unknown tag is
               // skipped, and readElement gives null for tags without an element helper.
               ReportElement relem = readElement(sheet, elem, version);

               if(relem != null) {
                  ((StyleSheet) sheet).addElement(relem);
               }
            }
         }
      }
      catch(IOException ex) {
         // An IOException passes through unchanged; any other failure is logged and wrapped, so
         // callers only see IOException.
         throw ex;
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
         throw new IOException(Catalog.getString("Error reading template") +
            ": " + ex);
      }
      finally {
         // Runs on failure too, so the current header and footer never stay on the last one read.
         sheet.setCurrentHeader(256);
         sheet.setCurrentFooter(512);
         // The embedded styles are held by Builder rather than this parser, so they are cleared
         // here and do not reach the next template.
         Builder.setEmbeddedStyles(new Vector());
      }

      return sheet;
   }

   /**
    * Create the report sheet of a kind.
    */
   private ReportSheet createSheet(String type) {
      // The literal comes first, so a null type falls through to StyleSheet.
      if("TabularSheet".equals(type)) {
         return new TabularSheet();
      }
      else if("ParameterSheet".equals(type)) {
         return new ParameterSheet();
      }
      else if("BeanSheet".equals(type)) {
         return new BeanSheet();
      }

      return new StyleSheet();
   }

   /**
    * Read the table styles embedded in the template, so the tables find
    * them by name.
    */
   private void readEmbeddedStyles() {
      Vector styles = new Vector();
      NodeList nodes = Tool.getChildNodesByTagName(root, "embeddedStyle");

      for(int i = 0; i < nodes.getLength(); i++) {
         Element elem = (Element) nodes.item(i);
         // Each style is a separate XML document held as the element's text.
         String doc = Tool.getValue(elem);

         try {
            XTableStyle style = XTableStyle.getXTableStyle(null,
               new ByteArrayInputStream(doc.getBytes("UTF-8")));

            style.setName(Tool.getAttribute(elem, "name"));
            styles.addElement(style);
         }
         catch(Exception ex) {
            // A style that fails to parse is logged and skipped; the other styles still load.
            ReportLog.print(ex, 4);
         }
      }

      // Replaces any styles set before.
      Builder.setEmbeddedStyles(styles);
   }

   /**
    * Read a report property, its name and value.
    */
   private void readProperty(ReportSheet sheet, Element elem) {
      NodeList names = Tool.getChildNodesByTagName(elem, "name");
      NodeList values = Tool.getChildNodesByTagName(elem, "value");

      // A property missing its name or value is skipped; only the first name and value count.
      if(names.getLength() > 0 && values.getLength() > 0) {
         sheet.setProperty(Tool.getValue(names.item(0)),
                           Tool.getValue(values.item(0)));
      }
   }

   /**
    * Read the elements held by an element, such as a header.
    */
   private Vector readElements(ReportSheet sheet, Element parent,
                               String version) throws Exception {
      Vector elems = new Vector();
      NodeList nodes = parent.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
         if(nodes.item(i) instanceof Element) {
            ReportElement elem =
               readElement(sheet, (Element) nodes.item(i), version);

            if(elem != null) {
               elems.addElement(elem);
            }
         }
      }

      return elems;
   }

   /**
    * Read a report element through the helper of its tag.
    * @return the element, or null if the tag is not a report element.
    */
   private ReportElement readElement(ReportSheet sheet, Element elem,
                                     String version) throws Exception {
      ReportHelper helper = ReportHelper.getReportHelper(elem, version,
         ReportHelper.TEMPLATE);

      // Tags such as property or runningTotal have helpers that are not ElementHelper, so they
      // give null and are left out.
      if(!(helper instanceof ElementHelper)) {
         return null;
      }

      return (ReportElement) helper.read(elem, sheet);
   }

   /**
    * Read a bean property definition: the element property a property of
    * the bean sets.
    */
   private void readBeanPropertyDefinition(ReportSheet sheet, Element elem)
      throws Exception
   {
      // Bean property definitions mean nothing to other sheets and are skipped.
      if(!(sheet instanceof BeanSheet)) {
         return;
      }

      // Without a Type the property is a String; a class that cannot be loaded fails the whole
      // read.
      String type = Tool.getAttribute(elem, "Type");
      BeanPropertyDefinition def = new BeanPropertyDefinition(
         Tool.getAttribute(elem, "ElementID"),
         Tool.getAttribute(elem, "ElementProperty"),
         type == null ? String.class : Class.forName(type));

      ((BeanSheet) sheet).setBeanPropertyDefinition(
         Tool.getAttribute(elem, "Name"), def);
   }

   /**
    * Read the shapes drawn on the pages of a tabular report.
    */
   private void readShapes(ReportSheet sheet, Element elem, String version)
      throws Exception
   {
      // Shapes on a non-tabular sheet are skipped; they are read with no sheet.
      if(!(sheet instanceof TabularSheet)) {
         return;
      }

      NodeList nodes = Tool.getChildNodesByTagName(elem, "Shape");

      for(int i = 0; i < nodes.getLength(); i++) {
         Element node = (Element) nodes.item(i);
         PageLayout.Shape shape = (PageLayout.Shape) ReportHelper.
            getReportHelper(node, version, ReportHelper.TEMPLATE).
            read(node, null);

         if(shape != null) {
            ((TabularSheet) sheet).addShape(shape);
         }
      }
   }

   /**
    * Read the grid of a tabular report: its rows, cells and the elements
    * in the cells.
    */
   private void readGrid(ReportSheet sheet, Element elem, String version)
      throws Exception
   {
      if(!(sheet instanceof TabularSheet)) {
         return;
      }

      TabularSheet tab = (TabularSheet) sheet;
      // The size is set first and bounds the loops, so Row and Cell elements past it are skipped;
      // rows and cells go by position, not by attribute.
      tab.setGridSize(Integer.parseInt(Tool.getAttribute(elem, "Rows")),
                      Integer.parseInt(Tool.getAttribute(elem, "Cols")));
      NodeList rows = Tool.getChildNodesByTagName(elem, "Row");

      for(int r = 0; r < rows.getLength() && r < tab.getRowCount(); r++) {
         Element row = (Element) rows.item(r);
         String val;

         if((val = Tool.getAttribute(row, "MinHeight")) != null) {
            tab.setMinRowHeight(r, Integer.parseInt(val));
         }

         if((val = Tool.getAttribute(row, "Orientation")) != null) {
            tab.setRowOrientation(r, Integer.valueOf(val));
         }

         NodeList cells = Tool.getChildNodesByTagName(row, "Cell");

         for(int c = 0; c < cells.getLength() && c < tab.getColCount(); c++) {
            Element cell = (Element) cells.item(c);

            if((val = Tool.getAttribute(cell, "Width")) != null) {
               // Set once for each row that has the cell, so the last row giving a Width for a
               // column wins.
               tab.setColWidth(c, val);
            }

            if((val = Tool.getAttribute(cell, "Background")) != null) {
               // A packed RGB value; alpha bits are dropped, so "-1" gives opaque white.
               tab.setCellBackground(r, c, new Color(Integer.parseInt(val)));
            }

            if((val = Tool.getAttribute(cell, "Borders")) != null) {
               // Four numbers in Insets order top, left, bottom, right; fewer than four fail the
               // read.
               String[] arr = Tool.split(val, ',');
               tab.setCellBorders(r, c, new Insets(Integer.parseInt(arr[0]),
                  Integer.parseInt(arr[1]), Integer.parseInt(arr[2]),
                  Integer.parseInt(arr[3])));
            }

            if((val = Tool.getAttribute(cell, "BorderColor")) != null) {
               tab.setCellBorderColor(r, c, new Color(Integer.parseInt(val)));
            }

            if((val = Tool.getAttribute(cell, "Span")) != null) {
               // "2x3" gives Dimension(2, 3), the first number as width.
               String[] arr = Tool.split(val, 'x');
               tab.setCellSpan(r, c, new Dimension(Integer.parseInt(arr[0]),
                  Integer.parseInt(arr[1])));
            }

            if((val = Tool.getAttribute(cell, "Repeat")) != null) {
               // Anything but "true", in any case, is false.
               tab.setCellRepeat(r, c, val.equalsIgnoreCase("true"));
            }

            Vector elems = readElements(sheet, cell, version);

            for(int i = 0; i < elems.size(); i++) {
               tab.addElement(r, c, (ReportElement) elems.elementAt(i));
            }
         }
      }
   }

   private Element root;
}
