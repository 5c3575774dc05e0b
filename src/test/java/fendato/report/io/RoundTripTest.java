package fendato.report.io;

import fendato.report.Hyperlink;
import fendato.report.PageLayout;
import fendato.report.Paintable;
import fendato.report.ReportSheet;
import fendato.report.StyleFont;
import fendato.report.StylePage;
import fendato.report.StyleSheet;
import fendato.report.chart.ChartDescriptor;
import fendato.report.chart.PlotDescriptor;
import fendato.report.internal.BasePaintable;
import fendato.report.internal.BeanElementDef;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.ChoiceElementDef;
import fendato.report.internal.ChoicePainter;
import fendato.report.internal.ChoicePainterPaintable;
import fendato.report.internal.DefaultGroupedTable;
import fendato.report.internal.FormElementDef;
import fendato.report.internal.ImageLocation;
import fendato.report.internal.MetaImage;
import fendato.report.internal.PageLayoutElementDef;
import fendato.report.internal.ReportGenerator;
import fendato.report.internal.TableElementDef;
import fendato.report.lens.DefaultFormLens;
import fendato.report.style.TableStyle;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Templates and laid-out reports of my own, written with Builder and read
 * back with Builder, keep each setting their readers read.
 */
public class RoundTripTest {
   static final String RES = "src/test/resources/fendato/report/roundtrip/";

   /**
    * A form keeps its binding and the text ID of a label it has no data
    * for; a form without fields is written so that it can be read, and a
    * form with no data source keeps its fields.
    */
   @Test
   public void keepsFormBindingsAndEmptyForms() throws Exception {
      StyleSheet sheet = (StyleSheet) roundTrip(read("forms.srt"));
      FormElementDef form = (FormElementDef) sheet.getElement(0);

      assertEquals("customers",
                   form.getBindingAttr().getSourceAttr().getSource());
      assertEquals("name.label", form.getTextID("Name"));
      assertEquals(0, ((FormElementDef) sheet.getElement(1)).getForm().
                   getColCount());

      // a form with no data source, not embedded, keeps its fields
      DefaultFormLens fields = new DefaultFormLens();
      FormElementDef plain = new FormElementDef(sheet, fields);

      fields.setFieldCount(2);
      fields.setLabel(0, "Hive");
      fields.setField(0, "North");
      fields.setLabel(1, "Bees");
      fields.setField(1, "40");
      plain.setEmbedded(false);
      sheet.addElement(plain);
      form = (FormElementDef) roundTrip(sheet).getElement(plain.getID());

      assertEquals(2, form.getForm().getColCount());
      assertEquals("40", form.getForm().getObject(1, 1));
   }

   /**
    * Tables keep the flags of their style each for itself, their row
    * heights, their grouped data with its header row attributes, and the
    * headers and text IDs of columns whose data is not written.
    */
   @Test
   public void keepsTableStylesRowsGroupsAndHeaders() throws Exception {
      StyleSheet sheet = (StyleSheet) roundTrip(read("tables.srt"));
      TableElementDef table = (TableElementDef) sheet.getElement(0);
      TableElementDef bound = (TableElementDef) sheet.getElement(1);
      TableStyle style = table.getStyle();
      DefaultGroupedTable data = (DefaultGroupedTable) table.getTable();

      assertFalse(style.isApplyBackground());
      assertTrue(style.isFormatFirstRow());
      assertTrue(bound.getStyle().isApplyBackground());
      assertFalse(bound.getStyle().isFormatFirstRow());
      assertEquals(40, data.getRowHeight(1));
      assertEquals(1, data.getGroupColCount());
      assertTrue(data.hasGrandSummary());
      assertTrue(data.isGroupHeaderRow(1));
      assertTrue(data.isGroupHeaderCell(1, 0));
      assertTrue(data.isSummaryCol(1));
      assertEquals(Integer.valueOf(2), table.getRowAttribute(
                   TableElementDef.HEADER_ROW).alignment);
      assertEquals("Bee hive", bound.getHeader("Hive", 0));
      assertEquals("hive.label", bound.getTextID("Hive"));
   }

   /**
    * A chart whose data is not written keeps the styles, colors (a pattern
    * too) and legend labels of its datasets, and the point styles, line
    * widths and trend lines past the eighth.
    */
   @Test
   public void keepsTheDatasetSettingsOfCharts() throws Exception {
      StyleSheet sheet = (StyleSheet) roundTrip(read("charts.srt"));
      ChartDescriptor desc =
         ((ChartElementDef) sheet.getElement(0)).getChartDescriptor();
      PlotDescriptor plot = desc.getPlotDescriptor();

      assertEquals(3, desc.getChartStyle(1));
      assertEquals(new Color(0x00ff00), plot.getColor(1));
      assertEquals(fendato.report.Common.getPaint(3), plot.getColor(2));
      assertEquals("Honey kg", desc.getLegendLabel(0));
      assertEquals("Wax kg", desc.getLegendLabel(1));
      assertEquals(5, plot.getPointStyle(9));
      assertEquals(3, plot.getLineWidth(9), 0);
      assertEquals(2, plot.getTrendline(9));
   }

   /**
    * A bean keeps an image property; a page layout with an oval is saved
    * and keeps it.
    */
   @Test
   public void keepsImageBeanPropertiesAndOvals() throws Exception {
      StyleSheet sheet = (StyleSheet) roundTrip(read("beans.srt"));
      ImageLocation loc = ((MetaImage) ((BeanElementDef) sheet.getElement(0)).
                           getBeanProperty("picture")).getImageLocation();
      PageLayout.Shape shape = ((PageLayoutElementDef) sheet.getElement(1)).
         getPageLayout().getShapes()[0];

      assertEquals("images/bee.gif", loc.getPath());
      assertEquals(ImageLocation.RELATIVE_PATH, loc.getPathType());
      assertTrue(shape instanceof PageLayout.Oval);
      assertEquals(2, ((PageLayout.Oval) shape).getWidth(), 0);
      assertEquals(Color.yellow, ((PageLayout.Oval) shape).getFillColor());
   }

   /**
    * A laid-out report read back paints its first page as the report did:
    * a highlighted text, a table row height, a section band with its
    * shapes and a turned text box; its text and text box keep their
    * hyperlinks.
    */
   @Test
   public void paintsTheLaidOutPagesTheSame() throws Exception {
      ReportSheet sheet = read("pages.srt");
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      Builder.getBuilder(Builder.REPORT, out).write(sheet);

      ReportSheet sheet2 = Builder.getBuilder(Builder.REPORT,
         new ByteArrayInputStream(out.toByteArray())).read(RES);
      StylePage page = (StylePage) ReportGenerator.generateAll(sheet2).
         elementAt(0);
      Vector links = new Vector();

      assertArrayEquals(paint(sheet), paint(sheet2));

      for(int k = 0; k < page.getPaintableCount(); k++) {
         Paintable pt = page.getPaintable(k);

         for(Enumeration e = ((BasePaintable) pt).getHyperlinks();
             e.hasMoreElements();)
         {
            links.addElement(((Hyperlink.Ref) e.nextElement()).getLink());
         }
      }

      assertTrue(links.toString(), links.contains("http://example.com/honey"));
      assertTrue(links.toString(), links.contains("http://example.com/bees"));
   }

   /**
    * The choices and values of a choice on a page, some with commas, are
    * read back from the page's XML as they were.
    */
   @Test
   public void keepsChoiceItemsWithCommasOnAPage() throws Exception {
      Object[] choices = {"Oban, Argyll", "Mallaig"};
      Object[] values = {"1,5", "2"};
      ChoiceElementDef elem =
         new ChoiceElementDef(new StyleSheet(), "port", null, null, choices);
      ChoicePainter painter = (ChoicePainter) elem.getPainter();
      StringWriter buf = new StringWriter();
      ChoicePainterPaintable back = new ChoicePainterPaintable();

      painter.setValues(values);
      new ChoicePainterPaintable(0, 0, 100, 20, new Dimension(100, 20), 0, 0,
         elem, painter, 0, 0, 0).writeXML(new PrintWriter(buf, true));
      back.parseXML(Tool.parseXML(new ByteArrayInputStream(
         buf.toString().getBytes("UTF-8"))).getDocumentElement());
      assertArrayEquals(choices, ((ChoicePainter) back.getPainter()).getChoices());
      assertArrayEquals(values, ((ChoicePainter) back.getPainter()).getValues());
   }

   /**
    * A bold font without a family name, as Migrator writes it, is read
    * back as it was written.
    */
   @Test
   public void keepsAFontWithoutAName() throws Exception {
      ReportSheet sheet = roundTrip(readXML("<Report version=\"6.0\">" +
         "<TextElement ID=\"Text1\" Font=\"-1-10\"/></Report>"));

      assertEquals("-1-10",
                   StyleFont.toString(sheet.getElement("Text1").getFont()));
   }

   /**
    * The example templates and the templates here are written the same
    * when read back and written again.
    */
   @Test
   public void writesTheSameTemplatesAgain() throws Exception {
      String[] files = {"examples/templates/sales.srt",
                        "examples/templates/quarters.srt", RES + "forms.srt",
                        RES + "tables.srt", RES + "charts.srt",
                        RES + "beans.srt", RES + "pages.srt"};

      for(int i = 0; i < files.length; i++) {
         String xml = write(Builder.getBuilder(Builder.TEMPLATE,
            new FileInputStream(files[i])).read(RES));

         assertEquals(files[i], xml, write(readXML(xml)));
      }
   }

   /**
    * Read a template of this folder.
    */
   private static ReportSheet read(String name) throws Exception {
      return Builder.getBuilder(Builder.TEMPLATE,
         new FileInputStream(new File(RES, name))).read(RES);
   }

   /**
    * Read a template from its text.
    */
   private static ReportSheet readXML(String xml) throws Exception {
      return Builder.getBuilder(Builder.TEMPLATE,
         new ByteArrayInputStream(xml.getBytes("UTF-8"))).read(RES);
   }

   /**
    * Write a report as a template.
    */
   private static String write(ReportSheet sheet) throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      Builder.getBuilder(Builder.TEMPLATE, out).write(sheet);
      return out.toString("UTF-8");
   }

   /**
    * Write a report as a template and read it back.
    */
   private static ReportSheet roundTrip(ReportSheet sheet) throws Exception {
      return readXML(write(sheet));
   }

   /**
    * Paint the first page of a report on white, and get its pixels.
    */
   private static int[] paint(ReportSheet sheet) throws Exception {
      StylePage page = (StylePage) ReportGenerator.generateAll(sheet).
         elementAt(0);
      Dimension size = page.getPageDimension();
      BufferedImage img = new BufferedImage(size.width, size.height,
                                            BufferedImage.TYPE_INT_RGB);
      Graphics g = img.getGraphics();

      g.setColor(Color.white);
      g.fillRect(0, 0, size.width, size.height);
      page.paint(g);
      g.dispose();

      return img.getRGB(0, 0, size.width, size.height, null, 0, size.width);
   }
}
