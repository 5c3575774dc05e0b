/*
 * Checks that report templates and laid-out reports keep their content when written and read
 * through Builder, that TemplatePorter rewrites a directory of templates, and that helpers and
 * older formats are chosen by tag, version and file kind. Most tests go through the small wrappers
 * at the end: writeTemplate and readTemplate use the TEMPLATE type with UTF-8, toText renders a
 * report with the TEXT type, and pageTexts lays out every page and reduces it to strings, so two
 * reports can be compared by what they print. createReport builds one sheet whose element order
 * fixes the indexes that readsBackAReportWrittenAsTemplate reads back.
 */
package fendato.report.io;

import fendato.report.FixedContainer;
import fendato.report.Hyperlink;
import fendato.report.PageArea;
import fendato.report.PageLayout;
import fendato.report.Paintable;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.Size;
import fendato.report.StylePage;
import fendato.report.StyleSheet;
import fendato.report.TableLens;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.FormElementDef;
import fendato.report.internal.HeadingElementDef;
import fendato.report.internal.ImageElementDef;
import fendato.report.internal.PageBreakElementDef;
import fendato.report.internal.PageLayoutElementDef;
import fendato.report.internal.ReportGenerator;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.RunningTotalAttr;
import fendato.report.internal.SeparatorElementDef;
import fendato.report.internal.SubreportElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TablePaintable;
import fendato.report.internal.TextElementDef;
import fendato.report.internal.TextPaintable;
import fendato.report.internal.XMLTokenStream;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.old.DatasetAttrOld;
import fendato.report.internal.binding.old.FilterAttrOld;
import fendato.report.io.helper.ReportHelper;
import fendato.report.io.helper.old.ReportParser2;
import fendato.report.io.helper.old.TemplateParser2;
import fendato.report.lens.AttributeFormLens;
import fendato.report.lens.DefaultChartLens;
import fendato.report.lens.DefaultFormLens;
import fendato.report.lens.DefaultHeadingLens;
import fendato.report.lens.DefaultSectionLens;
import fendato.report.lens.DefaultTableLens;
import fendato.report.lens.RomanHeadingFormat;
import fendato.tool.TemplatePorter;
import fendato.uql.Condition;
import fendato.uql.ConditionItem;
import fendato.uql.ConditionList;
import fendato.uql.schema.UserVariable;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;
import org.w3c.dom.Element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Report templates: the TemplatePorter tool, the template round trip, the
 * saved and the laid-out report formats, and the helper rules (versions,
 * the older format) they rest on.
 */
public class TemplateTest {
   /**
    * A path relative to the working directory, read with File rather than the class path, so these
    * tests must run from the project root.
    */
   static final String RES = "src/test/resources/fendato/report/io/templates/";

   /**
    * TemplatePorter writes each template of a directory back in the current
    * format; the ported templates run to the same text, and a file that is
    * not a template is reported and left as it is.
    */
   @Test
   public void portsTheTemplatesOfADirectory() throws Exception {
      // The porter rewrites files in place, so it works on copies in a fresh temporary directory
      // and leaves the resources unchanged.
      File dir = Files.createTempDirectory("port").toFile();
      String[] names = {"sales.srt", "quarters.srt", "notes.xml"};

      for(int i = 0; i < names.length; i++) {
         Files.copy(new File(RES + names[i]).toPath(),
                    new File(dir, names[i]).toPath());
      }

      File sales = new File(dir, "sales.srt");
      File quarters = new File(dir, "quarters.srt");
      File notes = new File(dir, "notes.xml");
      // The TEXT rendering of both templates before porting is the reference: porting may change
      // the file format but not what the reports print.
      String before = toText(readTemplate(sales)) + toText(readTemplate(quarters));
      String notesBefore = new String(Files.readAllBytes(notes.toPath()));
      ByteArrayOutputStream msg = new ByteArrayOutputStream();
      // The porter reports files it cannot convert on System.out, so the output is captured into
      // msg for the last assertion.
      PrintStream out = System.out;

      System.setOut(new PrintStream(msg, true));

      try {
         TemplatePorter.main(new String[] {dir.getPath()});
      }
      finally {
         // Restored in finally so a failure inside main does not leave standard output redirected
         // for later tests.
         System.setOut(out);
      }

      String ported = new String(Files.readAllBytes(sales.toPath()), "UTF-8");

      // The ported file carries the version of the running code, read from ReportSheet, and the
      // newer attributes and binding element.
      assertTrue(ported, ported.contains("<Report version=\"" +
                                         ReportSheet.getVersion() + "\""));
      assertTrue(ported, ported.contains("HeaderFromEdge=\""));
      assertTrue(ported.contains("<bindingAttr class=\"BindingAttr\""));
      assertEquals(before,
                   toText(readTemplate(sales)) + toText(readTemplate(quarters)));
      // These check that the reference holds real report content, so the equality above cannot
      // pass on two empty renderings.
      assertTrue(before, before.contains("Pear \t5"));
      assertFalse(before.contains("Apple \t3"));
      assertTrue(before.contains("Quarterly sales"));
      // The file that is not a template keeps its exact bytes, and the message names it by
      // absolute path with the IOException text.
      assertEquals(notesBefore, new String(Files.readAllBytes(notes.toPath())));
      assertTrue(msg.toString(), msg.toString().contains(
         "Could not convert file: " + notes.getAbsolutePath() +
         "! Error: java.io.IOException: Not a report template"));
   }

   /**
    * A report built in code, written as a template and read back, has the
    * same elements with the same attributes; writing it again gives the
    * same template.
    */
   @Test
   public void readsBackAReportWrittenAsTemplate() throws Exception {
      StyleSheet sheet = createReport();
      // One write and one read; the loop below compares the two sheets element by element.
      StyleSheet sheet2 = (StyleSheet) readTemplate(writeTemplate(sheet));

      assertEquals(sheet.getElementCount(), sheet2.getElementCount());

      // Elements are matched by index, so the round trip must keep their order as well as their
      // count.
      for(int i = 0; i < sheet.getElementCount(); i++) {
         ReportElement e1 = sheet.getElement(i);
         ReportElement e2 = sheet2.getElement(i);

         assertEquals(e1.getID(), e2.getID());
         assertEquals(e1.getClass(), e2.getClass());
         assertEquals(e1.getID(), e1.getAlignment(), e2.getAlignment());
         assertEquals(e1.getID(), e1.getFont(), e2.getFont());
         assertEquals(e1.getID(), e1.getForeground(), e2.getForeground());
         assertEquals(e1.getID(), e1.getBackground(), e2.getBackground());
         assertEquals(e1.getID(), e1.isVisible(), e2.isVisible());
         assertEquals(e1.getID(), e1.getScript(), e2.getScript());
      }

      // The same header selection is used in fallsBackToTheOlderFormat before getHeaderElement;
      // the header text set in createReport must come back there.
      sheet2.setCurrentHeader(256);
      assertEquals("Page header",
                   ((TextElementDef) sheet2.getHeaderElement(0)).getText());

      HeadingElementDef head = (HeadingElementDef) sheet2.getElement(0);

      assertEquals("Fruit", head.getText());
      assertEquals(2, head.getLevel());
      assertEquals("http://example.com/fruit", head.getHyperlink().getLink());
      assertEquals("blue", head.getProperty("color"));

      TableElementDef table = (TableElementDef) sheet.getElement(1);
      TableElementDef table2 = (TableElementDef) sheet2.getElement(1);

      assertTableEquals(table.getTable(), table2.getTable());
      // The binding is compared by its written XML, so any difference in its condition list shows
      // up as a text difference.
      assertEquals(xml(table.getBindingAttr()), xml(table2.getBindingAttr()));
      // 4 is the alignment createReport passes to setColAlignment for the Qty column.
      assertEquals(Integer.valueOf(4), table2.getColAttribute("Qty").alignment);
      assertEquals("report.srt",
                   table2.getHyperlink("Name").getLink());

      SectionElementDef sec2 = (SectionElementDef) sheet2.getElement(2);
      // The section content is the SectionBand array createReport sets on its DefaultSectionLens;
      // band 0 is its only band.
      SectionBand band = ((SectionBand[]) sec2.getSection().getSectionContent())[0];

      assertEquals(2, band.getElementCount());
      assertEquals("Name", band.getBinding(band.getElement(0).getID()));
      // The second element of the band is qty, added at x 80 with width 80 and height 18.
      assertEquals(new Rectangle(80, 0, 80, 18), band.getBounds(1));
      // The band height is a float, so it is compared with a small tolerance.
      assertEquals(0.3f, band.getHeight(), 0.001);
      assertTableEquals(((SectionElementDef) sheet.getElement(2)).getTable(),
                        sec2.getTable());

      ChartElementDef chart2 = (ChartElementDef) sheet2.getElement(3);

      assertEquals(4, chart2.getSize().width, 0);
      assertEquals(2, chart2.getSize().height, 0);
      assertEquals("Q2", chart2.getChart().getLabel(1));
      assertEquals("West", chart2.getChart().getDatasetLabel(1));
      // Dataset 1 is the West row {4, 5, 6}; its value at label index 2 (Q3) is 6.
      assertEquals(6.0, chart2.getChart().getData(1, 2).doubleValue(), 0);
      assertEquals("Boxes", chart2.getYTitle());

      PageLayout layout = ((PageLayoutElementDef) sheet2.getElement(4)).getPageLayout();
      PageArea area = layout.getPageAreas()[0];
      FixedContainer fixed = area.getElements();

      assertEquals(2, layout.getPageAreas().length);
      assertEquals(1.5, area.y, 0);
      assertFalse(area.isFlow());
      assertEquals("In the area", ((TextElementDef) fixed.getElement(0)).getText());
      assertEquals(new Rectangle(0, 0, 100, 20), fixed.getBounds(0));
      assertEquals(1, layout.getShapes().length);

      // The separator style passes through as the same integer that was given to its constructor.
      assertEquals(4097, ((SeparatorElementDef) sheet2.getElement(5)).getStyle());

      ImageElementDef img2 = (ImageElementDef) sheet2.getElement(6);

      // The image is embedded, so its 4 by 3 pixels must be written into the template and decoded
      // again.
      assertEquals(4, img2.getImage().getWidth(null));
      assertEquals(3, img2.getImage().getHeight(null));

      // the report settings, parameters and running totals
      assertEquals(4, sheet2.getPageNumberingStart());
      assertTrue(sheet2.isHorizontalWrap());
      // The tab stops set were {1, 2.5}; index 1 is the second stop.
      assertEquals(2.5, sheet2.getCurrentTabStops()[1], 0);
      assertEquals("Fruit sales", sheet2.getProperty("report.title"));
      assertEquals("Region",
         ((UserVariable) sheet2.getParameters().nextElement()).getAlias());

      RunningTotalAttr total2 =
         (RunningTotalAttr) sheet2.getRunningTotals().nextElement();

      assertEquals(table.getID(), total2.getDataElement());
      assertEquals("sum", total2.getSummaryCommand());

      // the table settings, also a span and a link beyond the data
      assertTrue(table2.isEmbedWidth());
      assertEquals(2, table2.getMaxColWidth(), 0);
      assertEquals("Name", table2.getClickRangeAttr()[0].getCol());
      // The data has four rows and no Total column, so the span at row 9 and the Total link are
      // settings kept without any cell to hold them.
      assertEquals(new Dimension(2, 1), table2.getCellSpan(9, 1));
      assertEquals("total.srt", table2.getHyperlink("Total").getLink());

      // Index 9 follows from createReport's order: heading 0, table 1, section 2, chart 3, page
      // layout 4, separator 5, image 6, page break 7, text 8, subreport 9, form 10.
      SubreportElementDef sub2 = (SubreportElementDef) sheet2.getElement(9);

      assertTrue(sub2.isFromBean());
      assertEquals("Name", sub2.getParameterLink("fruit"));

      // a form: its labels and fields, their fonts, the text ids
      AttributeFormLens form2 = (AttributeFormLens)
         ((FormElementDef) sheet2.getElement(10)).getForm();

      assertEquals("Price", form2.getObject(0, 1));
      assertEquals("3", form2.getObject(1, 1));
      assertEquals(Font.BOLD, form2.getLabelFont().getStyle());
      assertEquals("price.label",
                   ((FormElementDef) sheet2.getElement(10)).getTextID("Price"));
      assertTrue(((DefaultHeadingLens) head.getTextLens()).getFormat()
                 instanceof RomanHeadingFormat);
      assertEquals(45, chart2.getChartDescriptor().getPlotDescriptor().
                   getValueRotation(), 0);

      // the read report writes the same template again
      String xml2 = writeTemplate(sheet2);
      // The template written from the read sheet must be stable: reading and writing it again
      // gives the same text.
      assertEquals(xml2, writeTemplate(readTemplate(xml2)));
   }

   /**
    * Builder.saveReport and readReport keep the report and its data, so the
    * report read lays out the same pages.
    */
   @Test
   public void keepsTheSavedReportsPages() throws Exception {
      // Read with the file's parent directory, so paths in the template resolve against the
      // resources folder.
      ReportSheet sheet = readTemplate(new File(RES + "sales.srt"));

      ((StyleSheet) sheet).addElement(new PageBreakElementDef(sheet));
      ((StyleSheet) sheet).addElement(new TextElementDef(sheet, "Second page"));

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // saveReport and readReport keep the report with its data, unlike the template round trip.
      Builder.saveReport(sheet, out);
      ReportSheet sheet2 =
         Builder.readReport(new ByteArrayInputStream(out.toByteArray()));

      assertEquals(pageTexts(sheet), pageTexts(sheet2));
      // The added page break splits the report into exactly two pages.
      assertEquals(2, pageTexts(sheet2).size());
   }

   /**
    * The REPORT format keeps the pages of a laid-out report: the report read
    * back prints the same texts on the same pages.
    */
   @Test
   public void readsBackTheLaidOutPages() throws Exception {
      StyleSheet sheet = new StyleSheet();
      // Sixty rows force the table across several pages, so page breaks inside a table are saved
      // and read back too.
      DefaultTableLens data = new DefaultTableLens(60, 2);

      data.setHeaderRowCount(1);
      data.setObject(0, 0, "Fruit");
      data.setObject(0, 1, "Qty");
      data.setBackground(0, 1, Color.yellow);

      for(int r = 1; r < 60; r++) {
         data.setObject(r, 0, "Fruit " + r);
         // Every seventh quantity is null, for example rows 7, 14 and 21, so empty cells must
         // survive the REPORT format.
         data.setObject(r, 1, (r % 7 == 0) ? null : Double.valueOf(r * 1.5));
      }

      // A fixed, non-flowing area holding a positioned text, followed by a flowing area that
      // receives the rest of the report.
      PageArea area = new PageArea(1, 1, 3, 1);
      FixedContainer fixed = new FixedContainer(sheet);

      fixed.addElement(new TextElementDef(sheet, "In the area"),
                       new Rectangle(0, 0, 100, 20));
      area.setElements(fixed);
      area.setFlow(false);
      sheet.addElement(new PageLayoutElementDef(sheet, new PageLayout(
         new PageArea[] {area, new PageArea(1, 2.5, 6.5, 7)})));
      sheet.addElement(new HeadingElementDef(sheet,
         new fendato.report.lens.DefaultHeadingLens("Fruit", 1)));
      sheet.addElement(new TextElementDef(sheet, "Apples and pears"));
      sheet.addElement(new SeparatorElementDef(sheet, 4097));
      sheet.addElement(new TableElementDef(sheet, data));
      sheet.addElement(new PageBreakElementDef(sheet));
      sheet.addElement(new TextElementDef(sheet, "The end"));

      Vector pages = pageTexts(sheet);
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      Builder.getBuilder(Builder.REPORT, out).write(sheet);

      String xml = out.toString("UTF-8");
      ReportSheet sheet2 = Builder.getBuilder(Builder.REPORT,
         new ByteArrayInputStream(out.toByteArray())).read(".");

      assertTrue(xml, xml.contains("<Page Width=\"612\" Height=\"792\">"));
      // More than two pages means the table itself broke across pages, not only at the explicit
      // page break.
      assertTrue(pages.size() > 2);
      assertEquals(pages, pageTexts(sheet2));
      // The last row prints as Fruit 59 and 59 * 1.5 = 88.5, joined with the bar that pageTexts
      // puts between columns.
      assertTrue(pages.toString(), pages.toString().contains("Fruit 59|88.5"));

      // a table cell keeps its background
      StylePage page = (StylePage) ReportGenerator.generateAll(sheet2).elementAt(1);

      // Page index 1 is the second page; each table paintable on it must still carry the yellow
      // set on cell (0, 1) of the data.
      for(int k = 0; k < page.getPaintableCount(); k++) {
         if(page.getPaintable(k) instanceof TablePaintable) {
            assertEquals(Color.yellow, ((TablePaintable) page.getPaintable(k)).
                         getTable().getBackground(0, 1));
         }
      }
   }

   /**
    * The helper of an element is chosen by its tag, the template version and
    * the kind of file.
    */
   @Test
   public void choosesTheHelperByTagVersionAndType() throws Exception {
      // assertHelper matches the end of the class name, so 4.4 selects the 4.4 helper while 4.5
      // already selects the current one.
      assertHelper("ReportHelper4_4", "<Report/>", "4.4", ReportHelper.TEMPLATE);
      assertHelper("ReportHelper", "<Report/>", "4.5", ReportHelper.TEMPLATE);
      assertHelper("HighlightHelper4_4", "<Highlight/>", "4.4",
                   ReportHelper.TEMPLATE);
      assertHelper("HighlightHelper", "<Highlight/>", "6.0",
                   ReportHelper.TEMPLATE);
      assertHelper("ChartElementHelper5_0", "<ChartElement/>", "5.0",
                   ReportHelper.TEMPLATE);
      assertHelper("ChartElementHelper", "<ChartElement/>", "5.1",
                   ReportHelper.TEMPLATE);
      // The names with a package prefix tell two helpers of the same simple name apart: the one
      // for 5.1 and the one chosen when no version is given.
      assertHelper("old.HighlightAttrHelper", "<highlightGroups/>", "5.1",
                   ReportHelper.TEMPLATE);
      assertHelper("helper.HighlightAttrHelper", "<highlightGroups/>", null,
                   ReportHelper.TEMPLATE);
      // The kind of file matters too: a TableElement in a REPORT file gets its own helper,
      // separate from the template one.
      assertHelper("TableElementReportHelper", "<TableElement/>", "4.4",
                   ReportHelper.REPORT);
      assertHelper("TableElementHelper", "<TableElement/>", "6.0",
                   ReportHelper.TEMPLATE);
      // a filter by its form: a binding class, an old kind, the 4.4 form
      assertHelper("TopNInfoHelper", "<filter class=\"TopNInfo\"/>", "6.0",
                   ReportHelper.TEMPLATE);
      assertHelper("DataAttrHelper", "<filter class=\"SourceAttr\"/>", "6.0",
                   ReportHelper.TEMPLATE);
      assertHelper("old.FilterAttrHelper", "<filter class=\"source\"/>", "5.1",
                   ReportHelper.TEMPLATE);
      assertHelper("FilterAttrHelper4_4", "<filter type=\"crosstab\"/>", "4.4",
                   ReportHelper.TEMPLATE);
      // A tag with no helper yields null rather than an exception.
      assertNull(ReportHelper.getReportHelper(parse("<Unknown/>"), "6.0",
                                              ReportHelper.TEMPLATE));

      // a 4.4 template is read with the 4.4 report attributes
      ReportSheet sheet = readTemplate(new File(RES + "version44.srt"));

      // A 4.4 template is read with its own margin and header-from-edge attributes.
      assertEquals(0.5, sheet.getMargin().top, 0);
      assertEquals(0.8, sheet.getMargin().right, 0);
      assertEquals(0.3, sheet.getHeaderFromEdge(), 0);
      assertEquals("A 4.4 template",
                   ((TextElementDef) ((StyleSheet) sheet).getElement(0)).getText());
   }

   /**
    * A template in the older format is not a template document; Builder
    * falls back to TemplateParser2, which reads it. A laid-out report kept
    * as serialized pages falls back to ReportParser2.
    */
   @Test
   public void fallsBackToTheOlderFormat() throws Exception {
      Builder builder = Builder.getBuilder(Builder.TEMPLATE,
         new FileInputStream(RES + "old-format.srt"));

      // The parser is chosen when the builder is created, before read is called, from what the
      // stream holds.
      assertTrue(builder.getParser() instanceof TemplateParser2);

      StyleSheet sheet = (StyleSheet) builder.read(".");

      assertEquals(0.5, sheet.getMargin().top, 0);
      assertEquals(0.75, sheet.getMargin().left, 0);
      assertEquals(4, sheet.getElementCount());
      assertEquals("Old report",
                   ((HeadingElementDef) sheet.getElement(0)).getText());
      // Element 2 is the third element; its alignment 2 must come from the older format's
      // attributes.
      assertEquals(2, sheet.getElement(2).getAlignment());
      // the table keeps its data past a filter written on several lines
      assertEquals("Apple",
                   ((TableElementDef) sheet.getElement(3)).getTable().getObject(1, 0));
      sheet.setCurrentHeader(256);
      assertEquals("Page header",
                   ((TextElementDef) sheet.getHeaderElement(0)).getText());

      // such a dataset filter is read past its line breaks
      XMLTokenStream in = new XMLTokenStream(new ByteArrayInputStream(
         "<FILTER type=\"dataset\">\n<dataset labelCol=\"Name\">\n</dataset>\n</FILTER>"
         .getBytes("UTF-8")));

      // parse2 takes the opening FILTER tag already read and reads the rest of the filter from the
      // same stream, past the line breaks.
      assertEquals("Name", ((DatasetAttrOld) FilterAttrOld.parse2(
         (XMLTokenStream.Tag) in.getToken(), in)).getLabelColumn());

      // a laid-out report kept as serialized pages, the older REPORT format
      StyleSheet pages = new StyleSheet();
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      pages.addElement(new TextElementDef(pages, "Page one"));
      pages.addElement(new PageBreakElementDef(pages));
      pages.addElement(new TextElementDef(pages, "Page two"));
      // savePages writes the generated pages themselves, not the report, which is the older REPORT
      // format.
      Builder.savePages(ReportGenerator.generateAll(pages).elements(), out);
      builder = Builder.getBuilder(Builder.REPORT,
         new ByteArrayInputStream(out.toByteArray()));

      assertTrue(builder.getParser() instanceof ReportParser2);
      // The pages read back must print the same texts at the same positions as the pages that were
      // saved.
      assertEquals(pageTexts(pages), pageTexts(builder.read(".")));

      // a file of neither format
      try {
         Builder.getBuilder(Builder.TEMPLATE,
            new FileInputStream(RES + "notes.xml")).read(".");
         // Reached only if read succeeds; the expected path is the IOException caught below.
         assertTrue("read a file that is not a template", false);
      }
      catch(java.io.IOException ex) {
         // The message starts with the same text that TemplatePorter prints for such a file.
         assertTrue(ex.getMessage().startsWith("Not a report template"));
      }
   }

   /**
    * A report with an element of each main kind.
    */
   static StyleSheet createReport() {
      // Row 0 holds the column names and the three later rows the data; the numbers are boxed as
      // Integer.
      StyleSheet sheet = new StyleSheet();
      Object[][] rows = {{"Region", "Name", "Qty"}, {"East", "Apple", 3},
                         {"East", "Pear", 5}, {"West", "Plum", 7}};
      DefaultTableLens data = new DefaultTableLens(rows.length, 3);

      for(int r = 0; r < rows.length; r++) {
         for(int c = 0; c < 3; c++) {
            data.setObject(r, c, rows[r][c]);
         }
      }

      // With one header row, row 0 is the header and rows 1 to 3 are data.
      data.setHeaderRowCount(1);
      sheet.addHeaderElement(new TextElementDef(sheet, "Page header"));

      HeadingElementDef head = new HeadingElementDef(sheet,
         new fendato.report.lens.DefaultHeadingLens("Fruit", 2));
      head.setLevel(2);
      head.setFont(new Font("SansSerif", Font.BOLD, 14));
      head.setForeground(Color.blue);
      head.setHyperlink(new Hyperlink("http://example.com/fruit"));
      head.setProperty("color", "blue");
      head.setScript("text = 'Fruit'");
      ((DefaultHeadingLens) head.getTextLens()).setFormat(
         new RomanHeadingFormat());
      sheet.addElement(head);

      TableElementDef table = new TableElementDef(sheet, data);
      // The binding carries one condition, Qty greater than 3, compared after the round trip
      // through its XML.
      BindingAttr binding = new BindingAttr(table.getClass());
      Condition cond = new Condition("integer");
      ConditionList conds = new ConditionList();

      cond.setOperation(Condition.GREATER_THAN);
      cond.addValue(Integer.valueOf(3));
      conds.append(new ConditionItem(new BaseField("Qty"), cond, 0));
      binding.getConditionAttr().setConditionList(conds);
      table.setBindingAttr(binding);
      table.setColAlignment("Qty", 4);
      table.setHyperlink("Name", new Hyperlink("report.srt"));
      table.setBackground(Color.yellow);
      table.setEmbedWidth(true);
      table.setMaxColWidth(2);
      table.setClickRangeAttr(new TableElementDef.ClickRangeAttr[] {
         new TableElementDef.ClickRangeAttr(TableElementDef.ALL_CELLS, "Name")});
      // The span and the Total link lie outside the four rows and three named columns of the data.
      table.setCellSpan(9, 1, new Dimension(2, 1));
      table.setHyperlink("Total", new Hyperlink("total.srt"));
      sheet.addElement(table);

      RunningTotalAttr total = new RunningTotalAttr();
      UserVariable var = new UserVariable("region");

      total.setName("qtyTotal");
      // The running total refers to the table by its ID, so the table must be created first; the
      // test reads this ID back.
      total.setDataElement(table.getID());
      total.setSummaryColumn("Qty");
      total.setSummaryCommand("sum");
      sheet.addRunningTotal(total);
      var.setAlias("Region");
      sheet.addParameter(var);
      sheet.setPageNumberingStart(4);
      sheet.setHorizontalWrap(true);
      sheet.setCurrentTabStops(new double[] {1, 2.5});
      sheet.setProperty("report.title", "Fruit sales");

      SectionElementDef sec = new SectionElementDef(sheet, null);
      SectionBand band = new SectionBand(sheet);
      TextElementDef name = new TextElementDef(sheet, "name");
      TextElementDef qty = new TextElementDef(sheet, "qty");
      DefaultSectionLens lens = new DefaultSectionLens();

      band.setHeight(0.3f);
      band.addElement(name, new Rectangle(0, 0, 80, 18));
      band.addElement(qty, new Rectangle(80, 0, 80, 18));
      // Band bindings are keyed by element ID, mapping each text to a column of the section's
      // table.
      band.setBinding(name.getID(), "Name");
      band.setBinding(qty.getID(), "Qty");
      lens.setSectionContent(new SectionBand[] {band});
      sec.setSection(lens);
      sec.setTable(data);
      sheet.addElement(sec);

      // Two datasets over three labels; each inner array is one dataset, so getData(dataset,
      // label) reads a row of it.
      DefaultChartLens chartData = new DefaultChartLens(
         new String[] {"Q1", "Q2", "Q3"}, new Number[][] {{1, 2, 3}, {4, 5, 6}});
      chartData.setDatasetLabel(0, "East");
      chartData.setDatasetLabel(1, "West");
      ChartElementDef chart = new ChartElementDef(sheet, chartData);
      chart.setSize(new Size(4, 2));
      chart.setYTitle("Boxes");
      chart.getChartDescriptor().getPlotDescriptor().setValueRotation(45);
      sheet.addElement(chart);

      PageArea area = new PageArea(1, 1.5, 3, 1);
      PageArea flow = new PageArea(1, 3, 6.5, 7);
      FixedContainer fixed = new FixedContainer(sheet);
      fixed.addElement(new TextElementDef(sheet, "In the area"),
                       new Rectangle(0, 0, 100, 20));
      area.setElements(fixed);
      area.setFlow(false);
      PageLayout layout = new PageLayout(new PageArea[] {area, flow});
      // One line shape across the page, checked only by count after the round trip.
      layout.setShapes(new PageLayout.Shape[] {
         new PageLayout.Line(1, 2.7, 7.5, 2.7)});
      sheet.addElement(new PageLayoutElementDef(sheet, layout));

      sheet.addElement(new SeparatorElementDef(sheet, 4097));

      BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
      ImageElementDef img = new ImageElementDef(sheet);
      image.setRGB(1, 1, 0xFF0000);
      img.setEmbedded(true);
      img.setImage(image);
      sheet.addElement(img);

      sheet.addElement(new PageBreakElementDef(sheet));
      sheet.addElement(new TextElementDef(sheet, "The end"));

      SubreportElementDef sub = new SubreportElementDef(sheet);
      DefaultFormLens fields = new DefaultFormLens();
      FormElementDef form = new FormElementDef(sheet, fields);

      // The second argument is read back as isFromBean in the test above.
      sub.setResource("fruitBean", true);
      sub.setParameterLink("fruit", "Name");
      sheet.addElement(sub);
      fields.setFieldCount(2);
      fields.setLabel(0, "Name");
      fields.setField(0, "Apple");
      fields.setLabel(1, "Price");
      fields.setField(1, "3");
      ((AttributeFormLens) form.getForm()).setLabelFont(
         new Font("Serif", Font.BOLD, 12));
      form.setTextID("Price", "price.label");
      // Embedded, so the form's labels and fields are written into the template.
      form.setEmbedded(true);
      sheet.addElement(form);
      return sheet;
   }

   /**
    * The texts of the text paintables of each page of a report.
    */
   static Vector pageTexts(ReportSheet sheet) {
      // Lays out all pages; each page gives one Vector of strings, one per text or table
      // paintable, in paint order.
      Vector pages = ReportGenerator.generateAll(sheet);
      Vector texts = new Vector();

      for(int i = 0; i < pages.size(); i++) {
         StylePage page = (StylePage) pages.elementAt(i);
         Vector ptexts = new Vector();

         for(int k = 0; k < page.getPaintableCount(); k++) {
            Paintable pt = page.getPaintable(k);

            if(pt instanceof TextPaintable) {
               // The position is part of the string, so a text that moves on the page counts as a
               // difference.
               ptexts.addElement(((TextPaintable) pt).getText() + " @" +
                                 pt.getBounds().x + "," + pt.getBounds().y);
            }
            else if(pt instanceof TablePaintable) {
               // the printed cells: the header rows and the body region
               TableLens lens = ((TablePaintable) pt).getTable();
               // The region gives the body rows this paintable prints; the header rows come from
               // the lens's header row count.
               Rectangle region = ((TablePaintable) pt).getTableRegion();
               StringBuffer buf = new StringBuffer("table @" + pt.getBounds());

               // Rows before region.y are skipped unless they are header rows; with one header row
               // and a region from row 30 of height 29, rows 0 and 30 to 58 are printed.
               for(int r = 0; r < region.y + region.height; r++) {
                  if(r < region.y && r >= lens.getHeaderRowCount()) {
                     continue;
                  }

                  for(int c = 0; c < lens.getColCount(); c++) {
                     // Each row starts on a new line and its cells are joined by a bar.
                     buf.append((c == 0 ? "\n" : "|") + lens.getObject(r, c));
                  }
               }

               ptexts.addElement(buf.toString());
            }
         }

         texts.addElement(ptexts);
      }

      return texts;
   }

   /**
    * Compares two tables cell by cell after checking that their column and header row counts
    * match.
    */
   static void assertTableEquals(TableLens t1, TableLens t2) {
      assertEquals(t1.getColCount(), t2.getColCount());
      assertEquals(t1.getHeaderRowCount(), t2.getHeaderRowCount());

      // Loops while either table still has row r, so a table with extra rows is not cut off at the
      // length of the shorter one.
      for(int r = 0; t1.moreRows(r) || t2.moreRows(r); r++) {
         for(int c = 0; c < t1.getColCount(); c++) {
            assertEquals(r + "," + c, t1.getObject(r, c), t2.getObject(r, c));
         }
      }
   }

   static void assertHelper(String name, String xml, String version, int type)
      throws Exception
   {
      // Builds the helper for a parsed element, a version that may be null, and a file kind from
      // ReportHelper.
      ReportHelper helper = ReportHelper.getReportHelper(parse(xml), version,
                                                         type);

      assertNotNull(xml, helper);
      // The check on the end of the class name with a leading dot also matches a package segment,
      // as in old.HighlightAttrHelper.
      assertTrue(helper.getClass().getName(),
                 helper.getClass().getName().endsWith("." + name));
   }

   /**
    * Parses a string of XML and returns its root element, as getReportHelper expects.
    */
   static Element parse(String xml) throws Exception {
      return Tool.parseXML(new ByteArrayInputStream(xml.getBytes("UTF-8")))
         .getDocumentElement();
   }

   /**
    * Writes a binding attribute into a string, so two bindings compare by their XML text.
    */
   static String xml(BindingAttr attr) {
      StringWriter buf = new StringWriter();
      PrintWriter writer = new PrintWriter(buf);

      attr.writeXML(writer);
      writer.flush();
      return buf.toString();
   }

   /**
    * Decoded as UTF-8, the same encoding readTemplate uses when it turns text back into bytes.
    */
   static String writeTemplate(ReportSheet sheet) throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      Builder.getBuilder(Builder.TEMPLATE, out).write(sheet);
      return out.toString("UTF-8");
   }

   /**
    * Reads with the current directory as the base for relative paths.
    */
   static ReportSheet readTemplate(String xml) throws Exception {
      return Builder.getBuilder(Builder.TEMPLATE,
         new ByteArrayInputStream(xml.getBytes("UTF-8"))).read(".");
   }

   static ReportSheet readTemplate(File file) throws Exception {
      InputStream in = new FileInputStream(file);

      try {
         // The file's parent is the base for relative paths in the template.
         return Builder.getBuilder(Builder.TEMPLATE, in).read(file.getParent());
      }
      finally {
         // The stream is closed in finally, whether the read succeeds or throws.
         in.close();
      }
   }

   /**
    * Renders a report as plain text; the porter test compares reports by this output.
    */
   static String toText(ReportSheet sheet) throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      Builder.getBuilder(Builder.TEXT, out).write(sheet);
      return out.toString("UTF-8");
   }
}
