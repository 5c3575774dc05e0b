package fendato.report.io.helper.old;

import fendato.report.Margin;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.StyleFont;
import fendato.report.StyleSheet;
import fendato.report.internal.BaseElement;
import fendato.report.internal.HeadingElementDef;
import fendato.report.internal.ImageElementDef;
import fendato.report.internal.NewlineElementDef;
import fendato.report.internal.PageBreakElementDef;
import fendato.report.internal.SeparatorElementDef;
import fendato.report.internal.SpaceElementDef;
import fendato.report.internal.TabElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TextElementDef;
import fendato.report.internal.XMLException;
import fendato.report.internal.XMLTokenStream;
import fendato.report.internal.binding.old.FilterAttrOld;
import fendato.report.internal.binding.old.GroupableFilterAttr4_4;
import fendato.report.io.Parser;
import fendato.report.lens.DefaultHeadingLens;
import fendato.report.lens.DefaultTableLens;
import fendato.util.Catalog;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * TemplateParser2 reads a report template in the older format, the one
 * read as a flat stream of tags (XMLTokenStream) before templates were read
 * as documents. Its tags are in upper case and need not nest strictly:
 * <pre>
 * &lt;REPORT TopMargin="1" LeftMargin="1" BottomMargin="1" RightMargin="1"&gt;
 *   &lt;HEADER type="256"&gt; elements &lt;/HEADER&gt;
 *   &lt;FOOTER type="512"&gt; elements &lt;/FOOTER&gt;
 *   &lt;TEXT&gt;text&lt;/TEXT&gt;  &lt;HEADING Level="1"&gt;text&lt;/HEADING&gt;
 *   &lt;TABLE&gt; &lt;FILTER type="group"&gt;...&lt;/FILTER&gt;
 *     &lt;TR&gt;&lt;TD&gt;cell&lt;/TD&gt;...&lt;/TR&gt;... &lt;/TABLE&gt;
 *   &lt;NEWLINE Count="1"/&gt; &lt;SPACE Space="10"/&gt; &lt;PAGEBREAK/&gt;
 *   &lt;SEPARATOR Style="4097"/&gt; &lt;TAB/&gt; &lt;IMAGE Path="logo.gif"/&gt;
 * &lt;/REPORT&gt;
 * </pre>
 * The elements take the common attributes ID, Alignment, Indent, Spacing,
 * Font, Foreground, Background, Block and Visible. The first row of a table
 * is its header row; a FILTER in a table (group, crosstab or dataset) is
 * ported to the binding of the table.
 */
public class TemplateParser2 implements Parser {
   /**
    * Create a parser reading a template in the older format.
    */
   public TemplateParser2(InputStream input) throws IOException {
      // The stream is read token by token. A token is either text, as a String, or a Tag.
      this.input = new XMLTokenStream(input);
   }

   /**
    * Read the template.
    * @param dir the directory relative resources of the report are found
    * in.
    * @exception IOException the stream is not a template of the older
    * format.
    */
   public ReportSheet read(String dir) throws IOException {
      StyleSheet sheet = new StyleSheet();

      // The directory relative resources are found in is set before any element, such as IMAGE, is
      // read.
      sheet.setDirectory(dir);

      try {
         XMLTokenStream.Tag tag = nextTag();

         // Text before the first tag is skipped, and the first tag must be REPORT.
         if(tag == null || !tag.is("REPORT")) {
            throw new IOException(Catalog.getString("Not a report template") +
               (tag == null ? "" : ": <" + tag.getName() + ">"));
         }

         readReportAttributes(sheet, tag);

         // Reading stops at /REPORT or at the end of the stream, so a missing /REPORT is accepted.
         while((tag = nextTag()) != null && !tag.is("/REPORT")) {
            if(tag.is("HEADER") || tag.is("FOOTER")) {
               boolean header = tag.is("HEADER");
               String type = tag.get("type");
               // The section's elements are read up to its own end tag, /HEADER or /FOOTER.
               Vector elems = readElements(sheet, "/" + tag.getName());

               if(header) {
                  // Without a type, the header goes to 256 and the footer to 512. These are the
                  // same values the current section is reset to afterwards.
                  sheet.setCurrentHeader(type == null ? 256 :
                                         Integer.parseInt(type));
               }
               else {
                  sheet.setCurrentFooter(type == null ? 512 :
                                         Integer.parseInt(type));
               }

               for(int i = 0; i < elems.size(); i++) {
                  ReportElement elem = (ReportElement) elems.elementAt(i);

                  if(header) {
                     sheet.addHeaderElement(elem);
                  }
                  else {
                     sheet.addFooterElement(elem);
                  }
               }

               // Both are reset to the defaults after each section, so the type chosen for one
               // section does not stay current for what follows.
               sheet.setCurrentHeader(256);
               sheet.setCurrentFooter(512);
            }
            else {
               ReportElement elem = readElement(sheet, tag);

               if(elem != null) {
                  sheet.addElement(elem);
               }
            }
         }
      }
      catch(XMLException ex) {
         throw new IOException(ex.getMessage());
      }

      return sheet;
   }

   /**
    * Read the page settings of the report.
    */
   private void readReportAttributes(ReportSheet sheet, XMLTokenStream.Tag tag)
   {
      Margin margin = sheet.getMargin();
      // The order is top, left, bottom, right, matching names and the Margin constructor. The 1s
      // are used only when the sheet has no margin.
      double[] vals = {1, 1, 1, 1};
      String[] names = {"TopMargin", "LeftMargin", "BottomMargin",
                        "RightMargin"};

      if(margin != null) {
         vals = new double[] {margin.top, margin.left, margin.bottom,
                              margin.right};
      }

      // Only the margins named on the tag change. The rest keep the sheet's value.
      for(int i = 0; i < names.length; i++) {
         if(tag.get(names[i]) != null) {
            vals[i] = Double.parseDouble(tag.get(names[i]));
         }
      }

      sheet.setMargin(new Margin(vals[0], vals[1], vals[2], vals[3]));

      if(tag.get("Orientation") != null) {
         sheet.setOrientation(Integer.parseInt(tag.get("Orientation")));
      }
   }

   /**
    * Read the elements up to an end tag.
    */
   private Vector readElements(ReportSheet sheet, String end)
      throws IOException, XMLException
   {
      Vector elems = new Vector();
      XMLTokenStream.Tag tag;

      while((tag = nextTag()) != null && !tag.is(end)) {
         ReportElement elem = readElement(sheet, tag);

         if(elem != null) {
            elems.addElement(elem);
         }
      }

      return elems;
   }

   /**
    * Read an element starting with its tag.
    * @return the element, or null for an end tag or an unknown tag, whose
    * contents are skipped.
    */
   private ReportElement readElement(ReportSheet sheet, XMLTokenStream.Tag tag)
      throws IOException, XMLException
   {
      BaseElement elem = null;

      if(tag.is("TEXT")) {
         elem = new TextElementDef(sheet, readText("/TEXT"));
      }
      else if(tag.is("HEADING")) {
         String level = tag.get("Level");
         // Level 1 when none is given. The level goes to both the lens and the element.
         int lv = (level == null) ? 1 : Integer.parseInt(level);
         HeadingElementDef head = new HeadingElementDef(sheet,
            new DefaultHeadingLens(readText("/HEADING"), lv));

         head.setLevel(lv);
         elem = head;
      }
      else if(tag.is("TABLE")) {
         elem = readTable(sheet);
      }
      else if(tag.is("NEWLINE")) {
         String count = tag.get("Count");
         // One newline when Count is not given.
         elem = new NewlineElementDef(sheet,
            count == null ? 1 : Integer.parseInt(count), false);
      }
      else if(tag.is("SPACE")) {
         String space = tag.get("Space");
         // 10 when Space is not given. Style and FillStyle below default to 0.
         elem = new SpaceElementDef(sheet,
            space == null ? 10 : Integer.parseInt(space));
      }
      else if(tag.is("PAGEBREAK")) {
         elem = new PageBreakElementDef(sheet);
      }
      else if(tag.is("SEPARATOR")) {
         String style = tag.get("Style");
         elem = new SeparatorElementDef(sheet,
            style == null ? 0 : Integer.parseInt(style));
      }
      else if(tag.is("TAB")) {
         String fill = tag.get("FillStyle");
         elem = new TabElementDef(sheet,
            fill == null ? 0 : Integer.parseInt(fill));
      }
      else if(tag.is("IMAGE")) {
         ImageElementDef img = new ImageElementDef(sheet);

         // A path that cannot be set is logged, and the image is still added without it.
         try {
            img.setPath(tag.get("Path"));
         }
         catch(Exception ex) {
            ReportLog.print(ex, 4);
         }

         elem = img;
      }
      else if(!tag.getName().startsWith("/")) {
         // skip the contents of an unknown element
         skipTo("/" + tag.getName());
         return null;
      }
      else {
         // A stray end tag, as left by tags that do not nest, is dropped, and nothing more is
         // read.
         return null;
      }

      // Common attributes apply only to elements built here, never to skipped tags.
      setElementAttributes(elem, tag);
      return elem;
   }

   /**
    * Set the common attributes of an element.
    */
   private void setElementAttributes(BaseElement elem, XMLTokenStream.Tag tag)
   {
      String val;

      if((val = tag.get("ID")) != null) {
         elem.setID(val);
      }

      if((val = tag.get("Alignment")) != null) {
         elem.setAlignment(Integer.parseInt(val));
      }

      if((val = tag.get("Indent")) != null) {
         elem.setIndent(Double.parseDouble(val));
      }

      if((val = tag.get("Spacing")) != null) {
         elem.setSpacing(Integer.parseInt(val));
      }

      if((val = tag.get("Font")) != null) {
         elem.setFont(StyleFont.decode(val));
      }

      if((val = tag.get("Foreground")) != null) {
         // Colors are a decimal RGB integer. new Color(int) uses the low 24 bits with full alpha,
         // so "16711680" (0xFF0000) is red.
         elem.setForeground(new Color(Integer.parseInt(val)));
      }

      if((val = tag.get("Background")) != null) {
         elem.setBackground(new Color(Integer.parseInt(val)));
      }

      if((val = tag.get("Block")) != null) {
         // Any value other than "true", in any case, gives false.
         elem.setBlock(val.equalsIgnoreCase("true"));
      }

      if((val = tag.get("Visible")) != null) {
         elem.setVisible(val.equalsIgnoreCase("true"));
      }
   }

   /**
    * Read a table: its filter and rows. The first row is the header row.
    */
   private TableElementDef readTable(ReportSheet sheet)
      throws IOException, XMLException
   {
      Vector rows = new Vector();
      Vector row = null;
      FilterAttrOld filter = null;
      Object token;

      // Without /TABLE, the table takes every token to the end of the stream.
      while((token = input.getToken()) != null) {
         // Text between table tags is ignored. Cell text is read by readText.
         if(token instanceof String) {
            continue;
         }

         XMLTokenStream.Tag tag = (XMLTokenStream.Tag) token;

         if(tag.is("/TABLE")) {
            break;
         }
         else if(tag.is("FILTER")) {
            // The filter reads its own tokens from the stream. If several are given, the last
            // wins.
            filter = FilterAttrOld.parse2(tag, input);
         }
         else if(tag.is("TR")) {
            row = new Vector();
            rows.addElement(row);
         }
         else if(tag.is("TD") && row != null) {
            // A TD gets here only after a TR. One before the first TR is dropped.
            row.addElement(readText("/TD"));
         }
      }

      // The table is as wide as its widest row. For example, rows of 3, 2 and 4 cells give 4
      // columns, and the shorter rows leave their last cells unset.
      int ncol = 0;

      for(int i = 0; i < rows.size(); i++) {
         ncol = Math.max(ncol, ((Vector) rows.elementAt(i)).size());
      }

      DefaultTableLens lens = new DefaultTableLens(rows.size(), ncol);

      // The first row, if any, is the header row.
      lens.setHeaderRowCount(rows.size() > 0 ? 1 : 0);

      for(int r = 0; r < rows.size(); r++) {
         row = (Vector) rows.elementAt(r);

         for(int c = 0; c < row.size(); c++) {
            lens.setObject(r, c, row.elementAt(c));
         }
      }

      TableElementDef table = new TableElementDef(sheet, lens);

      if(filter != null) {
         // The old filter is ported through GroupableFilterAttr4_4 into the table's binding.
         GroupableFilterAttr4_4 attr = new GroupableFilterAttr4_4();

         attr.setFilter(filter);
         table.setBindingAttr(attr.createBindingAttr(table));
      }

      return table;
   }

   /**
    * Read the text up to an end tag; tags inside are skipped.
    */
   private String readText(String end) throws IOException, XMLException {
      StringBuffer buf = new StringBuffer();
      Object token;

      // Text tokens are joined as they come and trimmed at the end. Other tags inside are dropped,
      // and the end of the stream also ends the text.
      while((token = input.getToken()) != null) {
         if(token instanceof String) {
            buf.append((String) token);
         }
         else if(((XMLTokenStream.Tag) token).is(end)) {
            break;
         }
      }

      return buf.toString().trim();
   }

   /**
    * Skip the tokens up to an end tag.
    */
   private void skipTo(String end) throws IOException, XMLException {
      Object token;

      while((token = input.getToken()) != null) {
         // The first matching end tag stops the skip, so an unknown element nested in one of the
         // same name ends at the inner end tag.
         if(token instanceof XMLTokenStream.Tag &&
            ((XMLTokenStream.Tag) token).is(end))
         {
            break;
         }
      }
   }

   /**
    * Get the next tag, skipping the text between tags.
    */
   private XMLTokenStream.Tag nextTag() throws IOException, XMLException {
      Object token;

      while((token = input.getToken()) != null) {
         if(token instanceof XMLTokenStream.Tag) {
            return (XMLTokenStream.Tag) token;
         }
      }

      // Null marks the end of the stream.
      return null;
   }

   private XMLTokenStream input;
}
