/*
 * Builds report elements in code on a StyleSheet and checks what comes out of them. The first test
 * adds one element of each kind, prints the first page into a StylePage and uses find to look up
 * each element's paintable by ID. The second reads a table element's row and column attributes
 * back through getTopTable. The third binds a section band to a row, resets print bounds, clones
 * the section and looks up a nested section level. createData gives each caller a new four-row
 * table, and no test shares state with another.
 */
package fendato.report.internal;

import fendato.report.Hyperlink;
import fendato.report.Paintable;
import fendato.report.SectionBand;
import fendato.report.SectionLens;
import fendato.report.Size;
import fendato.report.StyleConstants;
import fendato.report.StylePage;
import fendato.report.StyleSheet;
import fendato.report.TableLens;
import fendato.report.lens.DefaultHeadingLens;
import fendato.report.lens.DefaultSectionLens;
import fendato.report.lens.DefaultTableLens;
import fendato.report.painter.ImagePainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The report model: elements built in code, their attributes, and the
 * rules of table and section attributes.
 */
public class ModelTest {
   /**
    * A table of regions and their sales, the header in row 0.
    */
   static DefaultTableLens createData() {
      // One header row and three data rows. West appears twice, and its first row has sales 0; the
      // suppress-if-zero and suppress-if-duplicate checks in the table test depend on exactly
      // this.
      Object[][] vals = {{"Region", "Sales"}, {"East", Integer.valueOf(100)},
                         {"West", Integer.valueOf(0)}, {"West", Integer.valueOf(80)}};
      // The size comes from the array, 4 rows by 2 columns, and the loop below fills every cell.
      DefaultTableLens table = new DefaultTableLens(vals.length, 2);

      for(int r = 0; r < vals.length; r++) {
         for(int c = 0; c < 2; c++) {
            table.setObject(r, c, vals[r][c]);
         }
      }

      // Row 0 becomes the header, so data starts at row 1; row indexes in the other tests count
      // from this.
      table.setHeaderRowCount(1);
      return table;
   }

   /**
    * Find the paintable of an element on a page.
    */
   static Paintable find(StylePage page, String id) {
      // Scans every paintable on the page in order and returns the first whose element has the
      // given ID.
      for(int i = 0; i < page.getPaintableCount(); i++) {
         Paintable pt = page.getPaintable(i);

         // The null check skips paintables with no element before getID is called; a null id would
         // throw here.
         if(pt.getElement() != null && id.equals(pt.getElement().getID())) {
            return pt;
         }
      }

      // A null result means the element left nothing on this page, as the hidden element does.
      return null;
   }

   /**
    * A report of each kind of element, found again by ID, printed with
    * the attributes set on the elements.
    */
   @Test
   public void reportOfEachElementKindIsReadBackThroughTheSheet() {
      StyleSheet report = new StyleSheet();
      TextElementDef text = new TextElementDef(report, "Sales");
      Font font = new Font("Serif", Font.BOLD, 14);

      text.setFont(font);
      text.setForeground(Color.blue);
      text.setHyperlink(new Hyperlink("http://host/sales"));

      TextBoxElementDef box = new TextBoxElementDef(report, "boxed");
      box.setSize(new Size(2, 1));
      box.setBorder(StyleConstants.THIN_LINE);

      // createData is called again for the section, so the table element and the section never
      // share one lens.
      TableElementDef table = new TableElementDef(report, createData());
      SectionElementDef section = new SectionElementDef(report);
      // The section's first content band; the cast relies on getSectionContent returning a
      // SectionBand array.
      SectionBand content = ((SectionBand[])
         section.getSection().getSectionContent())[0];
      // addText returns the ID it generates for the new element, which is bound to column Region;
      // the report looks it up by this ID further down.
      String bound = content.addText("Region", "", new Rectangle(0, 0, 100, 14));

      section.setTable(createData());

      HeadingElementDef heading =
         new HeadingElementDef(report, new DefaultHeadingLens("Overview", 0));
      SeparatorElementDef sep =
         new SeparatorElementDef(report, StyleConstants.THIN_LINE);
      PainterElementDef image = new PainterElementDef(report,
         new ImagePainter(new BufferedImage(30, 10, BufferedImage.TYPE_INT_RGB)));
      TextFieldElementDef field =
         new TextFieldElementDef(report, "form", "name", "John");
      TextElementDef hidden = new TextElementDef(report, "hidden");

      hidden.setVisible(false);

      BaseElement[] elems = {text, box, table, section, heading, sep, image,
                             field, hidden};

      for(int i = 0; i < elems.length; i++) {
         // addElement returns the ID of the element it added, and every element here must get back
         // its own getID.
         assertEquals(elems[i].getID(), report.addElement(elems[i]));
      }

      assertEquals("Text1", text.getID());
      assertEquals("Table1", table.getID());
      assertSame(table, report.getElement("Table1"));
      // The report finds an element that sits inside a section band, and that element's parent is
      // the band rather than the report.
      assertSame(content.getElement(0), report.getElement(bound));
      assertSame(content, ((BaseElement) report.getElement(bound)).getParent());

      // reset comes before printNext so printing starts from the first element, on a page of the
      // report's page size.
      report.reset();
      StylePage page = new StylePage(report.getPageDimension());
      report.printNext(page);

      TextPaintable tp = (TextPaintable) find(page, text.getID());

      assertEquals(font, tp.getFont());
      assertEquals(Color.blue, tp.getForeground());
      assertEquals("http://host/sales", tp.getHyperlink().getLink());
      // A size of 2 by 1 prints 144 wide, that is 72 per unit of width.
      assertEquals(144, find(page, box.getID()).getBounds().width);
      assertNotNull(find(page, table.getID()));
      assertNotNull(find(page, section.getID()));
      assertNotNull(find(page, heading.getID()));
      assertNotNull(find(page, sep.getID()));
      // The painter's width is the 30 pixel width of the image.
      assertEquals(30, find(page, image.getID()).getBounds().width);
      assertNotNull(find(page, field.getID()));
      // The element set invisible produces no paintable.
      assertNull(find(page, hidden.getID()));
   }

   /**
    * The layout and fit options of a table, and the row and column
    * attributes applied to the table it prints.
    */
   @Test
   public void tableAttributesShapeThePrintedTable() {
      StyleSheet report = new StyleSheet();
      TableElementDef table = new TableElementDef(report, createData());

      // A new table element defaults to TABLE_FIT_CONTENT.
      assertEquals(StyleConstants.TABLE_FIT_CONTENT, table.getLayout());
      table.setLayout(StyleConstants.TABLE_FIT_PAGE);
      table.setTableWidth(4);
      table.setFixedWidths(new int[] {100, 50});
      assertEquals(StyleConstants.TABLE_FIT_PAGE, table.getLayout());
      // The delta 0 makes this an exact floating point comparison.
      assertEquals(4, table.getTableWidth(), 0);
      assertEquals(50, table.getFixedWidths()[1]);

      table.setColAlignment("Sales", StyleConstants.H_RIGHT);
      table.setColFormat("Sales", "DecimalFormat", "#,##0.00");
      table.setColSuppressIfZero("Sales", true);
      table.setColSuppressIfDuplicate("Region", true);
      table.setHeaderRowCount(1);
      table.setHeader("Region", 0, "Area");
      table.setCellSpan(1, 0, new Dimension(2, 1));

      // Traced on createData: row 0 header Region becomes Area; 100 formatted with #,##0.00 gives
      // 100.00; row 2 Sales is 0 and is suppressed to null; row 3 Region repeats West from row 2
      // and is suppressed, while row 2 keeps West because row 1 is East.
      TableLens top = table.getTopTable();

      assertEquals("Area", top.getObject(0, 0));
      assertEquals("100.00", top.getObject(1, 1));
      assertNull(top.getObject(2, 1));
      assertNull(top.getObject(3, 0));
      assertEquals("West", top.getObject(2, 0));
      assertEquals(StyleConstants.H_RIGHT, top.getAlignment(1, 1));
      assertEquals(new Dimension(2, 1), top.getSpan(1, 0));
      // the table as set is left unchanged
      assertEquals("Region", table.getTable().getObject(0, 0));

      // a copy has attributes of its own
      TableElementDef copy = (TableElementDef) table.clone();
      // The header is changed on the clone only, and the original's top table still shows Area, so
      // the clone's attributes are separate from the original's.
      copy.setHeader("Region", 0, "Zone");
      assertEquals("Area", table.getTopTable().getObject(0, 0));
   }

   /**
    * Section bands: bound elements take the values of a row, a removed
    * element loses its binding, print bounds set while printing are reset,
    * and a copied section has bands of its own.
    */
   @Test
   public void sectionBandsBindRowsAndKeepTheirOwnElements() {
      StyleSheet report = new StyleSheet();
      SectionElementDef section = new SectionElementDef(report);
      SectionLens lens = section.getSection();

      // A new section's header band repeats by default.
      assertTrue(lens.getSectionHeader()[0].isRepeatHeader());

      SectionBand band = ((SectionBand[]) lens.getSectionContent())[0];
      // An empty text with a binding Region, then text "note" with no binding, then a text box
      // bound to Sales.
      String region = band.addText("Region", "", new Rectangle(0, 0, 80, 14));
      String note = band.addText(null, "note", new Rectangle(90, 0, 80, 14));
      String sales = band.addTextBox("Sales", "", 0, 65,
                                     new Rectangle(180, 0, 80, 14));

      assertEquals("Region", band.getBinding(region));
      assertNull(band.getBinding(note));

      // The keys are upper case while the bindings are mixed case, and the values asserted below
      // show the binding still finds its column.
      Hashtable cols = new Hashtable();
      cols.put("REGION", Integer.valueOf(0));
      cols.put("SALES", Integer.valueOf(1));
      // Binds data row 1, East and 100, into the band as content.
      section.bind(band, createData(), 1, BindingInfo.CONTENT, cols);

      TextElementDef rtext = (TextElementDef) band.getElement(region);

      assertEquals("East", rtext.getText());
      // The integer 100 reaches the text box as the text 100, and the unbound element keeps its
      // own text.
      assertEquals("100", ((TextBoxElementDef) band.getElement(sales)).getText());
      assertEquals("note", ((TextElementDef) band.getElement(note)).getText());
      assertEquals(1, ((BindingInfo) rtext.getUserObject()).getRow());
      assertEquals(Integer.valueOf(100), band.getValue("Sales"));

      // Print bounds set while printing are replaced by resetPrint with the bounds given to
      // addText.
      band.setPrintBounds(0, new Rectangle(5, 5, 10, 10));
      assertEquals(new Rectangle(5, 5, 10, 10), band.getPrintBounds(0));
      section.resetPrint();
      assertEquals(new Rectangle(0, 0, 80, 14), band.getPrintBounds(0));

      // The clone's bands are new objects, so removing an element from band2 leaves the original
      // band with 3 elements and its binding.
      SectionElementDef copy = (SectionElementDef) section.clone();
      SectionBand band2 = ((SectionBand[])
         copy.getSection().getSectionContent())[0];

      assertFalse(band == band2);
      band2.removeElement(0);
      assertNull(band2.getBinding(region));
      assertEquals("Region", band.getBinding(region));
      assertEquals(3, band.getElementCount());
      // After the removal, the former second element is element 0, and its parent is the copied
      // band.
      assertSame(band2, ((BaseElement) band2.getElement(0)).getParent());

      // a nested lens: level 1 is the group section
      DefaultSectionLens group = new DefaultSectionLens(
         new SectionBand(report), new SectionBand(report), new SectionBand(report));
      section.setSection(new DefaultSectionLens(new SectionBand(report), group,
                                                new SectionBand(report)));
      // Level 1 is the group lens; asking for level 5, deeper than the nesting goes, also returns
      // that deepest group.
      assertSame(group, Util.getSection(section.getSection(), 1));
      assertSame(group, Util.getSection(section.getSection(), 5));
   }
}
