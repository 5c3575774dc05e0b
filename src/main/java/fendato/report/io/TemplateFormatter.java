/*
 * Serializes a report sheet into an XML template by printing tags directly onto a UTF-8
 * PrintWriter kept in a field. A caller opens with prolog and then passes elements to the write
 * overloads. write(ReportElement) handles edit regions itself and hands every other element to the
 * base class. Page and element headers are bracketed by startHeader and endHeader, whose tags are
 * kept on the shared headerTags stack, so they must be closed in reverse order of opening. end
 * closes the root tag and flushes. The embed flag, set beforehand, decides whether table, section,
 * form and chart data go into the template next to their bindings.
 */
package fendato.report.io;

import fendato.report.AreaBreakElement;
import fendato.report.BeanElement;
import fendato.report.BeanPropertyDefinition;
import fendato.report.BeanSheet;
import fendato.report.ChartElement;
import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.CompositeElement;
import fendato.report.CompositeSheet;
import fendato.report.CondPageBreakElement;
import fendato.report.CubeElement;
import fendato.report.EditRegionElement;
import fendato.report.FixedContainer;
import fendato.report.FormElement;
import fendato.report.HeadingElement;
import fendato.report.Hyperlink;
import fendato.report.LibManager;
import fendato.report.Margin;
import fendato.report.NewlineElement;
import fendato.report.PageArea;
import fendato.report.PageBreakElement;
import fendato.report.PageLayout;
import fendato.report.PageLayoutElement;
import fendato.report.Painter;
import fendato.report.PainterElement;
import fendato.report.ParameterSheet;
import fendato.report.Position;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SectionLens;
import fendato.report.SeparatorElement;
import fendato.report.Size;
import fendato.report.SpaceElement;
import fendato.report.StyleFont;
import fendato.report.SubreportElement;
import fendato.report.TOC;
import fendato.report.TOCElement;
import fendato.report.TabElement;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.TabularSheet;
import fendato.report.TextBoxElement;
import fendato.report.TextElement;
import fendato.report.chart.ChartDescriptor;
import fendato.report.chart.ChartTarget;
import fendato.report.chart.CoordDescriptor;
import fendato.report.chart.PlotDescriptor;
import fendato.report.filter.GroupedTable;
import fendato.report.filter.HighlightGroup;
import fendato.report.internal.BaseElement;
import fendato.report.internal.BeanElementDef;
import fendato.report.internal.ButtonElementDef;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.CheckBoxElementDef;
import fendato.report.internal.ChoiceElementDef;
import fendato.report.internal.CubeElementDef;
import fendato.report.internal.DateComboElementDef;
import fendato.report.internal.DateComboPainter;
import fendato.report.internal.DefaultGroupedTable;
import fendato.report.internal.EditRegionElementDef;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.Encoder;
import fendato.report.internal.FieldElementDef;
import fendato.report.internal.FormElementDef;
import fendato.report.internal.HeadingElementDef;
import fendato.report.internal.ImageButtonElementDef;
import fendato.report.internal.ImageElementDef;
import fendato.report.internal.ImageLocation;
import fendato.report.internal.ListElementDef;
import fendato.report.internal.MetaImage;
import fendato.report.internal.PainterElementDef;
import fendato.report.internal.RadioButtonElementDef;
import fendato.report.internal.RunningTotalAttr;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.SubreportElementDef;
import fendato.report.internal.TabElementDef;
import fendato.report.internal.TabSupport;
import fendato.report.internal.TableAttr;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TextAreaElementDef;
import fendato.report.internal.TextBoxElementDef;
import fendato.report.internal.TextElementDef;
import fendato.report.internal.TextFieldElementDef;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.FormulaField;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.dataview.DataView;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.report.internal.info.TableElementInfo;
import fendato.report.lens.AttributeFormLens;
import fendato.report.lens.DefaultHeadingLens;
import fendato.report.painter.BulletPainter;
import fendato.report.painter.HTMLSource;
import fendato.report.style.TableStyle;
import fendato.report.style.XTableStyle;
import fendato.uql.erm.AttributeRef;
import fendato.uql.erm.DataRef;
import fendato.uql.erm.ExpressionRef;
import fendato.uql.schema.UserVariable;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.Format;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * TemplateFormatter writes a report as a template, the XML document
 * TemplateParser reads. Every element is written with the attributes,
 * properties, scripts, bindings, highlights and hyperlinks its helper in
 * fendato.report.io.helper.element reads. The output stream is flushed at
 * the end but not closed, so a template can be written into an entry of a
 * zip file.
 */
public class TemplateFormatter extends BaseFormatter {
   /**
    * Create a formatter writing to an output stream, in UTF-8.
    */
   public TemplateFormatter(OutputStream output) {
      // UTF-8 is asked for to match the encoding prolog declares in the XML declaration; if the
      // runtime rejects the name, the catch falls back to a writer using the platform's default
      // charset.
      try {
         writer = new PrintWriter(new OutputStreamWriter(output, "UTF-8"));
      }
      catch(UnsupportedEncodingException ex) {
         writer = new PrintWriter(output);
      }
   }

   /**
    * Set whether the data of the tables, sections, forms and charts is
    * written into the template, also for elements bound to a data source.
    * Data of elements without a data source is always written.
    */
   public void setEmbedData(boolean embed) {
      // Read by writeTableContents, write(SectionElement), write(FormElement) and writeChart. It
      // only widens what is written: data of embedded or source-blank elements goes out whatever
      // this flag is. Default false.
      this.embed = embed;
   }

   /**
    * Write the start of the template: the root element with the page
    * settings, the report properties, parameters and running totals, the
    * table styles the tables use that are not in the library, and the data
    * views.
    */
   public void prolog(ReportSheet sheet) {
      // The first instanceof test that matches sets the type, and any sheet matching none of the
      // three is written as StyleSheet.
      String type = "StyleSheet";

      if(sheet instanceof ParameterSheet) {
         type = "ParameterSheet";
      }
      else if(sheet instanceof TabularSheet) {
         type = "TabularSheet";
      }
      else if(sheet instanceof BeanSheet) {
         type = "BeanSheet";
      }

      // The declaration names UTF-8 because that is the encoding the constructor asks the writer
      // for.
      writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      writer.print("<Report version=\"" + ReportSheet.getVersion() +
                   "\" type=\"" + type + "\"");

      Margin margin = sheet.getMargin();

      if(margin != null) {
         writer.print(" TopMargin=\"" + margin.top + "\" LeftMargin=\"" +
                      margin.left + "\" BottomMargin=\"" + margin.bottom +
                      "\" RightMargin=\"" + margin.right + "\"");
      }

      // PageNumbering is written one higher than getPageNumberingStart, so a start of 0 appears as
      // PageNumbering="1" and a start of 4 as "5".
      writer.print(" HeaderFromEdge=\"" + sheet.getHeaderFromEdge() +
                   "\" FooterFromEdge=\"" + sheet.getFooterFromEdge() +
                   "\" Orientation=\"" + sheet.getOrientation() +
                   "\" PageNumbering=\"" + (sheet.getPageNumberingStart() + 1) +
                   "\" HorizontalWrap=\"" + sheet.isHorizontalWrap() + "\"");
      // Tab stops belong to the Report start tag, so they must be printed before the println of
      // '>' below; writeTabStops only prints an attribute and never closes the tag.
      writeTabStops(sheet.getCurrentTabStops());
      writer.println(">");

      // Properties come first among Report's children; a property whose value is null is dropped
      // by writeProperty.
      for(Enumeration names = sheet.getPropertyNames();
          names.hasMoreElements();)
      {
         String name = (String) names.nextElement();
         writeProperty(name, sheet.getProperty(name));
      }

      // Parameters and running totals each print their own XML onto the same writer through
      // writeXML, so they land as children of Report after the properties.
      for(Enumeration vars = sheet.getParameters(); vars.hasMoreElements();) {
         ((UserVariable) vars.nextElement()).writeXML(writer);
      }

      for(Enumeration totals = sheet.getRunningTotals();
          totals.hasMoreElements();)
      {
         ((RunningTotalAttr) totals.nextElement()).writeXML(writer);
      }

      // a composite report is written as one report, its children
      // separated by page breaks
      Vector written = new Vector();
      // written holds the names of the styles already embedded, so a style shared by several
      // tables, or by tables in several child reports, is embedded only once.
      Vector sheets = new Vector();

      sheets.addElement(sheet);

      // For a composite, each child report 0 to getReportCount()-1 is added after the sheet
      // itself; the children are scanned only for table styles here.
      if(sheet instanceof CompositeSheet) {
         for(int i = 0; i < ((CompositeSheet) sheet).getReportCount(); i++) {
            sheets.addElement(((CompositeSheet) sheet).getReport(i));
         }
      }

      // ElementIterator.elements walks the elements of each sheet in turn, starting with the top
      // sheet, so its styles are embedded before those found only in children.
      for(int i = 0; i < sheets.size(); i++) {
         Enumeration elems =
            ElementIterator.elements((ReportSheet) sheets.elementAt(i));

         while(elems.hasMoreElements()) {
            Object elem = elems.nextElement();

            // Only TableElementDef instances carry the table style checked below; all other
            // elements are passed over.
            if(!(elem instanceof TableElementDef)) {
               continue;
            }

            TableStyle style = ((TableElementDef) elem).getStyle();

            // A style is embedded only when all four hold: it is an XTableStyle, it has a name,
            // that name is not in written yet, and LibManager has no table style under that name.
            if(style instanceof XTableStyle && style.getName() != null &&
               !written.contains(style.getName()) &&
               LibManager.getManager().getTableStyle(style.getName()) == null)
            {
               written.addElement(style.getName());
               // Each embedded style is printed at this point, so embeddedStyle elements sit after
               // the running totals and before the data views.
               write((XTableStyle) style);
            }
         }
      }

      // Data views are taken from the top sheet only, not from composite children, and are the
      // last part of the prolog.
      for(Iterator views = sheet.getAllDataViews(); views.hasNext();) {
         ((DataView) views.next()).writeXML(writer);
      }
   }

   /**
    * Start a header or footer of the pages: 256 to 259 are the headers of
    * all, the first, the even and the odd pages, 512 to 515 the footers.
    */
   public void startHeader(int level) {
      // Only bit 0x100 decides the tag: 257 & 0x100 is 256, giving Header, while 513 & 0x100 is 0,
      // giving Footer. The full level still goes into Type so the specific page kind is kept.
      String tag = ((level & 0x100) != 0) ? "Header" : "Footer";

      // The tag is pushed so endHeader can print the matching close tag; both startHeader methods
      // push onto this one stack, so page and element headers can nest.
      headerTags.addElement(tag);
      writer.println("<" + tag + " Type=\"" + level + "\">");
   }

   /**
    * Start the header or footer printed with an element.
    * @param label the element ID.
    * @param dupLabel true for a header, false for a footer.
    */
   public void startHeader(String label, boolean dupLabel) {
      // dupLabel only picks the tag name; the label is escaped because it becomes an attribute
      // value.
      String tag = dupLabel ? "ElementHeader" : "ElementFooter";

      headerTags.addElement(tag);
      writer.println("<" + tag + " ID=\"" + Tool.escape(label) + "\">");
   }

   /**
    * End the header or footer started last.
    */
   public void endHeader() {
      // Vector.lastElement throws NoSuchElementException when the stack is empty, so each
      // endHeader must follow a startHeader that has not been ended yet.
      String tag = (String) headerTags.lastElement();

      // Popping after reading keeps the stack depth equal to the number of header tags still open.
      headerTags.removeElementAt(headerTags.size() - 1);
      writer.println("</" + tag + ">");
   }

   /**
    * Write a table style into the template, so the tables using it find
    * it when the template is read where the library does not hold it.
    */
   public void write(XTableStyle style) {
      // The style is exported into memory first so its declaration can be stripped and the rest
      // wrapped in CDATA before anything reaches the template.
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      try {
         style.export(out);
         // The exported bytes are decoded as UTF-8 text so they can be printed through the
         // template's character writer.
         String doc = new String(out.toByteArray(), "UTF-8");

         // the embedded document without its XML declaration
         if(doc.startsWith("<?xml")) {
            // Everything up to and including the first '?>' is dropped and the rest trimmed, so
            // '<?xml version="1.0"?>\n<style/>' becomes '<style/>'; a second XML declaration
            // inside the template would not be well-formed.
            doc = doc.substring(doc.indexOf("?>") + 2).trim();
         }

         writer.println("<embeddedStyle name=\"" +
                        Tool.escape(style.getName()) + "\">");
         // cdata splits any ']]>' inside the style document, so the embedded text cannot end the
         // CDATA section early.
         writer.println(cdata(doc));
         writer.println("</embeddedStyle>");
      }
      catch(IOException ex) {
         // Both calls that can throw run before any tag is printed, so a failure leaves no
         // half-written embeddedStyle element; it is logged and the template goes on without the
         // style.
         ReportLog.print(ex, 4);
      }
   }

   /**
    * Relay to the writer of the element type. The element kinds the base
    * class does not know (edit regions) and the subreports, whose
    * reference is written instead of their contents, are handled here.
    */
   public void write(ReportElement elem) throws IOException {
      // Edit regions are caught before super.write so writeEditRegion can write their children,
      // each of which comes back through this method.
      if(elem instanceof EditRegionElement) {
         writeEditRegion((EditRegionElement) elem);
      }
      else {
         super.write(elem);
      }
   }

   /**
    * Write a text element.
    */
   public void write(TextElement elem) {
      writeText("TextElement", elem);
   }

   /**
    * Write a heading element.
    */
   public void write(HeadingElement elem) {
      writeText("HeadingElement", elem);
   }

   /**
    * Write a text or heading element.
    */
   private void writeText(String tag, TextElement elem) {
      // The cast requires every TextElement and HeadingElement given here to be a TextElementDef;
      // any other implementation throws ClassCastException.
      TextElementDef text = (TextElementDef) elem;

      // startElement leaves the start tag open, so every attribute printed below lands in the same
      // tag until the println of '>'.
      startElement(tag, text);
      writeTabAttributes(text);
      writer.print(" Justify=\"" + text.isJustify() + "\" Orphan=\"" +
                   text.isOrphanControl() + "\" TextAdvance=\"" +
                   text.getTextAdvance() + "\"");
      writeAttribute("TextID", text.getTextID());

      // The heading case is detected on the object, so Level and ShowNumber are written whichever
      // of the two public write methods was called.
      if(text instanceof HeadingElementDef) {
         HeadingElementDef head =
            (HeadingElementDef) text;

         writer.print(" Level=\"" + head.getLevel() + "\" ShowNumber=\"" +
                      head.isShowNumber() + "\"");

         // Only a DefaultHeadingLens exposes a format, and only the class name of that format is
         // recorded, not its pattern or other state.
         if(head.getTextLens() instanceof DefaultHeadingLens &&
            ((DefaultHeadingLens) head.getTextLens()).getFormat() != null)
         {
            writeAttribute("HeadingFormat", ((DefaultHeadingLens)
               head.getTextLens()).getFormat().getClass().getName());
         }
      }

      // Children follow in a fixed order: properties and scripts, highlights, binding, hyperlink,
      // and the text itself last as CDATA.
      writer.println(">");
      writeProperties(text);
      writeHighlightGroup(text.getHighlightGroup());
      writeBinding(text.getBindingAttr());
      writeHyperlink(text.getHyperlink());
      // A null text yields an empty string from cdata, so the element then has no text content at
      // all.
      writer.println(cdata(text.getText()));
      writer.println("</" + tag + ">");
   }

   /**
    * Write a tab element.
    */
   public void write(TabElement elem) {
      // The cast requires the tab element to be a TabElementDef, which also supplies the
      // TabSupport methods used by writeTabAttributes.
      TabElementDef tab = (TabElementDef) elem;

      startElement("TabElement", tab);
      writeTabAttributes(tab);
      // This println both adds RightTab and closes the start tag, so no attribute can follow it.
      writer.println(" RightTab=\"" + tab.isRightTab() + "\">");
      writeProperties(tab);
      writer.println("</TabElement>");
   }

   /**
    * Write the fill style and tab stops of a tab element.
    */
   private void writeTabAttributes(TabSupport tab) {
      // Shared by text, heading and tab elements through the TabSupport interface; FillStyle is
      // always printed, the stops only when there are some.
      writer.print(" FillStyle=\"" + tab.getFillStyle() + "\"");
      writeTabStops(tab.getTabStops());
   }

   /**
    * Write the TabStops attribute, the stops separated by commas.
    */
   private void writeTabStops(double[] stops) {
      // A null or empty array writes no attribute at all, so a missing TabStops stands for no
      // stops.
      if(stops != null && stops.length > 0) {
         StringBuffer buf = new StringBuffer();

         for(int i = 0; i < stops.length; i++) {
            // The comma goes before every stop but the first, so {72.0, 144.5} becomes
            // TabStops="72.0,144.5" with no trailing separator.
            buf.append((i > 0 ? "," : "") + stops[i]);
         }

         writer.print(" TabStops=\"" + buf + "\"");
      }
   }

   /**
    * Write a text box element.
    */
   public void write(TextBoxElement elem) {
      // A text box is both a painter and a text holder: it gets the painter attributes and then
      // its own box and text attributes in one start tag.
      TextBoxElementDef box = (TextBoxElementDef) elem;

      startElement("TextBoxElement", box);
      writePainterAttributes(box);
      writer.print(" Border=\"" + box.getBorder() + "\" Shape=\"" +
                   box.getShape() + "\" Justify=\"" + box.isJustify() +
                   "\" Shadow=\"" + box.isShadow() + "\" TextAlignment=\"" +
                   box.getTextAlignment() + "\"");
      // Padding and Borders are written as top,left,bottom,right and omitted when null;
      // BorderColor is omitted when null as well.
      writeInsets("Padding", box.getPadding());
      writeInsets("Borders", box.getBorders());
      writeColor("BorderColor", box.getBorderColor());

      // CornerWidth and CornerHeight are written together or not at all, depending on whether a
      // corner size is set.
      Dimension corner = box.getCornerSize();

      if(corner != null) {
         writer.print(" CornerWidth=\"" + corner.width +
                      "\" CornerHeight=\"" + corner.height + "\"");
      }

      writeAttribute("TextID", box.getTextID());
      writer.println(">");
      // Unlike text elements, a text box writes its hyperlinks through writeHyperlinks, which adds
      // the links of its areas, and writes them before its highlights.
      writeProperties(box);
      writeHyperlinks(box);
      writeHighlightGroup(box.getHighlightGroup());
      writeBinding(box.getBindingAttr());
      writer.println(cdata(box.getText()));
      writer.println("</TextBoxElement>");
   }

   /**
    * Write a table element.
    */
   public void write(TableElement elem) {
      // The cast requires a TableElementDef, which supplies the table attributes, style, binding,
      // data view and contents written below.
      TableElementDef table = (TableElementDef) elem;

      startElement("TableElement", table);
      writeTableAttributes(table);

      // The style is recorded twice: by name or class in the start tag, and by the parts it
      // formats in the Style child after the properties.
      TableStyle style = table.getStyle();

      if(style != null) {
         // Only an XTableStyle is named by its style name; any other style is recorded by its Java
         // class name. An XTableStyle without a name writes no Style attribute, since
         // writeAttribute skips null.
         String name = (style instanceof XTableStyle) ? style.getName() :
            style.getClass().getName();

         writeAttribute("Style", name);
      }

      writer.println(">");
      writeProperties(table);

      // the parts of the table the style formats
      if(style != null) {
         // This Style child carries the apply and format flags of the style, and is written only
         // when the table has one.
         writer.println("<Style RowBorderC=\"" + style.isApplyRowBorderColor() +
            "\" ColBorderC=\"" + style.isApplyColBorderColor() +
            "\" RowBorder=\"" + style.isApplyRowBorder() +
            "\" ColBorder=\"" + style.isApplyColBorder() +
            "\" Insets=\"" + style.isApplyInsets() +
            "\" Alignment=\"" + style.isApplyAlignment() +
            "\" Font=\"" + style.isApplyFont() +
            "\" LineWrap=\"" + style.isApplyLineWrap() +
            "\" Foreground=\"" + style.isApplyForeground() +
            "\" Background=\"" + style.isApplyBackground() +
            "\" FirstRow=\"" + style.isFormatFirstRow() +
            "\" FirstCol=\"" + style.isFormatFirstCol() +
            "\" LastRow=\"" + style.isFormatLastRow() +
            "\" LastCol=\"" + style.isFormatLastCol() + "\"/>");
      }
      // After the style come the binding, the data view and the highlight filter, each omitted
      // when null, then the contents last.
      writeBinding(table.getBindingAttr());
      writeDataViewAttr(table.getDataViewAttr());

      if(table.getHighlightFilter() != null) {
         table.getHighlightFilter().writeXML(writer);
      }

      writeTableContents(table);
      writer.println("</TableElement>");
   }

   /**
    * Write the table attributes of a table or form.
    */
   private void writeTableAttributes(TableElementDef table) {
      // Shared with write(FormElement), which passes a FormElementDef here, so forms carry the
      // same layout and width attributes as tables.
      writer.print(" Embedded=\"" + table.isEmbedded() + "\" AdhocEnabled=\"" +
                   table.isAdhocEnabled() + "\" Layout=\"" + table.getLayout() +
                   "\" TableAdvance=\"" + table.getTableAdvance() +
                   "\" OrphanControl=\"" + table.isOrphanControl() +
                   "\" EmbedWidth=\"" + table.isEmbedWidth() +
                   "\" MaxColWidth=\"" + table.getMaxColWidth() + "\"");

      // A width of 0 or less counts as unset and writes no TableWidth.
      if(table.getTableWidth() > 0) {
         writer.print(" TableWidth=\"" + table.getTableWidth() + "\"");
      }

      // FixedWidths is a comma list such as {100,0,50} giving "100,0,50"; null writes nothing,
      // while an empty array writes FixedWidths="".
      int[] widths = table.getFixedWidths();

      if(widths != null) {
         StringBuffer buf = new StringBuffer();

         for(int i = 0; i < widths.length; i++) {
            buf.append((i > 0 ? "," : "") + widths[i]);
         }

         writer.print(" FixedWidths=\"" + buf + "\"");
      }

      writeInsets("Padding", table.getPadding());
   }

   /**
    * Write the data, the column headers, the row and column attributes,
    * the spans and hyperlinks of a table.
    */
   private void writeTableContents(TableElementDef table) {
      // The lens is read even when its data is not written, because its first row still supplies
      // the column names used for the headers below.
      TableLens lens = table.getTable();

      // Data goes in when embedding is on, the table is marked embedded, or it has no source to
      // reload from; a null lens writes no data in any case.
      boolean written = lens != null &&
         (embed || table.isEmbedded() || table.isSourceBlank());

      if(written) {
         writeTableLens(lens);
      }

      // the column names of the table, and the columns with headers the
      // data written does not hold
      Vector cols = new Vector();
      TableElementInfo info = (TableElementInfo) table.getElementInfo();

      // Row 0 is taken as the row naming the columns; moreRows(0) guards a table with no rows, in
      // which case only the names from the element info are used.
      if(lens != null && lens.moreRows(0)) {
         for(int i = 0; i < lens.getColCount(); i++) {
            Object name = lens.getObject(0, i);

            // Null cells in row 0 name no column and are skipped.
            if(name != null) {
               cols.addElement(name.toString());
            }
         }
      }

      // Columns that have headers recorded in the element info but are missing from row 0 are
      // appended, without duplicates, so their headers are still written.
      for(Enumeration names = info.getColumnHeaderColumns();
          names.hasMoreElements();)
      {
         Object name = names.nextElement();

         if(!cols.contains(name)) {
            cols.addElement(name);
         }
      }

      writeTextIDs(table, "Header");

      int hrows = info.getHeaderRowCount();

      // Headers are written only when there are header rows and at least one column; with 2 header
      // rows and 3 columns the table is asked for 6 headers, and null ones are left out.
      if(hrows > 0 && cols.size() > 0) {
         writer.println("<Headers>");

         for(int r = 0; r < hrows; r++) {
            writer.println("<HeaderRow>");

            for(int c = 0; c < cols.size(); c++) {
               String header = table.getHeader(cols.elementAt(c), r);

               if(header != null) {
                  writer.println("<ColumnHeader header=\"" +
                                 Tool.escape((String) cols.elementAt(c)) +
                                 "\">" + cdata(header) + "</ColumnHeader>");
               }
            }

            writer.println("</HeaderRow>");
         }

         writer.println("</Headers>");
      }

      // Row attributes are written by index only when grouped data was actually written above;
      // column attributes always go by name.
      writeTableAttrs("RowGroup", "Row", table.getAttributeRows(), table, true,
                      written && lens instanceof GroupedTable);
      writeTableAttrs("ColGroup", "Col", table.getAttributeCols(), table,
                      false, false);

      // Each span is keyed by a Point with x as the column and y as the row, so getCellSpan is
      // called as (row, col) = (pt.y, pt.x).
      for(Enumeration pos = table.getCellSpans().keys();
          pos.hasMoreElements();)
      {
         Point pt = (Point) pos.nextElement();
         Dimension span = table.getCellSpan(pt.y, pt.x);

         writer.println("<Span col=\"" + pt.x + "\" row=\"" + pt.y +
                        "\" width=\"" + span.width + "\" height=\"" +
                        span.height + "\"/>");
      }

      // Each table hyperlink is written with the name it is stored under, which becomes its Name
      // attribute.
      for(Enumeration names = table.getHyperlinkNames();
          names.hasMoreElements();)
      {
         String name = (String) names.nextElement();
         writeHyperlink(table.getHyperlink(name), name);
      }

      TableElementDef.ClickRangeAttr[] clicks = table.getClickRangeAttr();

      // A null click range array is guarded in the loop condition and writes nothing.
      for(int i = 0; clicks != null && i < clicks.length; i++) {
         writer.println("<onClickRange Row=\"" +
                        Tool.escape(clicks[i].getRow()) + "\" Col=\"" +
                        Tool.escape(clicks[i].getCol()) + "\"/>");
      }
   }

   /**
    * Write the text IDs (the localization keys) of the column headers of a
    * table, or of the labels of a form.
    * @param attr the attribute naming the header, Header or Label.
    */
   private void writeTextIDs(TableElementDef table, String attr) {
      // The loop reads headers directly, so getTextIDHeaders must return an array, possibly empty,
      // and never null.
      String[] headers = table.getTextIDHeaders();

      for(int i = 0; i < headers.length; i++) {
         writer.println("<TextID " + attr + "=\"" + Tool.escape(headers[i]) +
                        "\" ID=\"" + Tool.escape(table.getTextID(headers[i])) +
                        "\"/>");
      }
   }

   /**
    * Write the row or column attributes of a table.
    * @param indexed true to name the rows by their index (0 the header
    * row, 1 all cells, 2 the trailer row), as they are read along grouped
    * data.
    */
   private void writeTableAttrs(String group, String tag, Enumeration names,
                                TableElementDef table, boolean row,
                                boolean indexed) {
      // A null or empty enumeration writes nothing, not even the group wrapper.
      if(names == null || !names.hasMoreElements()) {
         return;
      }

      writer.println("<" + group + ">");

      while(names.hasMoreElements()) {
         String name = (String) names.nextElement();
         // row picks which of the two attribute maps the name is looked up in.
         TableAttr attr = row ? table.getRowAttribute(name) :
            table.getColAttribute(name);

         // HEADER_ROW gives index 0, ALL_CELLS gives 1, and any other name gives 2, the trailer
         // row.
         if(indexed) {
            writer.print("<" + tag + " index=\"" +
               (name.equals(TableElementDef.HEADER_ROW) ? 0 :
                (name.equals(TableElementDef.ALL_CELLS) ? 1 : 2)) + "\"");
         }
         else {
            writer.print("<" + tag + " name=\"" + Tool.escape(name) + "\"");
         }

         // alignment and linewrap are omitted when null, whereas the two suppress flags are always
         // printed.
         if(attr.alignment != null) {
            writer.print(" alignment=\"" + attr.alignment + "\"");
         }

         if(attr.linewrap != null) {
            writer.print(" linewrap=\"" + attr.linewrap + "\"");
         }

         writer.print(" suppressIfZero=\"" + attr.suppressIfZero +
                      "\" suppressIfDuplicate=\"" + attr.suppressIfDuplicate +
                      "\"");
         // format, format_spec and presenter are each omitted when null and escaped otherwise.
         writeAttribute("format", attr.format);
         writeAttribute("format_spec", attr.format_spec);
         writeAttribute("presenter", attr.presenter);
         writer.println("/>");
      }

      writer.println("</" + group + ">");
   }

   /**
    * Write the data of a table, the cells with their types and the row
    * heights; of a grouped table also its groups and summaries.
    */
   private void writeTableLens(TableLens lens) {
      // A grouped table writes the same cells as a plain one, plus group attributes on the table,
      // on each row and on each cell.
      GroupedTable group = (lens instanceof GroupedTable) ?
         (GroupedTable) lens : null;
      String tag = (group != null) ? "GroupedTable" : "Table";
      // The lens exposes no row count, so rows are counted by probing moreRows: a lens holding
      // rows 0 to 4 answers true up to 4 and false for 5, giving Rows="5".
      int rows = 0;

      while(lens.moreRows(rows)) {
         rows++;
      }

      writer.print("<" + tag + " Rows=\"" + rows + "\" Cols=\"" +
                   lens.getColCount() + "\" HeaderRow=\"" +
                   lens.getHeaderRowCount() + "\" HeaderCol=\"" +
                   lens.getHeaderColCount() + "\"");

      // Trailer counts are written only when positive, so a missing attribute means no trailer
      // rows or columns.
      if(lens.getTrailerRowCount() > 0) {
         writer.print(" TrailerRow=\"" + lens.getTrailerRowCount() + "\"");
      }

      if(lens.getTrailerColCount() > 0) {
         writer.print(" TrailerCol=\"" + lens.getTrailerColCount() + "\"");
      }

      if(group != null) {
         writer.print(" GroupColCount=\"" + group.getGroupColCount() +
                      "\" GrandSummary=\"" + group.hasGrandSummary() + "\"");
      }

      writer.println(">");

      for(int r = 0; r < rows; r++) {
         writer.print("<TR");

         // A negative row height counts as unset and writes no Height.
         if(lens.getRowHeight(r) >= 0) {
            writer.print(" Height=\"" + lens.getRowHeight(r) + "\"");
         }

         if(group != null) {
            writer.print(" GroupHeaderRow=\"" + group.isGroupHeaderRow(r) +
                         "\" SummaryRow=\"" + group.isSummaryRow(r) +
                         "\" GroupLevel=\"" + group.getGroupLevel(r) +
                         "\" SummaryLevel=\"" + group.getSummaryLevel(r) +
                         "\"");
         }

         // BaseRow, the row's index in the underlying data, is written only for a
         // DefaultGroupedTable, the one lens type here that exposes it.
         if(lens instanceof DefaultGroupedTable) {
            writer.print(" BaseRow=\"" +
               ((DefaultGroupedTable) lens).getBaseRowIndex(r) + "\"");
         }

         writer.println(">");

         for(int c = 0; c < lens.getColCount(); c++) {
            Object val = lens.getObject(r, c);
            // marks is empty for plain tables; for a grouped table every cell carries its group
            // header and summary column flags.
            String marks = (group == null) ? "" : " GroupHeaderCell=\"" +
               group.isGroupHeaderCell(r, c) + "\" SummaryCol=\"" +
               group.isSummaryCol(c) + "\"";

            // Images are written as encoded image data inside the cell instead of through the type
            // and string form.
            if(val instanceof Image) {
               writer.println("<TD Type=\"Image\"" + marks + ">");
               writeImage((Image) val);
               writer.println("</TD>");
            }
            else {
               // Tool supplies both the type name and the string form, so the value and its kind
               // travel together in each cell.
               String type = Tool.getDataType(val);
               String str = Tool.getDataString(val);

               // strings are quoted to keep their spaces
               if(type.equals("String")) {
                  // A string ' a ' is written as '" a "' inside the CDATA, with the quotes added
                  // around the unchanged text.
                  str = "\"" + str + "\"";
               }

               writer.println("<TD Type=\"" + type + "\"" + marks + ">" +
                              cdata(str) + "</TD>");
            }
         }

         writer.println("</TR>");
      }

      writer.println("</" + tag + ">");
   }

   /**
    * Write a section element with its bands.
    */
   public void write(SectionElement elem) throws IOException {
      // The cast requires a SectionElementDef, which supplies the section lens, table data and
      // binding written below.
      SectionElementDef sec = (SectionElementDef) elem;

      startElement("SectionElement", sec);
      // AdhocEnabled is the only section-specific attribute, and this println closes the start tag
      // with it.
      writer.println(" AdhocEnabled=\"" + sec.isAdhocEnabled() + "\">");
      writeProperties(sec);
      writeBinding(sec.getBindingAttr());
      writeDataViewAttr(sec.getDataViewAttr());

      if(sec.getHighlightFilter() != null) {
         sec.getHighlightFilter().writeXML(writer);
      }

      // The section layout is written whenever it exists; its table data is decided separately
      // below.
      if(sec.getSection() != null) {
         writeSectionLens(sec.getSection());
      }

      // Unlike tables and forms, a section does not consult an isEmbedded flag: only the embed
      // flag or a blank source lets the data in.
      if(sec.getTable() != null && (embed || sec.isSourceBlank())) {
         writeTableLens(sec.getTable());
      }

      writer.println("</SectionElement>");
   }

   /**
    * Write a section lens: its header, content (bands or a nested section)
    * and footer.
    */
   private void writeSectionLens(SectionLens lens) throws IOException {
      // Recursive: a section whose content is itself a SectionLens is written as a nested Section
      // inside SectionContent, to any depth.
      writer.println("<Section>");
      writeBands("SectionHeader", lens.getSectionHeader());
      writer.println("<SectionContent>");

      Object content = lens.getSectionContent();

      // Content that is neither a SectionLens nor a band array is skipped, leaving SectionContent
      // empty.
      if(content instanceof SectionLens) {
         writeSectionLens((SectionLens) content);
      }
      else if(content instanceof SectionBand[]) {
         SectionBand[] bands = (SectionBand[]) content;

         for(int i = 0; i < bands.length; i++) {
            writeSectionBand(bands[i]);
         }
      }

      writer.println("</SectionContent>");
      writeBands("SectionFooter", lens.getSectionFooter());
      writer.println("</Section>");
   }

   /**
    * Write the header or footer bands of a section.
    */
   private void writeBands(String tag, SectionBand[] bands)
      throws IOException
   {
      // The wrapper is written even for null or empty bands, so SectionHeader and SectionFooter
      // are always present inside a Section.
      writer.println("<" + tag + ">");

      for(int i = 0; bands != null && i < bands.length; i++) {
         writeSectionBand(bands[i]);
      }

      writer.println("</" + tag + ">");
   }

   /**
    * Write a section band: its settings, shapes, and each element followed
    * by its position, column binding and separator.
    */
   protected void writeSectionBand(SectionBand band) throws IOException {
      // Null bands inside an array are skipped without any tag.
      if(band == null) {
         return;
      }

      // Elements records how many element and FieldProperty pairs follow inside this band.
      writer.print("<SectionBand Height=\"" + band.getHeight() +
                   "\" Visible=\"" + band.isVisible() + "\" ShrinkToFit=\"" +
                   band.isShrinkToFit() + "\" RepeatHeader=\"" +
                   band.isRepeatHeader() + "\" Underlay=\"" +
                   band.isUnderlay() + "\" AtBottom=\"" + band.isAtBottom() +
                   "\" KeepTogether=\"" + band.isKeepTogether() +
                   "\" OrphanControl=\"" + band.isOrphanControl() +
                   "\" SuppressBlank=\"" + band.isSuppressBlank() +
                   "\" Breakable=\"" + band.isBreakable() + "\" PageBefore=\"" +
                   band.isPageBefore() + "\" PageAfter=\"" +
                   band.isPageAfter() + "\" TopBorder=\"" +
                   band.getTopBorder() + "\" LeftBorder=\"" +
                   band.getLeftBorder() + "\" BottomBorder=\"" +
                   band.getBottomBorder() + "\" RightBorder=\"" +
                   band.getRightBorder() + "\" Elements=\"" +
                   band.getElementCount() + "\"");
      writeColor("Background", band.getBackground());
      writeColor("TopColor", band.getTopBorderColor());
      writeColor("LeftColor", band.getLeftBorderColor());
      writeColor("BottomColor", band.getBottomBorderColor());
      writeColor("RightColor", band.getRightBorderColor());
      writer.println(">");

      // Shapes come before the elements and are written only when the band has any.
      writeShapes(writer, band);

      for(int i = 0; i < band.getElementCount(); i++) {
         ReportElement elem = band.getElement(i);
         Rectangle box = band.getBounds(i);
         SectionBand.Separator sep = band.getSeparator(i);

         // Each element is written first and its FieldProperty right after it, so position,
         // binding and separator always pair with the element just before them.
         write(elem);
         writer.print("<FieldProperty X=\"" + box.x + "\" Y=\"" + box.y +
                      "\" Width=\"" + box.width + "\" Height=\"" +
                      box.height + "\"");
         // The binding is looked up by element ID and omitted when the band has none for it.
         writeAttribute("Binding", band.getBinding(elem.getID()));

         // a band element always gets a separator on reading, a line only
         // when written
         if(sep != null && sep.getBorder() != 0) {
            // The separator color goes with the line only, so a separator whose border is 0 writes
            // neither VLine nor VLineColor.
            writer.print(" VLine=\"" + sep.getBorder() + "\"");
            writeColor("VLineColor", sep.getColor());
         }

         writer.println("/>");
      }

      writer.println("</SectionBand>");
   }

   /**
    * Write a form element.
    */
   public void write(FormElement elem) {
      // A form is written as a table: the same common and table attributes, plus the label and
      // field styling of its lens.
      FormElementDef form = (FormElementDef) elem;

      startElement("FormElement", form);
      writeTableAttributes(form);

      TableLens lens = form.getForm();

      // Label and field styling exist only on an AttributeFormLens; a form with any other lens
      // writes none of these attributes.
      if(lens instanceof AttributeFormLens) {
         AttributeFormLens attr =
            (AttributeFormLens) lens;

         writer.print(" FieldPerRow=\"" + attr.getFieldPerRow() +
                      "\" Underline=\"" + attr.getUnderline() + "\"");
         writeFont("LabelFont", attr.getLabelFont());
         writeColor("LabelForeground", attr.getLabelForeground());
         writeColor("LabelBackground", attr.getLabelBackground());
         writeFont("FieldFont", attr.getFieldFont());
         writeColor("FieldForeground", attr.getFieldForeground());
         writeColor("FieldBackground", attr.getFieldBackground());
      }

      writer.println(">");
      writeProperties(form);
      // A form writes its binding as filters instead of through writeBinding, and has no data view
      // or highlight filter here.
      writeFilters(form.getBindingAttr());
      writeTextIDs(form, "Label");

      // a field is a column: its label in the first row, its value in the
      // second
      if(lens != null && lens.getColCount() > 0 &&
         (embed || form.isEmbedded() || form.isSourceBlank()))
      {
         // Each field becomes a line 'label|value\n': columns Name/Ann and Age/30 give
         // 'Name|Ann\nAge|30\n', and with no second row the value is empty, as in 'Name|\n'.
         StringBuffer buf = new StringBuffer();

         for(int c = 0; c < lens.getColCount(); c++) {
            buf.append(lens.getObject(0, c) + "|" +
                       (lens.moreRows(1) ? lens.getObject(1, c) : "") + "\n");
         }

         writer.println("<Form Fields=\"" + lens.getColCount() + "\">" +
                        cdata(buf.toString()) + "</Form>");
      }

      writer.println("</FormElement>");
   }

   /**
    * Write a painter element, or one of the field and image elements that
    * are painters.
    */
   public void write(PainterElement elem) {
      // The first matching test wins, and an element matching none keeps the PainterElement tag.
      String tag = "PainterElement";

      if(elem instanceof ImageElementDef) {
         tag = "ImageElement";
      }
      else if(elem instanceof ButtonElementDef) {
         tag = "ButtonElement";
      }
      else if(elem instanceof RadioButtonElementDef) {
         tag = "RadioButtonElement";
      }
      else if(elem instanceof CheckBoxElementDef) {
         tag = "CheckBoxElement";
      }
      else if(elem instanceof ChoiceElementDef) {
         tag = "ChoiceElement";
      }
      else if(elem instanceof ListElementDef) {
         tag = "ListElement";
      }
      else if(elem instanceof DateComboElementDef) {
         tag = "DateComboElement";
      }
      else if(elem instanceof TextFieldElementDef) {
         tag = "TextFieldElement";
      }
      else if(elem instanceof TextAreaElementDef) {
         tag = "TextAreaElement";
      }
      else if(elem instanceof ImageButtonElementDef) {
         tag = "ImageButtonElement";
      }

      // The cast requires every painter element given here to be a PainterElementDef.
      PainterElementDef painter = (PainterElementDef) elem;

      startElement(tag, painter);
      writePainterAttributes(painter);

      // Field and image attributes are exclusive; of other painters only bullet and HTML painters
      // are named, and any other painter gets no Painter attribute.
      if(painter instanceof FieldElementDef) {
         writeFieldAttributes((FieldElementDef) painter);
      }
      else if(painter instanceof ImageElementDef) {
         ImageElementDef img = (ImageElementDef) painter;

         writer.print(" PathType=\"" + img.getPathType() +
                      "\" Embedded=\"" + img.isEmbedded() + "\"");
         writeAttribute("Path", img.getPath());
      }
      else if(painter.getPainter() instanceof BulletPainter) {
         writer.print(" Painter=\"bullet\"");
      }
      else if(painter.getPainter() instanceof HTMLSource) {
         writer.print(" Painter=\"html\"");
      }

      writer.println(">");
      writeProperties(painter);
      writeHyperlinks(painter);

      // Image pixels are written only when the image is marked embedded and loaded; otherwise Path
      // and PathType are all that locate it.
      if(painter instanceof ImageElementDef) {
         ImageElementDef img = (ImageElementDef) painter;

         if(img.isEmbedded() && img.getImage() != null) {
            writeImage(img.getImage());
         }
      }
      else if(painter instanceof FieldElementDef) {
         writeFieldContents((FieldElementDef) painter);
      }
      else if(painter.getPainter() instanceof HTMLSource) {
         // An HTML painter keeps its source text in html_text, written as CDATA.
         writer.println("<html_text>" +
            cdata(((HTMLSource) painter.getPainter()).getHTML()) +
            "</html_text>");
      }

      writer.println("</" + tag + ">");
   }

   /**
    * Write the attributes of a form field.
    */
   private void writeFieldAttributes(FieldElementDef field) {
      // Name and Form are written for every field kind before the attributes specific to that
      // kind.
      writeAttribute("Name", field.getName());
      writeAttribute("Form", field.getForm());
      writer.print(" SubmitOnChange=\"" + field.isSubmitOnChange() +
                   "\" Enabled=\"" + field.isEnabled() + "\"");

      if(field instanceof ButtonElementDef) {
         writeAttribute("Text", ((ButtonElementDef) field).getText());
      }
      else if(field instanceof CheckBoxElementDef) {
         CheckBoxElementDef box = (CheckBoxElementDef) field;

         writeAttribute("Text", box.getText());
         writer.print(" Selected=\"" + box.isSelected() + "\"");

         // Group is written only for a field that is both a check box and a radio button, after
         // its Text and Selected.
         if(field instanceof RadioButtonElementDef) {
            writeAttribute("Group", ((RadioButtonElementDef) field).getGroup());
         }
      }
      else if(field instanceof ChoiceElementDef) {
         Object item = ((ChoiceElementDef) field).getSelectedItem();

         // The selected item is recorded by its toString; a null item writes no attribute.
         writeAttribute("SelectedItem", item == null ? null : item.toString());
      }
      else if(field instanceof DateComboElementDef) {
         java.util.Date date = ((DateComboElementDef) field).getDate();

         if(date != null) {
            // DateComboPainter.format gives the date's text form; without a date no attribute is
            // written.
            writeAttribute("Date", DateComboPainter.format(date));
         }
      }
      else if(field instanceof TextFieldElementDef) {
         TextFieldElementDef text = (TextFieldElementDef) field;

         writeAttribute("Text", text.getText());
         writer.print(" Cols=\"" + text.getCols() + "\"");
      }
      else if(field instanceof TextAreaElementDef) {
         TextAreaElementDef text = (TextAreaElementDef) field;

         writer.print(" Cols=\"" + text.getCols() + "\" Rows=\"" +
                      text.getRows() + "\"");
      }
      else if(field instanceof ImageButtonElementDef) {
         writeAttribute("Resource",
                        ((ImageButtonElementDef) field).getResource());
      }
   }

   /**
    * Write the contents of a form field: the choices, values and selected
    * items of lists, the text of a text area, the submit script.
    */
   private void writeFieldContents(FieldElementDef field) {
      // Choices and values are each written in array order, so the i-th Choice and the i-th Value
      // keep the same position; for a list the selected items go first.
      if(field instanceof ChoiceElementDef) {
         ChoiceElementDef choice = (ChoiceElementDef) field;

         writeValues("Choice", choice.getChoices());
         writeValues("Value", choice.getValues());
      }
      else if(field instanceof ListElementDef) {
         ListElementDef list = (ListElementDef) field;

         writeValues("SelectedItem", list.getSelectedItems());
         writeValues("Choice", list.getChoices());
         writeValues("Value", list.getValues());
      }
      else if(field instanceof TextAreaElementDef) {
         writer.println(cdata(((TextAreaElementDef) field).getText()));
      }

      // The submit script is written for any field kind and comes after the kind-specific
      // contents.
      if(field.getOnSubmit() != null) {
         writer.println("<onSubmit>" + cdata(field.getOnSubmit()) +
                        "</onSubmit>");
      }
   }

   /**
    * Write a list of values, each as an element.
    */
   private void writeValues(String tag, Object[] vals) {
      // A null array writes nothing; a null entry becomes an empty element instead of being
      // dropped, which keeps positions aligned.
      for(int i = 0; vals != null && i < vals.length; i++) {
         writer.println("<" + tag + ">" +
            cdata(vals[i] == null ? "" : vals[i].toString()) + "</" + tag +
            ">");
      }
   }

   /**
    * Write a chart element: its descriptor, data and background.
    */
   public void write(ChartElement elem) {
      // The cast requires a ChartElementDef, which supplies the descriptor, data, text IDs and
      // background written below.
      ChartElementDef chart = (ChartElementDef) elem;

      startElement("ChartElement", chart);
      writePainterAttributes(chart);
      writer.print(" Embedded=\"" + chart.isEmbedded() +
                   "\" AdhocEnabled=\"" + chart.isAdhocEnabled() + "\"");

      // Three text IDs, one per axis title, are taken by index 0 to 2 and written under the
      // matching TEXT_IDS names; a null ID writes no attribute.
      for(int i = 0; i < 3; i++) {
         writeAttribute(TEXT_IDS[i], chart.getTextID(i));
      }

      writer.println(">");
      writeProperties(chart);
      writeHyperlinks(chart);
      writeBinding(chart.getBindingAttr());
      writeDataViewAttr(chart.getDataViewAttr());

      ChartDescriptor desc = chart.getChartDescriptor();

      if(desc != null) {
         writeChartDescriptor(desc);
      }

      // writeChart runs even without a descriptor; it then gets null and skips the per-dataset
      // styles, legend labels and bar images.
      writeChart(chart, desc);

      ImageLocation bg = chart.getBackgroundImageLocation();

      // A background location without a path writes nothing.
      if(bg != null && bg.getPath() != null) {
         writer.print("<Background PathType=\"" + bg.getPathType() +
                      "\" Embedded=\"" + bg.isEmbedded() + "\"");
         writeAttribute("Path", bg.getPath());
         writer.println("/>");
      }

      writer.println("</ChartElement>");
   }

   /**
    * Write the settings of a chart kept in its descriptor.
    */
   private void writeChartDescriptor(ChartDescriptor desc) {
      // pd and cd are used without null checks, so any descriptor reaching here must supply both.
      CoordDescriptor cd = desc.getCoordDescriptor();
      PlotDescriptor pd = desc.getPlotDescriptor();

      writer.print("<ChartDescriptor");
      // Each format writes two attributes, its pattern under the name and its type under the name
      // plus Type; a null format writes neither.
      writeFormat("ValueFormat", pd.getValueFormat());
      writeFormat("YAxisFormat", cd.getYAxisFormat());
      writeFormat("SecondaryYAxisFormat", cd.getSecondaryYAxisFormat());
      writeFormat("XAxisFormat", cd.getXAxisFormat());
      writer.print(" PointSize=\"" + pd.getPointSize() +
         "\" XLabelRotation=\"" + cd.getXLabelRotation() +
         "\" SecondaryYLabelRotation=\"" + cd.getSecondaryYLabelRotation() +
         "\" YLabelRotation=\"" + cd.getYLabelRotation() +
         "\" XAxisLeftGap=\"" + cd.getXAxisLeftGap() +
         "\" XAxisRightGap=\"" + cd.getXAxisRightGap() +
         "\" BarBorder=\"" + pd.isBarBorder() +
         "\" MaxBarWidth=\"" + pd.getMaxBarWidth() +
         "\" PieBorderLineStyle=\"" + pd.getPieBorderLineStyle() +
         "\" ShowPieLabels=\"" + pd.isShowPieLabels() +
         "\" PlotAreaBorder=\"" + pd.isPlotAreaBorder() +
         "\" ShowPercentage=\"" + pd.isShowPercentage() +
         "\" FirstDatasetOfSecondaryAxis=\"" +
         cd.getFirstDatasetOfSecondaryAxis() +
         "\" VerticalGridStyle=\"" + pd.getVerticalGridStyle() +
         "\" LogarithmicXScale=\"" + cd.isLogarithmicXScale() +
         "\" LogarithmicYScale=\"" + cd.isLogarithmicYScale() +
         "\" SecondaryLogarithmicYScale=\"" +
         cd.isSecondaryLogarithmicYScale() +
         "\" XAxisTicked=\"" + cd.isXAxisTick() +
         "\" HideXLabels=\"" + cd.isHideXLabels() +
         "\" HideOverlappedXLabels=\"" + cd.isHideOverlappedXLabels() +
         "\" YAxisTicked=\"" + cd.isYAxisTick() +
         "\" Y2AxisTicked=\"" + cd.isSecondaryYAxisTick() +
         "\" XAxisLabelBottom=\"" + cd.isXAxisLabelBottom() +
         "\" LeaderLineUsed=\"" + pd.isLeaderLine() +
         "\" LegendBorder=\"" + desc.getLegendBorder() +
         "\" BackgroundPlotOnly=\"" + pd.isBackgroundPlotOnly() +
         "\" ValueLabelOffset=\"" + pd.getValueLabelOffset() +
         "\" YTitleRotation=\"" + desc.getYTitleRotation() +
         "\" SecondaryYTitleRotation=\"" + desc.getSecondaryYTitleRotation() +
         "\" GroupBarGap=\"" + pd.getGroupBarGap() + "\"");
      writeColor("PieBorderColor", pd.getPieBorderColor());
      // Null axis limits are omitted; the others are written in double form by writeNumber, so an
      // Integer 10 becomes "10.0".
      writeNumber("SecondaryMaximum", cd.getSecondaryMaximum());
      writeNumber("SecondaryMinimum", cd.getSecondaryMinimum());
      writeNumber("SecondaryIncrement", cd.getSecondaryIncrement());
      writeNumber("SecondaryMinorIncrement", cd.getSecondaryMinorIncrement());
      writeNumber("XMaximum", cd.getXMaximum());
      writeNumber("XMinimum", cd.getXMinimum());
      writeNumber("XIncrement", cd.getXIncrement());
      writeNumber("XMinorIncrement", cd.getXMinorIncrement());
      writeNumber("XAxisAt", cd.getXAxisAt());
      writeNumber("XAxisLabelAt", cd.getXAxisLabelAt());
      writeNumber("YAxisLabelAt", cd.getYAxisLabelAt());
      writeAttribute("SecondaryYTitle", desc.getSecondaryYTitle());

      // the per dataset settings
      StringBuffer points = new StringBuffer();
      StringBuffer lines = new StringBuffer();
      StringBuffer trends = new StringBuffer();

      // Each per-dataset list has desc.getSize() entries joined by commas, so three datasets with
      // point styles 1, 2 and 3 give PointStyle="1,2,3"; a size of 0 writes the three attributes
      // empty.
      for(int i = 0; i < desc.getSize(); i++) {
         points.append((i > 0 ? "," : "") + pd.getPointStyle(i));
         lines.append((i > 0 ? "," : "") + pd.getLineWidth(i));
         trends.append((i > 0 ? "," : "") + pd.getTrendline(i));
      }

      writer.print(" PointStyle=\"" + points + "\" LineWidth=\"" + lines +
                   "\" Trendlines=\"" + trends + "\"");
      writer.println(">");

      // The descriptor's own background image is embedded as image data, separate from the
      // Background location written by write(ChartElement).
      if(desc.getBackgroundImage() != null) {
         writer.println("<BackgroundImage>");
         writeImage(desc.getBackgroundImage());
         writer.println("</BackgroundImage>");
      }

      for(int i = 0; i < pd.getTargetCount(); i++) {
         ChartTarget target = pd.getTargetAt(i);
         Color color = target.getColor();

         // A target without a color writes color="0"; its label is the CDATA content, empty when
         // null.
         writer.println("<ChartTarget value=\"" + target.getValue() +
                        "\" style=\"" + target.getStyle() + "\" color=\"" +
                        (color == null ? 0 : color.getRGB()) + "\">" +
                        cdata(target.getLabel()) + "</ChartTarget>");
      }

      writer.println("</ChartDescriptor>");
   }

   /**
    * Write the chart: its style, colors, scale and titles, and its data
    * when the chart has no data source or the data is embedded.
    */
   private void writeChart(ChartElementDef chart, ChartDescriptor desc) {
      // The lens is fetched only when data is to be written; with a null lens both counts are 0,
      // so Datasets and Size are "0" and no data lines follow.
      ChartLens lens = (embed || chart.isEmbedded() || chart.isSourceBlank()) ?
         chart.getChart() : null;
      int dcount = (lens == null) ? 0 : lens.getDatasetCount();
      int dsize = (lens == null) ? 0 : lens.getDatasetSize();

      writer.print("<Chart Datasets=\"" + dcount + "\" Size=\"" + dsize +
                   "\" Style=\"" + chart.getStyle() + "\" Gap=\"" +
                   chart.getGap() + "\" GridStyle=\"" + chart.getGridStyle() +
                   "\" BorderStyle=\"" + chart.getBorderStyle() +
                   "\" ShowValue=\"" + chart.isShowValue() +
                   "\" Precision=\"" + chart.getPrecision() +
                   "\" LegendPosition=\"" + chart.getLegendPosition() + "\"");
      writeNumber("Maximum", chart.getMaximum());
      writeNumber("Minimum", chart.getMinimum());
      writeNumber("Increment", chart.getIncrement());
      writeNumber("MinorIncrement", chart.getMinorIncrement());
      writeAttribute("XTitle", chart.getXTitle());
      writeAttribute("YTitle", chart.getYTitle());
      writeFont("TitleFont", chart.getTitleFont());
      writeColor("BorderColor", chart.getBorderColor());

      if(desc != null) {
         PlotDescriptor pd = desc.getPlotDescriptor();
         StringBuffer styles = new StringBuffer();
         StringBuffer colors = new StringBuffer();

         // Colors go through getPaintName so solid colors and black-and-white patterns share one
         // comma list with the styles.
         for(int i = 0; i < desc.getSize(); i++) {
            styles.append((i > 0 ? "," : "") + desc.getChartStyle(i));
            colors.append((i > 0 ? "," : "") + getPaintName(pd.getColor(i)));
         }

         writer.print(" Styles=\"" + styles + "\" Colors=\"" + colors +
                      "\" ValueRotation=\"" + pd.getValueRotation() + "\"");
      }

      writer.println(">");

      // Legend labels and bar images are written per index, skipping nulls, so Index records which
      // dataset each belongs to.
      if(desc != null) {
         for(int i = 0; i < desc.getSize(); i++) {
            String label = desc.getLegendLabel(i);

            if(label != null) {
               writer.println("<LegendLabel Index=\"" + i + "\">" +
                              cdata(label) + "</LegendLabel>");
            }
         }

         for(int i = 0; i < desc.getSize(); i++) {
            Image img = desc.getPlotDescriptor().getBarImage(i);

            if(img != null) {
               writer.println("<BarImage Index=\"" + i + "\">");
               writeImage(img);
               writer.println("</BarImage>");
            }
         }
      }

      // the dataset labels, the point labels and a line for each dataset
      if(lens != null && dcount > 0) {
         // Data layout: dataset labels on the first line, point labels on the second, then one
         // line per dataset. Datasets A,B over points x,y give 'A|B\nx|y\n1|2\n3|4', and a null
         // value leaves an empty slot, as in '1|'.
         StringBuffer buf = new StringBuffer();

         for(int i = 0; i < dcount; i++) {
            buf.append((i > 0 ? "|" : "") + lens.getDatasetLabel(i));
         }

         buf.append("\n");

         for(int i = 0; i < dsize; i++) {
            buf.append((i > 0 ? "|" : "") + lens.getLabel(i));
         }

         for(int d = 0; d < dcount; d++) {
            buf.append("\n");

            for(int i = 0; i < dsize; i++) {
               Number val = lens.getData(d, i);

               buf.append((i > 0 ? "|" : "") + (val == null ? "" : val + ""));
            }
         }

         writer.println(cdata(buf.toString()));
      }

      writer.println("</Chart>");
   }

   /**
    * Get the name of a chart color as ChartElementHelper reads it: an RGB
    * integer, PatternN for the Nth black and white pattern, or null.
    */
   private static String getPaintName(Object paint) {
      // A Color is written as its full getRGB value, alpha bits included, unlike writeColor, which
      // masks to 24 bits.
      if(paint instanceof Color) {
         return Integer.toString(((Color) paint).getRGB());
      }

      // Paints are matched by identity against Common.getPaint(0) to getPaint(11); the paint
      // returned for 3 is written as Pattern3.
      for(int i = 0; paint != null && i < 12; i++) {
         if(paint == Common.getPaint(i)) {
            return "Pattern" + i;
         }
      }

      // The text "null" keeps a slot in the comma list for a paint that is neither a Color nor one
      // of the patterns.
      return "null";
   }

   /**
    * Write a painter element's painter attributes: layout, wrapping,
    * rotation, anchor, size and margin.
    */
   private void writePainterAttributes(PainterElement elem) {
      // Called with painters, text boxes and charts, so all three element kinds share these layout
      // attributes.
      writer.print(" Layout=\"" + elem.getLayout() + "\" Wrapping=\"" +
                   elem.getWrapping() + "\" Rotation=\"" + elem.getRotation() +
                   "\"");

      Position anchor = elem.getAnchor();

      if(anchor != null) {
         // Anchor is written as "x,y" and Size as width, "x", height; either is omitted when null.
         writer.print(" Anchor=\"" + anchor.x + "," + anchor.y + "\"");
      }

      Size size = elem.getSize();

      if(size != null) {
         writer.print(" Size=\"" + size.width + "x" + size.height + "\"");
      }

      writeInsets("Margin", elem.getMargin());
   }

   /**
    * Write the hyperlink of a painter element and the links of its areas.
    */
   private void writeHyperlinks(PainterElementDef elem) {
      writeHyperlink(elem.getHyperlink());

      Enumeration areas = elem.getHyperlinkAreas();

      // A null enumeration means no areas, and an area whose link lookup gives null is skipped
      // entirely.
      while(areas != null && areas.hasMoreElements()) {
         Shape shape = (Shape) areas.nextElement();
         Hyperlink link = elem.getHyperlink(shape);

         if(link == null) {
            continue;
         }

         writer.println("<HyperlinkArea>");

         // A polygon keeps every vertex; any other shape is reduced to its bounding rectangle,
         // tagged Ellipse for an Ellipse2D and Rectangle otherwise.
         if(shape instanceof Polygon) {
            Polygon poly = (Polygon) shape;

            writer.println("<Polygon>");

            for(int i = 0; i < poly.npoints; i++) {
               writer.println("<Point x=\"" + poly.xpoints[i] + "\" y=\"" +
                              poly.ypoints[i] + "\"/>");
            }

            writer.println("</Polygon>");
         }
         else {
            String tag = (shape instanceof Ellipse2D) ? "Ellipse" : "Rectangle";
            Rectangle box = shape.getBounds();

            writer.println("<" + tag + " x=\"" + box.x + "\" y=\"" + box.y +
                           "\" width=\"" + box.width + "\" height=\"" +
                           box.height + "\"/>");
         }

         // The area's link follows its shape inside HyperlinkArea, written the same way as an
         // element's own hyperlink.
         writeHyperlink(link);
         writer.println("</HyperlinkArea>");
      }
   }

   /**
    * Write a newline element.
    */
   public void write(NewlineElement elem) {
      startElement("NewlineElement", elem);
      // Count is the only newline-specific attribute, and this println also closes the start tag.
      writer.println(" Count=\"" + elem.getCount() + "\">");
      writeProperties(elem);
      writer.println("</NewlineElement>");
   }

   /**
    * Write an area break element.
    */
   public void write(AreaBreakElement elem) {
      writeSimple("AreaBreakElement", elem);
   }

   /**
    * Write a page break element.
    */
   public void write(PageBreakElement elem) {
      writeSimple("PageBreakElement", elem);
   }

   /**
    * Write an element that has only the common attributes.
    */
   private void writeSimple(String tag, ReportElement elem) {
      // Also used for composite elements, whose contents are not written here.
      startElement(tag, elem);
      writer.println(">");
      writeProperties(elem);
      writer.println("</" + tag + ">");
   }

   /**
    * Write a conditional page break element.
    */
   public void write(CondPageBreakElement elem) {
      startElement("CondPageBreakElement", elem);
      // CondHeight is the only attribute specific to a conditional page break.
      writer.println(" CondHeight=\"" + elem.getCondHeight() + "\">");
      writeProperties(elem);
      writer.println("</CondPageBreakElement>");
   }

   /**
    * Write a space element.
    */
   public void write(SpaceElement elem) {
      startElement("SpaceElement", elem);
      writer.println(" Space=\"" + elem.getSpace() + "\">");
      writeProperties(elem);
      writer.println("</SpaceElement>");
   }

   /**
    * Write a separator element.
    */
   public void write(SeparatorElement elem) {
      startElement("SeparatorElement", elem);
      // Style and SeparatorAdvance close the start tag together.
      writer.println(" Style=\"" + elem.getStyle() +
                     "\" SeparatorAdvance=\"" + elem.getSeparatorAdvance() +
                     "\">");
      writeProperties(elem);
      writer.println("</SeparatorElement>");
   }

   /**
    * Write a table of contents element.
    */
   public void write(TOCElement elem) throws IOException {
      startElement("TOCElement", elem);

      // The table of contents is recorded by its Java class name only; an element without one
      // writes no Style.
      if(elem.getTOC() != null) {
         writeAttribute("Style", elem.getTOC().getClass().getName());
      }

      writer.println(">");
      writeProperties(elem);
      writer.println("</TOCElement>");
   }

   /**
    * Write a page layout element: the areas of the page, the elements
    * placed in them and the shapes drawn on it.
    */
   public void write(PageLayoutElement elem) throws IOException {
      startElement("PageLayoutElement", elem);
      writer.println(">");
      writeProperties(elem);

      PageLayout layout = elem.getPageLayout();

      if(layout != null) {
         writer.print("<PageLayout");

         // Orientation is omitted when null.
         if(layout.getOrientation() != null) {
            writer.print(" Orientation=\"" + layout.getOrientation() + "\"");
         }

         writer.println(">");

         PageLayout.Shape[] shapes = layout.getShapes();

         // Shapes come before the areas; an empty shape array writes no Shapes element, although
         // the static writeShapes would write an empty one.
         if(shapes != null && shapes.length > 0) {
            writeShapes(shapes);
         }

         PageArea[] areas = layout.getPageAreas();

         for(int i = 0; areas != null && i < areas.length; i++) {
            writeArea(areas[i]);
         }

         writer.println("</PageLayout>");
      }

      writer.println("</PageLayoutElement>");
   }

   /**
    * Write an area of a page layout with the elements placed in it.
    */
   private void writeArea(PageArea area) throws IOException {
      // A null container writes Elements="0" and no children follow.
      FixedContainer elems = area.getElements();

      writer.print("<Area X=\"" + area.x + "\" Y=\"" + area.y +
                   "\" Width=\"" + area.width + "\" Height=\"" + area.height +
                   "\" Relative=\"" + area.isRelative() + "\" Border=\"" +
                   area.getBorder() + "\" Flow=\"" + area.isFlow() +
                   "\" Repeat=\"" + area.isRepeat() + "\" Elements=\"" +
                   (elems == null ? 0 : elems.getElementCount()) + "\"");
      writeColor("BorderColor", area.getBorderColor());
      writeInsets("Insets", area.getInsets());
      writer.println(">");

      // As in section bands, each element is written first and its Bounds right after it.
      for(int i = 0; elems != null && i < elems.getElementCount(); i++) {
         Rectangle box = elems.getBounds(i);

         write(elems.getElement(i));
         writer.println("<Bounds X=\"" + box.x + "\" Y=\"" + box.y +
                        "\" Width=\"" + box.width + "\" Height=\"" +
                        box.height + "\"/>");
      }

      writer.println("</Area>");
   }

   /**
    * Write a composite element. Its contents come from its composite lens
    * at runtime, so only the element is written.
    */
   public void write(CompositeElement elem) throws IOException {
      writeSimple("CompositeElement", elem);
   }

   /**
    * Write a bean element: the bean it shows and the values of the bean
    * properties.
    */
   public void write(BeanElement elem) throws IOException {
      BeanElementDef bean = (BeanElementDef) elem;

      startElement("BeanElement", bean);
      writeAttribute("Name", bean.getBeanName());
      writeAttribute("BeanName", bean.getBeanName());
      writer.println(">");
      writeProperties(bean);

      // A null enumeration means the bean has no property values to write.
      for(Enumeration names = bean.getBeanProperties();
          names != null && names.hasMoreElements();)
      {
         String name = (String) names.nextElement();
         writeBeanProperty(name, bean.getBeanProperty(name));
      }

      writer.println("</BeanElement>");
   }

   /**
    * Write the value of a bean property with its type.
    */
   private void writeBeanProperty(String name, Object val) {
      // Null values are dropped, so a property without a value does not appear at all.
      if(val == null) {
         return;
      }

      String type = "String";
      String str = null;

      // The first matching type wins; a value of any type not listed falls through to toString
      // with type String.
      if(val instanceof Color) {
         type = "Color";
         str = Integer.toString(((Color) val).getRGB());
      }
      else if(val instanceof Dimension) {
         type = "Dimension";
         str = ((Dimension) val).width + "x" + ((Dimension) val).height;
      }
      else if(val instanceof Font) {
         type = "Font";
         str = StyleFont.toString((Font) val);
      }
      else if(val instanceof Insets) {
         Insets in = (Insets) val;

         type = "Insets";
         str = in.top + "," + in.left + "," + in.bottom + "," + in.right;
      }
      else if(val instanceof Position) {
         type = "Position";
         str = ((Position) val).x + "," + ((Position) val).y;
      }
      else if(val instanceof Size) {
         type = "Size";
         str = ((Size) val).width + "x" + ((Size) val).height;
      }
      else if(val instanceof Hyperlink) {
         type = "Hyperlink";
         str = ((Hyperlink) val).getLink();
      }
      else if(val instanceof MetaImage) {
         // Images and formats use their own attribute layout and return early, skipping the common
         // BeanProperty line at the end.
         ImageLocation loc = ((MetaImage) val).getImageLocation();

         writer.println("<BeanProperty Name=\"" + Tool.escape(name) +
            "\" Type=\"Image\" PathType=\"" + loc.getPathType() + "\">" +
            cdata(loc.getPath()) + "</BeanProperty>");
         return;
      }
      else if(val instanceof Format) {
         writer.println("<BeanProperty Name=\"" + Tool.escape(name) +
            "\" Type=\"Format\" FormatType=\"" +
            Tool.escape(Common.getFormatType((Format) val)) + "\" Format=\"" +
            Tool.escape(Common.getFormatPattern((Format) val)) + "\"/>");
         return;
      }
      else if(val instanceof Boolean || val instanceof Double ||
              val instanceof Float || val instanceof Integer ||
              val instanceof Long)
      {
         // Boxed numbers and booleans take their type name from Tool.getDataType and their value
         // from toString.
         type = Tool.getDataType(val);
         str = val.toString();
      }
      else if(val instanceof double[]) {
         // Arrays are joined with commas, so {1.0, 2.5} gives "1.0,2.5" and an empty array gives
         // an empty value.
         double[] arr = (double[]) val;
         StringBuffer buf = new StringBuffer();

         for(int i = 0; i < arr.length; i++) {
            buf.append((i > 0 ? "," : "") + arr[i]);
         }

         type = "double[]";
         str = buf.toString();
      }
      else if(val instanceof String[]) {
         String[] arr = (String[]) val;
         StringBuffer buf = new StringBuffer();

         for(int i = 0; i < arr.length; i++) {
            buf.append((i > 0 ? "," : "") + arr[i]);
         }

         type = "String[]";
         str = buf.toString();
      }
      else if(val instanceof TOC) {
         type = "TOC";
         // A TOC value is recorded by its class name, like the TOC of a TOCElement.
         str = val.getClass().getName();
      }
      else {
         str = val.toString();
      }

      writer.println("<BeanProperty Name=\"" + Tool.escape(name) +
                     "\" Type=\"" + type + "\" Value=\"" + Tool.escape(str) +
                     "\"/>");
   }

   /**
    * Write a cube element, with both its table and chart.
    */
   public void write(CubeElement elem) throws IOException {
      CubeElementDef cube = (CubeElementDef) elem;

      startElement("CubeElement", cube);
      writer.println(" DisplayType=\"" + cube.getDisplayType() + "\">");
      writeProperties(cube);

      // The cube's table and chart are written as complete nested elements through the public
      // write methods, each only when present.
      if(cube.getTableElement() != null) {
         write(cube.getTableElement());
      }

      if(cube.getChartElement() != null) {
         write(cube.getChartElement());
      }

      writer.println("</CubeElement>");
   }

   /**
    * Write a subreport element: the template it shows, not its contents.
    */
   protected void write(SubreportElement elem) {
      SubreportElementDef sub = (SubreportElementDef) elem;

      // No startElement here: a subreport writes only ID and FromBean, not the common font, color
      // or layout attributes.
      writer.print("<SubreportElement ID=\"" + Tool.escape(sub.getID()) +
                   "\" FromBean=\"" + sub.isFromBean() + "\"");
      writeAttribute("Resource", sub.getResource());
      writer.println(">");
      writeProperties(sub);

      // Each link pairs a subreport parameter with a field; the enumeration is used without a null
      // check.
      for(Enumeration names = sub.getParameterLinks();
          names.hasMoreElements();)
      {
         String name = (String) names.nextElement();

         writer.println("<Link Name=\"" + Tool.escape(name) + "\" Field=\"" +
                        Tool.escape(sub.getParameterLink(name)) + "\"/>");
      }

      writer.println("</SubreportElement>");
   }

   /**
    * Write an edit region with the elements in it.
    */
   private void writeEditRegion(EditRegionElement elem) throws IOException {
      EditRegionElementDef region =
         (EditRegionElementDef) elem;

      writer.println("<EditRegionElement ID=\"" + Tool.escape(region.getID()) +
                     "\" Visible=\"" + region.isVisible() + "\">");
      writeProperties(region);

      // Children go back through write(ReportElement), so an edit region nested inside another is
      // handled recursively.
      for(int i = 0; i < region.getElementCount(); i++) {
         write(region.getElement(i));
      }

      writer.println("</EditRegionElement>");
   }

   /**
    * Start a grid, the cells of a tabular report.
    */
   protected void startGrid(int rows, int cols) {
      writer.println("<Grid Rows=\"" + rows + "\" Cols=\"" + cols + "\">");
   }

   /**
    * End the grid.
    */
   protected void endGrid() {
      writer.println("</Grid>");
   }

   /**
    * Start a row of the grid.
    */
   protected void startRow(int minh, Integer orientation) {
      writer.print("<Row MinHeight=\"" + minh + "\"");

      if(orientation != null) {
         writer.print(" Orientation=\"" + orientation + "\"");
      }

      writer.println(">");
   }

   /**
    * End a row of the grid.
    */
   protected void endRow() {
      writer.println("</Row>");
   }

   /**
    * Start a cell of the grid.
    */
   protected void startCell(TabularSheet sheet, int row, int col, Object bg,
                            Insets borders, Color bclr, Rectangle spans,
                            String width, boolean duplicated) {
      // Repeat carries duplicated; the background is written only when it is a Color, and other
      // background kinds are not written.
      writer.print("<Cell Repeat=\"" + duplicated + "\"");
      writeAttribute("Width", width);

      if(bg instanceof Color) {
         writeColor("Background", (Color) bg);
      }

      writeInsets("Borders", borders);
      writeColor("BorderColor", bclr);

      if(spans != null) {
         // Span is written as width, "x", height, so a Rectangle of width 2 and height 3 gives
         // Span="2x3".
         writer.print(" Span=\"" + spans.width + "x" + spans.height + "\"");
      }

      writer.println(">");
   }

   /**
    * End a cell of the grid.
    */
   protected void endCell() {
      writer.println("</Cell>");
   }

   /**
    * Write the shapes of a page layout, a band or a tabular report.
    */
   protected void writeShapes(PageLayout.Shape[] shapes) {
      // Delegates to the static writer with this formatter's writer.
      writeShapes(writer, shapes);
   }

   /**
    * Write the shapes of a band, if it has any.
    */
   public static void writeShapes(PrintWriter writer, SectionBand band) {
      // A band without shapes gets no Shapes element at all.
      if(band.getShapeCount() > 0) {
         // The shapes are copied into an array so bands and page layouts share the same static
         // writer.
         PageLayout.Shape[] shapes = new PageLayout.Shape[band.getShapeCount()];

         for(int i = 0; i < shapes.length; i++) {
            shapes[i] = band.getShape(i);
         }

         writeShapes(writer, shapes);
      }
   }

   /**
    * Write shapes as a Shapes element, as ShapeHelper reads them.
    */
   public static void writeShapes(PrintWriter writer,
                                  PageLayout.Shape[] shapes) {
      writer.println("<Shapes>");

      for(int i = 0; i < shapes.length; i++) {
         PageLayout.Shape shape = shapes[i];

         // Lines and boxes are written; any other shape kind is skipped by the continue before its
         // color and style are printed.
         if(shape instanceof PageLayout.Line) {
            PageLayout.Line line = (PageLayout.Line) shape;

            writer.print("<Shape type=\"line\" x1=\"" + line.getX1() +
                         "\" y1=\"" + line.getY1() + "\" x2=\"" +
                         line.getX2() + "\" y2=\"" + line.getY2() + "\"");
         }
         else if(shape instanceof PageLayout.Box) {
            PageLayout.Box rect = (PageLayout.Box) shape;
            // An Oval is tested on a Box, so ovals are written as boxes with type oval.
            String type = (shape instanceof PageLayout.Oval) ? "oval" :
               "rectangle";

            writer.print("<Shape type=\"" + type + "\" x=\"" + rect.getX() +
                         "\" y=\"" + rect.getY() + "\" width=\"" +
                         rect.getWidth() + "\" height=\"" + rect.getHeight() +
                         "\"");

            if(rect.getFillColor() != null) {
               // The fill is masked to 24 bits, so opaque red, 0xFFFF0000, is written as 16711680.
               writer.print(" fill=\"" +
                            (rect.getFillColor().getRGB() & 0xFFFFFF) + "\"");
            }
         }
         else {
            continue;
         }

         if(shape.getColor() != null) {
            writer.print(" color=\"" + (shape.getColor().getRGB() & 0xFFFFFF) +
                         "\"");
         }

         // style closes the tag for both lines and boxes.
         writer.println(" style=\"" + shape.getStyle() + "\"/>");
      }

      writer.println("</Shapes>");
   }

   /**
    * Write the definition of a bean property: the element property it
    * sets.
    */
   protected void writeBeanPropertyDefinition(String name,
                                              BeanPropertyDefinition def) {
      writer.print("<BeanPropertyDefinition Name=\"" + Tool.escape(name) +
                   "\"");
      writeAttribute("ElementID", def.getElementID());
      writeAttribute("ElementProperty", def.getElementProperty());

      if(def.getType() != null) {
         // The property type is recorded by its class name, and omitted when null.
         writeAttribute("Type", def.getType().getName());
      }

      writer.println("/>");
   }

   /**
    * End the template. The stream is flushed, not closed.
    */
   public void end() throws IOException {
      // Flushing pushes buffered text through the OutputStreamWriter to the stream, which stays
      // open for the caller.
      writer.println("</Report>");
      writer.flush();
   }

   /**
    * Start the element tag with the attributes common to all elements. The
    * tag is left open for the attributes of the element kind.
    */
   private void startElement(String tag, ReportElement elem) {
      // The cast requires every element passed here to extend BaseElement.
      BaseElement base = (BaseElement) elem;

      writer.print("<" + tag);
      writeAttribute("ID", base.getID());
      // The common attributes come in a fixed order, followed by font, colors, target and CSS
      // class, each of those omitted when null.
      writer.print(" Alignment=\"" + base.getAlignment() + "\" Indent=\"" +
                   base.getIndent() + "\" Hindent=\"" + base.getHindent() +
                   "\" Spacing=\"" + base.getSpacing() + "\" Block=\"" +
                   base.isBlock() + "\" Continuation=\"" +
                   base.isContinuation() + "\" Visible=\"" + base.isVisible() +
                   "\" KeepWithNext=\"" + base.isKeepWithNext() + "\"");
      writeFont("Font", base.getFont());
      writeColor("Foreground", base.getForeground());
      writeColor("Background", base.getBackground());
      writeAttribute("Target", base.getTarget());
      writeAttribute("cssClass", base.getCSSClass());
   }

   /**
    * Write the properties and scripts of an element.
    */
   private void writeProperties(ReportElement elem) {
      BaseElement base = (BaseElement) elem;

      // A null enumeration or a null value writes nothing; the script and onClick follow the
      // properties.
      for(Enumeration names = base.getPropertyNames();
          names != null && names.hasMoreElements();)
      {
         String name = (String) names.nextElement();
         String val = base.getProperty(name);

         if(val != null) {
            writer.println("<property><name>" + cdata(name) +
                           "</name><value>" + cdata(val) +
                           "</value></property>");
         }
      }

      if(base.getScript() != null) {
         writer.println("<script>" + cdata(base.getScript()) + "</script>");
      }

      if(base.getOnClick() != null) {
         writer.println("<onClick>" + cdata(base.getOnClick()) +
                        "</onClick>");
      }
   }

   /**
    * Write a report property.
    */
   private void writeProperty(String name, String val) {
      // Same property layout as writeProperties, used for report properties and for the source
      // properties of a form's filters.
      if(val != null) {
         writer.println("<property><name>" + cdata(name) + "</name><value>" +
                        cdata(val) + "</value></property>");
      }
   }

   /**
    * Write the binding of an element.
    */
   private void writeBinding(BindingAttr attr) {
      if(attr != null) {
         // The binding prints its own XML onto the same writer.
         attr.writeXML(writer);
      }
   }

   /**
    * Write the binding of a form as FormElementHelper reads it: a filters
    * element holding the source, the conditions and the columns as the older
    * source, condition and columns filters.
    */
   private void writeFilters(BindingAttr attr) {
      // A form without a binding writes no filters element.
      if(attr == null) {
         return;
      }

      // source is used without a check, so a binding reaching here must have a source attribute.
      SourceAttr source = attr.getSourceAttr();

      writer.println("<filters>");
      writer.print("<filter class=\"source\" type=\"" +
                   source.getType() + "\" inherited=\"" +
                   source.isInherited() + "\"");
      writeAttribute("source", source.getSource());
      writeAttribute("prefix", source.getPrefix());
      writer.println(">");

      for(Enumeration names = source.getProperties();
          names.hasMoreElements();)
      {
         String name = (String) names.nextElement();
         writeProperty(name, source.getProperty(name));
      }

      writer.println("</filter>");
      writer.println("<filter class=\"condition\">");
      // The condition list writes itself inside the condition filter.
      attr.getConditionAttr().getConditionList().writeXML(writer);
      writer.println("</filter>");
      writer.println("<filter class=\"columns\">");
      // The same column selection is walked twice, once for visible and once for hidden fields, so
      // each field appears in exactly one of the two lists.
      writeColumns(attr.getColumnSelectionAttr(), "columnselection", true);
      writeColumns(attr.getColumnSelectionAttr(), "hiddens", false);
      writer.println("</filter>");
      writer.println("</filters>");
   }

   /**
    * Write the shown, or the hidden, columns of a binding as the data refs
    * ColumnSelectionAttrHelper reads: a formula as an expression, any other
    * column as an attribute.
    */
   private void writeColumns(ColumnSelectionAttr columns, String tag,
                             boolean visible) {
      writer.println("<" + tag + ">");

      for(int i = 0; i < columns.getFieldCount(); i++) {
         Field field = columns.getField(i);

         if(field.isVisible() != visible) {
            continue;
         }

         // An AttributeRef is built first and replaced when the field is a formula, so a formula
         // field is written as an ExpressionRef carrying its expression.
         DataRef ref = new AttributeRef(field.getEntity(),
                                        field.getAttribute());

         if(field instanceof FormulaField) {
            FormulaField formula = (FormulaField) field;

            ref = new ExpressionRef(formula.getDatasource(), formula.getName());
            ((ExpressionRef) ref).setExpression(formula.getExpression());
         }

         ref.writeXML(writer);
      }

      writer.println("</" + tag + ">");
   }

   /**
    * Write the data view of an element.
    */
   private void writeDataViewAttr(DataViewAttr attr) {
      // A null or blank data view is omitted.
      if(attr != null && !attr.isBlank()) {
         attr.writeXML(writer);
      }
   }

   /**
    * Write a highlight group of a text element.
    */
   private void writeHighlightGroup(HighlightGroup group) {
      if(group != null) {
         group.writeXML(writer);
      }
   }

   /**
    * Write a hyperlink.
    */
   private void writeHyperlink(Hyperlink link) {
      writeHyperlink(link, null);
   }

   /**
    * Write a hyperlink, with the name of the column it is on in a table.
    */
   private void writeHyperlink(Hyperlink link, String name) {
      // A null link writes nothing.
      if(link == null) {
         return;
      }

      writer.print("<Hyperlink");
      // name is null for element links, so only table hyperlinks carry a Name attribute.
      writeAttribute("Name", name);
      writeAttribute("Link", link.getLink());
      writeAttribute("TargetFrame", link.getTargetFrame());
      writer.println(" LinkType=\"" + link.getLinkType() +
                     "\" SendReportParameters=\"" +
                     link.isSendReportParameters() + "\">");

      // A null enumeration means the link sends no parameter fields.
      for(Enumeration names = link.getParameterNames();
          names != null && names.hasMoreElements();)
      {
         String pname = (String) names.nextElement();

         writer.println("<ParameterField Name=\"" + Tool.escape(pname) +
                        "\" Field=\"" +
                        Tool.escape(link.getParameterField(pname)) + "\"/>");
      }

      writer.println("</Hyperlink>");
   }

   /**
    * Write an image, deflated and ascii-85 encoded, as ImageHelper reads
    * it.
    */
   private void writeImage(Image img) {
      // The image is encoded to bytes, deflated, and then turned into printable ascii-85 bytes
      // below.
      byte[] bytes = Encoder.deflate(
         Encoder.encodeImage(img));

      bytes = Encoder.encodeAscii85(bytes);
      StringBuffer str = new StringBuffer();

      // escape the characters that could end the CDATA section, as the
      // image reader unescapes them
      for(int i = 0; i < bytes.length; i++) {
         // A backslash is put before each '>' and each '\', so '~>' becomes '~\>'; no ']]>' can
         // then appear, and the escape character itself stays unambiguous.
         if(bytes[i] == '>' || bytes[i] == '\\') {
            str.append('\\');
         }

         // Casting each byte to a char keeps it as one character, since the ascii-85 output is
         // printable ASCII.
         str.append((char) bytes[i]);
      }

      // Image.getWidth and getHeight with a null observer return -1 when the size is not known
      // yet.
      writer.println("<Image Width=\"" + img.getWidth(null) + "\" Height=\"" +
                     img.getHeight(null) + "\">");

      StringBuffer buf = new StringBuffer();

      // The text is cut into lines of 80 characters, so 170 characters give lines of 80, 80 and
      // 10, each ending in a newline.
      for(int i = 0; i < str.length(); i += 80) {
         buf.append(str.substring(i, Math.min(str.length(), i + 80)) + "\n");
      }

      writer.println(cdata(buf.toString()));
      writer.println("</Image>");
   }

   /**
    * Write an attribute when it is not null.
    */
   private void writeAttribute(String name, String val) {
      if(val != null) {
         // Values are escaped for use inside quotes; null means the attribute is omitted.
         writer.print(" " + name + "=\"" + Tool.escape(val) + "\"");
      }
   }

   /**
    * Write a color attribute, an RGB integer, when it is not null.
    */
   private void writeColor(String name, Color color) {
      if(color != null) {
         // Masking drops the alpha, so Color(255,0,0,128) is written as 16711680.
         writer.print(" " + name + "=\"" + (color.getRGB() & 0xFFFFFF) + "\"");
      }
   }

   /**
    * Write a font attribute when it is not null.
    */
   private void writeFont(String name, Font font) {
      if(font != null) {
         // The font's text form from StyleFont.toString is escaped like any other attribute value.
         writer.print(" " + name + "=\"" + Tool.escape(StyleFont.toString(font)) +
                      "\"");
      }
   }

   /**
    * Write an insets attribute, top,left,bottom,right, when it is not
    * null.
    */
   private void writeInsets(String name, Insets in) {
      if(in != null) {
         // Insets(1,2,3,4) gives "1,2,3,4".
         writer.print(" " + name + "=\"" + in.top + "," + in.left + "," +
                      in.bottom + "," + in.right + "\"");
      }
   }

   /**
    * Write a number attribute when it is not null.
    */
   private void writeNumber(String name, Number val) {
      if(val != null) {
         // doubleValue gives one form for any Number, so an Integer 5 is written as "5.0".
         writer.print(" " + name + "=\"" + val.doubleValue() + "\"");
      }
   }

   /**
    * Write a format attribute, its pattern and its type, when it is not
    * null.
    */
   private void writeFormat(String name, Format fmt) {
      if(fmt != null) {
         // The pattern goes under the name itself and the type under the name plus Type, as in
         // ValueFormat and ValueFormatType.
         writeAttribute(name, Common.getFormatPattern(fmt));
         writeAttribute(name + "Type", Common.getFormatType(fmt));
      }
   }

   /**
    * Wrap a text in a CDATA section.
    */
   private static String cdata(String str) {
      // null gives the empty string, not an empty CDATA section.
      if(str == null) {
         return "";
      }

      // Each ']]>' is split across two sections: 'a]]>b' becomes '<![CDATA[a]]]]><![CDATA[>b]]>',
      // which a parser reads back as 'a]]>b'.
      return "<![CDATA[" + Tool.replaceAll(str, "]]>", "]]]]><![CDATA[>") +
         "]]>";
   }

   // the attributes of the text IDs of the axis titles of a chart
   private static final String[] TEXT_IDS = {"XTextID", "YTextID", "Y2TextID"};

   /**
    * Set once in the constructor; every write method, the static writeShapes calls aside, prints
    * through it.
    */
   private PrintWriter writer;
   /**
    * Off by default, so data of bound, non-embedded elements is left out unless setEmbedData is
    * called.
    */
   private boolean embed = false;
   /**
    * Stack of the open header tags, pushed by startHeader and popped by endHeader.
    */
   private Vector headerTags = new Vector();
}
