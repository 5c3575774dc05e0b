/*
 * Reads the XML attributes and child nodes that report elements share into a BaseElement,
 * PainterElement, TabSupport, FieldElement or table lens. A prototype is stored with setElement
 * and cloned for each sheet by createElement, so setElement must come first or createElement
 * returns null. Each protected reader takes the target and its XML node and changes only the
 * properties whose attributes are present, Background aside. Nested Hyperlink and Image nodes go
 * to the helper that ReportHelper.getReportHelper picks, with this helper's reportVersion and
 * reportType passed on. readTableLens builds a table row by row and passes each TD node to
 * readTableCell.
 */
package fendato.report.io.helper;

import fendato.report.FieldElement;
import fendato.report.Hyperlink;
import fendato.report.PainterElement;
import fendato.report.Position;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.Size;
import fendato.report.StyleFont;
import fendato.report.TableLens;
import fendato.report.internal.BaseElement;
import fendato.report.internal.DefaultGroupedTable;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.TabSupport;
import fendato.report.internal.XMLException;
import fendato.report.lens.DefaultTableLens;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The class used to read report elements.
 *
 */
public class ElementHelper extends ReportHelper {
   /**
    * Keeps the section being read in curSection, a protected field open to subclasses.
    */
   public void setCurrentSection(SectionElementDef section) {
      this.curSection = section;
   }

   /**
    * Sets the prototype that createElement clones; a later call replaces it.
    */
   public void setElement(ReportElement elem) {
      this.element = elem;
   }

   /**
    * Returns a clone of the prototype bound to the given sheet, so setReport never touches the
    * prototype itself; returns null when no prototype is set or cloning fails.
    */
   protected ReportElement createElement(ReportSheet sheet) {
      if(element != null) {
         try {
            // The cast assumes the prototype is a BaseElement.
            BaseElement elem = (BaseElement) this.element.clone();
            elem.setReport(sheet);
            return elem;
         }
         catch(CloneNotSupportedException e) {
            // A failed clone is logged at level 4 and falls through to the null return.
            ReportLog.print(e, 4);
         }
      }

      return null;
   }

   /**
    * Set the attribute for the report element from xml stream.
    */
   protected void setElementAttributes(ReportElement elem, Element xMainNode,
                                       ReportSheet sheet) {
      // Every attribute below is applied only when present, leaving the element's current value
      // otherwise; Background is the one exception.
      BaseElement report = (BaseElement) elem;

      String id;

      if((id = Tool.getAttribute(xMainNode, "ID")) != null) {
         // Read before setID, so it holds the ID the element had before this XML, the baseline for
         // advancing the sheet counter.
         String curid = report.getID();
         // only reset id if specified in xml
         report.setID(id);

         // try updating the sheet next assign id to ensure new elements from
         // here don't get the same id
         if(id.startsWith(report.getType()) &&
            curid.startsWith(report.getType()))
         {
            // The gap between the numeric suffixes is how many IDs to skip: for type Text, curid
            // Text3 and id Text7, prelen is 4, cid 7 and prevId 3, so getNextID runs 4 times. If
            // the XML suffix is not above the current one, nval is zero or negative and nothing is
            // skipped; a suffix that is not a number throws, which is swallowed while the new ID
            // stays set.
            try {
               int prelen = report.getType().length();
               int cid = Integer.parseInt(id.substring(prelen));
               int prevId = Integer.parseInt(curid.substring(prelen));
               int nval = cid - prevId;

               for(int i = 0; i < nval; i++) {
                  sheet.getNextID(report.getType());
               }
            }
            catch(Throwable ex) {
               // ignore the error
            }
         }
      }

      String alignment;

      // A malformed Alignment or any later numeric attribute throws out of this method, so the
      // attributes after it are not applied.
      if((alignment = Tool.getAttribute(xMainNode, "Alignment")) != null) {
         report.setAlignment(Integer.parseInt(alignment));
      }

      String indent;

      if((indent = Tool.getAttribute(xMainNode, "Indent")) != null) {
         report.setIndent(Double.valueOf(indent));
      }

      String hindent;

      if((hindent = Tool.getAttribute(xMainNode, "Hindent")) != null) {
         report.setHindent(Integer.parseInt(hindent));
      }

      String font;

      if((font = Tool.getAttribute(xMainNode, "Font")) != null) {
         // The Font string is handed as is to StyleFont.decode.
         report.setFont(StyleFont.decode(font));
      }

      String foreground;

      if((foreground = Tool.getAttribute(xMainNode, "Foreground")) != null) {
         // The decimal integer's low 24 bits become the RGB of an opaque color, so 255 gives pure
         // blue.
         report.setForeground(new Color(Integer.parseInt(foreground)));
      }

      String background;

      if((background = Tool.getAttribute(xMainNode, "Background")) != null) {
         report.setBackground(new Color(Integer.parseInt(background)));
      }
      else {
         // A missing Background clears any background the element already had, including one
         // copied from the prototype.
         report.setBackground(null);
      }

      String spacing;

      if((spacing = Tool.getAttribute(xMainNode, "Spacing")) != null) {
         report.setSpacing(Integer.parseInt(spacing));
      }

      String block;

      if((block = Tool.getAttribute(xMainNode, "Block")) != null) {
         // Boolean.valueOf yields true only for a case-insensitive true, so any other text sets
         // false; the same holds for the flags below.
         report.setBlock(Boolean.valueOf(block));
      }

      String continuation;

      if((continuation = Tool.getAttribute(xMainNode, "Continuation")) != null) {
         report.setContinuation(Boolean.valueOf(continuation));
      }

      String visible;

      if((visible = Tool.getAttribute(xMainNode, "Visible")) != null) {
         report.setVisible(Boolean.valueOf(visible));
      }

      String kwn;

      if((kwn = Tool.getAttribute(xMainNode, "KeepWithNext")) != null) {
         report.setKeepWithNext(Boolean.valueOf(kwn));
      }

      String target;

      // A target starting with TOC_TARGET_ is not applied and the element keeps its current
      // target.
      if((target = Tool.getAttribute(xMainNode, "Target")) != null &&
         !target.startsWith("TOC_TARGET_")) {
         report.setTarget(target);
      }

      String cssClass;

      if((cssClass = Tool.getAttribute(xMainNode, "cssClass")) != null) {
         report.setCSSClass(cssClass);
      }
   }

   /**
    * FillStyle and TabStops are both optional; each is applied only when present.
    */
   protected void setTabAttributes(TabSupport tab, Element xmlNode) {
      String fillStyle;

      if((fillStyle = Tool.getAttribute(xmlNode, "FillStyle")) != null) {
         tab.setFillStyle(Integer.parseInt(fillStyle));
      }

      String tabStops;

      if((tabStops = Tool.getAttribute(xmlNode, "TabStops")) != null) {
         // TabStops is a comma-separated list, one stop per entry.
         String[] str = Tool.split(tabStops, ',');
         double[] stops = new double[str.length];

         for(int i = 0; i < stops.length; i++) {
            try {
               stops[i] = Double.valueOf(str[i]);
            }
            catch(Exception ex) {
               ReportLog.print(ex, 4);
               // An unparsable entry is logged and repeats the previous stop, or 0 for the first,
               // so the array is always fully filled: 1.5,x,3 gives 1.5, 1.5, 3.
               stops[i] = i > 0 ? stops[i - 1] : 0;
            }
         }

         tab.setTabStops(stops);
      }
   }

   /**
    * Read the element properties in XML format.
    */
   protected void readProperties(ReportElement elem, Element xMainNode)
      throws XMLException, IOException
   {
      // Only direct children are scanned; non-element nodes and unknown tags are skipped, and a
      // later script or onClick node overrides an earlier one.
      NodeList props = xMainNode.getChildNodes();

      for(int i = 0; i < props.getLength(); i++) {
         if(props.item(i) instanceof Element) {
            Element element = (Element) props.item(i);

            // read script node
            if(element.getTagName().equals("script")) {
               String script = Tool.getValue(element);
               elem.setScript(script);
            }
            // read on click node
            else if(element.getTagName().equals("onClick")) {
               String script = Tool.getValue(element);
               elem.setOnClick(script);
            }
            // read property node
            else if(element.getTagName().equals("property")) {
               // If a name or value child is repeated, the last one read wins.
               String name = null;
               String value = null;

               NodeList pNodes = element.getChildNodes();

               for(int j = 0; j < pNodes.getLength(); j++) {
                  if(pNodes.item(j) instanceof Element) {
                     Element pElem = (Element) pNodes.item(j);

                     if(pElem.getTagName().equals("name")) {
                        name = Tool.getValue(pElem);
                     }
                     else if(pElem.getTagName().equals("value")) {
                        value = Tool.getValue(pElem);
                     }
                  }
               }

               // A property missing its name or its value is dropped without error.
               if(name != null && value != null) {
                  elem.setProperty(name, value);
               }
            }
         }
      }
   }

   /**
    * Set the attributes for the painter element from xml stream.
    */
   protected void setPainterAttributes(PainterElement elem,
                                       Element xMainNode) throws Exception {
      String layout;

      // Layout, Wrapping and Rotation are integers; a malformed one throws out to the caller.
      if((layout = Tool.getAttribute(xMainNode, "Layout")) != null) {
         elem.setLayout(Integer.parseInt(layout));
      }

      String wrapping;

      if((wrapping = Tool.getAttribute(xMainNode, "Wrapping")) != null) {
         elem.setWrapping(Integer.parseInt(wrapping));
      }

      String rotation;

      if((rotation = Tool.getAttribute(xMainNode, "Rotation")) != null) {
         elem.setRotation(Integer.parseInt(rotation));
      }

      String anchor;

      if((anchor = Tool.getAttribute(xMainNode, "Anchor")) != null) {
         String[] str = Tool.split(anchor, ',');
         // Anchor needs two comma-separated floats, for example 1.5,0.25 for x and y.
         elem.setAnchor(new Position(Float.valueOf(str[0]).floatValue(),
            Float.valueOf(str[1]).floatValue()));
      }

      String size;

      if((size = Tool.getAttribute(xMainNode, "Size")) != null) {
         // Size uses x as the separator, so 2.5x1 gives width 2.5 and height 1.
         String[] str = Tool.split(size, 'x');
         elem.setSize(new Size(Float.valueOf(str[0]).floatValue(),
            Float.valueOf(str[1]).floatValue()));
      }

      String margin;

      if((margin = Tool.getAttribute(xMainNode, "Margin")) != null) {
         // Margin lists four integers in Insets order: top, left, bottom, right.
         String[] str = Tool.split(margin, ',');
         elem.setMargin(new Insets(Integer.parseInt(str[0]),
            Integer.parseInt(str[1]), Integer.parseInt(str[2]),
            Integer.parseInt(str[3])));
      }

      // Only the first Hyperlink child becomes the link for the whole element.
      NodeList links = Tool.getChildNodesByTagName(xMainNode, "Hyperlink");

      if(links != null && links.getLength() > 0) {
         Element linkNode = (Element) links.item(0);
         HyperlinkHelper hlh = (HyperlinkHelper)
            ReportHelper.getReportHelper(linkNode, reportVersion, reportType);
         elem.setHyperlink((Hyperlink) hlh.read(linkNode, null));
      }

      links = Tool.getChildNodesByTagName(xMainNode, "HyperlinkArea");

      // Each HyperlinkArea pairs a shape with its own link; the null check lets the loop run zero
      // times when the lookup returns nothing.
      for(int i = 0; links != null && i < links.getLength(); i++) {
         Element linkNode = (Element) links.item(i);
         NodeList ds;
         Shape shape = null;
         Object link = null;

         // Shape kinds are tried in the order Polygon, Rectangle, Ellipse, and only the first
         // child of the first kind found is used.
         if((ds = Tool.getChildNodesByTagName(linkNode, "Polygon")) != null &&
            ds.getLength() > 0) {
            Element dataNode = (Element) ds.item(0);
            NodeList points = Tool.getChildNodesByTagName(dataNode, "Point");
            Polygon polygon = new Polygon();

            // Points are added in document order from integer x and y attributes.
            for(int j = 0; j < points.getLength(); j++) {
               Element pointNode = (Element) points.item(j);
               polygon.addPoint(Integer.parseInt(Tool.getAttribute(pointNode, "x")),
                  Integer.parseInt(Tool.getAttribute(pointNode, "y")));
            }

            shape = polygon;
         }
         else if((ds = Tool.getChildNodesByTagName(linkNode, "Rectangle")) != null &&
            ds.getLength() > 0) {
            Element dataNode = (Element) ds.item(0);
            // Rectangle and Ellipse both read integer x, y, width and height; the ellipse values
            // are widened to float.
            shape = new Rectangle(Integer.parseInt(Tool.getAttribute(dataNode, "x")),
               Integer.parseInt(Tool.getAttribute(dataNode, "y")),
               Integer.parseInt(Tool.getAttribute(dataNode, "width")),
               Integer.parseInt(Tool.getAttribute(dataNode, "height")));
         }
         else if((ds = Tool.getChildNodesByTagName(linkNode, "Ellipse")) != null &&
            ds.getLength() > 0) {
            Element dataNode = (Element) ds.item(0);
            shape = new Ellipse2D.Float(
               Integer.parseInt(Tool.getAttribute(dataNode, "x")),
               Integer.parseInt(Tool.getAttribute(dataNode, "y")),
               Integer.parseInt(Tool.getAttribute(dataNode, "width")),
               Integer.parseInt(Tool.getAttribute(dataNode, "height")));
         }

         ds = Tool.getChildNodesByTagName(linkNode, "Hyperlink");

         // An area with no recognised shape or no Hyperlink child is skipped without error.
         if(ds != null && ds.getLength() > 0 && shape != null) {
            Element dataNode = (Element) ds.item(0);
            HyperlinkHelper hlh = (HyperlinkHelper) ReportHelper.getReportHelper(dataNode, reportVersion, reportType);
            elem.setHyperlink(shape, (Hyperlink) hlh.read(dataNode, null));
         }
      }
   }

   /**
    * Read the TableLens data from a XML node.
    */
   protected TableLens readTableLens(Element xMainNode) throws Exception {
      Object tdata = null;
      DefaultTableLens tdlens = null;
      DefaultGroupedTable gtable = null;

      // A GroupedTable node yields one DefaultGroupedTable held in both tdlens and gtable, so the
      // shared code below fills it while the gtable checks add the grouping data.
      if(xMainNode.getTagName().equals("GroupedTable")) {
         tdlens = gtable = new DefaultGroupedTable();
         String count;

         if((count = Tool.getAttribute(xMainNode, "GroupColCount"))
             != null) {
            gtable.setGroupColCount(Integer.parseInt(count));
         }

         String grandSum;

         if((grandSum = Tool.getAttribute(xMainNode, "GrandSummary")) != null)
         {
            // This and the other grouped flags are true only for a case-insensitive true; any
            // other text gives false.
            gtable.setGrandSummary(grandSum.equalsIgnoreCase("true")? true : false);
         }
      }
      else {
         // The 2 by 2 start size is replaced at once by Rows and Cols.
         tdlens = new DefaultTableLens(2, 2);
      }

      // Rows, Cols, HeaderRow and HeaderCol must be present integers, since parseInt fails on a
      // missing or malformed value and the whole read throws; the trailer counts are optional.
      tdlens.setRowCount(Integer.parseInt(Tool.getAttribute(xMainNode, "Rows")));
      tdlens.setColCount(Integer.parseInt(Tool.getAttribute(xMainNode, "Cols")));
      tdlens.setHeaderRowCount(Integer.parseInt(Tool.getAttribute(xMainNode, "HeaderRow")));
      tdlens.setHeaderColCount(Integer.parseInt(Tool.getAttribute(xMainNode, "HeaderCol")));

      String footerRow;

      if((footerRow = Tool.getAttribute(xMainNode, "TrailerRow")) != null) {
         tdlens.setTrailerRowCount(Integer.parseInt(footerRow));
      }

      String footerCol;

      if((footerCol = Tool.getAttribute(xMainNode, "TrailerCol")) != null) {
         tdlens.setTrailerColCount(Integer.parseInt(footerCol));
      }

      // Row index r is the TR node's position among the TR children, not a value read from the
      // XML, so rows must appear in order.
      NodeList rNodes = Tool.getChildNodesByTagName(xMainNode, "TR");

      for(int r = 0; r < rNodes.getLength(); r++) {
         Element rNode = (Element) rNodes.item(r);
         String height;

         if((height = Tool.getAttribute(rNode, "Height")) != null) {
            // A row height is set only for rows that carry a Height attribute.
            tdlens.setRowHeight(r, Integer.parseInt(height));
         }

         if(gtable != null) {
            String ftype;

            if((ftype = Tool.getAttribute(rNode, "GroupHeaderRow")) != null) {
               gtable.setGroupHeaderRow(r, ftype.equalsIgnoreCase("true")? true : false);
            }

            if((ftype = Tool.getAttribute(rNode, "SummaryRow")) != null) {
               gtable.setSummaryRow(r, ftype.equalsIgnoreCase("true")? true : false);
            }

            if((ftype = Tool.getAttribute(rNode, "GroupLevel")) != null) {
               gtable.setGroupLevel(r, Integer.parseInt(ftype));
            }

            if((ftype = Tool.getAttribute(rNode, "SummaryLevel")) != null) {
               gtable.setSummaryLevel(r, Integer.parseInt(ftype));
            }

            if((ftype = Tool.getAttribute(rNode, "BaseRow")) != null) {
               gtable.setBaseRowIndex(r, Integer.parseInt(ftype));
            }
         }

         // now read TD node data
         NodeList cNodes = Tool.getChildNodesByTagName(rNode, "TD");

         // Column index c is likewise the TD node's position within its row.
         for(int c = 0; c < cNodes.getLength(); c++) {
            Element cNode = (Element) cNodes.item(c);
            String type;

            if(gtable != null) {
               if((type = Tool.getAttribute(cNode, "GroupHeaderCell"))
                     != null) {
                  gtable.setGroupHeaderCell(
                     r, c, type.equalsIgnoreCase("true")? true : false);
               }

               // SummaryCol is stored per column but read from every row's cell, so for a column
               // the last row carrying the attribute decides the value.
               if((type = Tool.getAttribute(cNode, "SummaryCol"))
                     != null) {
                  gtable.setSummaryCol(
                     c, type.equalsIgnoreCase("true")? true : false);
               }
            }

            // read table cell data
            readTableCell(tdlens, r, c, cNode);
         }
      }

      return tdlens;
   }

   /**
    * Read a table cell from xml format.
    */
   protected void readTableCell(DefaultTableLens tdlens,
                              int r, int c, Element cNode)
      throws Exception
   {
      // Type chooses how the cell is read and may be absent.
      String type = Tool.getAttribute(cNode, "Type");

      if(type != null && type.equals("Image")) {
         NodeList iNodes = Tool.getChildNodesByTagName(cNode, "Image");

         // An Image cell with no Image child leaves the cell unset.
         if(iNodes.getLength() > 0) {
            Element iNode = (Element) iNodes.item(0);
            ImageHelper imgHelper = (ImageHelper) ReportHelper.getReportHelper(iNode, reportVersion, reportType);

            tdlens.setObject(r, c, (Image) imgHelper.read(iNode, null));
         }
      }
      else {
         String text = Tool.getValue(cNode);

         // strip the quotes around a quoted string
         if(text != null && text.startsWith("\"") && text.endsWith("\"")) {
            // A value wrapped in double quotes, such as "12", is stored as 12 before conversion.
            text = text.substring(1, text.length() - 1);
         }

         // Tool.getData converts the text according to Type, which is null when the attribute is
         // missing.
         tdlens.setObject(r, c, Tool.getData(type, text));
      }
   }

   /**
    * Read form onSubmit script.
    * @param field the specified field element.
    * @param xMainNode the top element holds form onSubmit script information.
    */
   protected void readOnSubmit(FieldElement field, Element xMainNode)
      throws Exception
   {
      // Only the first onSubmit child is used; with none the field is left as it was.
      NodeList nlist = Tool.getChildNodesByTagName(xMainNode, "onSubmit");

      if(nlist.getLength() == 0) {
         return;
      }

      Element elem = (Element) nlist.item(0);
      String script = Tool.getValue(elem);

      // A script that is empty or only whitespace is ignored rather than stored.
      if(script != null && script.trim().length() != 0) {
         field.setOnSubmit(script);
      }
   }

   /**
    * Prototype set by setElement; createElement hands out clones of it, never the prototype
    * itself.
    */
   private ReportElement element;
   /**
    * Section set by setCurrentSection.
    */
   protected SectionElementDef curSection;
}
