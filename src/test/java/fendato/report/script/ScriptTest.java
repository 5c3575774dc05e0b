package fendato.report.script;

import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.StyleSheet;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.RunningTotalAttr;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TabElementDef;
import fendato.report.internal.TextElementDef;
import fendato.report.io.Builder;
import fendato.report.io.TextGenerator;
import fendato.report.lens.DefaultChartLens;
import fendato.report.lens.DefaultTableLens;
import fendato.report.vbscript.VBScriptEngine;
import fendato.uql.VariableTable;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.Hashtable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Report scripts: a template whose elements carry JavaScript or VBScript
 * run to text, then the rules of the element wrappers the scripts use.
 */
public class ScriptTest {
   /**
    * Read a template of the test resources with the parameter region =
    * North; the sheet runs its scripts in an engine of its own, a VBScript
    * one where the report says so.
    */
   static ReportSheet open(String name, boolean vb) throws Exception {
      // The template comes from the test resources next to this class.
      ReportSheet sheet = Builder.getBuilder(Builder.TEMPLATE,
         ScriptTest.class.getResourceAsStream(name)).read(".");
      VariableTable vars = new VariableTable();

      vars.put("region", "North");
      // The scripts read the region from this parameter object to print "Sales for North".
      sheet.addScriptObject("parameter", vars);

      if(vb) {
         // Without this property the sheet runs its scripts as JavaScript.
         sheet.setProperty("script.language", "VBScript");
      }

      return sheet;
   }

   static String toText(ReportSheet sheet) throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      // onLoad has to run before generation, or "Loaded 2 regions" would not be in the text.
      sheet.runOnLoad();
      new TextGenerator(out).generate(sheet);
      return out.toString("UTF8");
   }

   @Test
   public void javaScriptChangesTextAndColorAndRunsOnLoad() throws Exception {
      ReportSheet sheet = open("sales-js.srt", false);
      String text = toText(sheet);

      assertTrue(text, text.contains("Sales for North: 120"));
      assertTrue(text, text.contains("Loaded 2 regions"));
      assertEquals(Color.red, sheet.getElement("Text1").getForeground());

      // a syntax error: the element keeps its text, the report prints
      sheet = open("sales-js.srt", false);
      // The brace is never closed. The script fails to compile and the element keeps its template
      // text "title".
      sheet.getElement("Text1").setScript("text = 'a';\nif(x > {");
      text = toText(sheet);
      assertTrue(text, text.contains("title"));

      // a runtime error names the line
      try {
         ScriptEngine engine = new ScriptEngine();
         engine.init(open("sales-js.srt", false), new Hashtable());
         // The failure is in the second line of the script. assertTrue(false) throws an
         // AssertionError, which is not a RuntimeException, so the catch cannot swallow a missing
         // error.
         engine.exec(engine.compile("var a = 1;\nnoSuch.go();"), null);
         assertTrue(false);
      }
      catch(RuntimeException ex) {
         assertTrue(ex.getMessage(), ex.getMessage().endsWith("at line 2"));
      }
   }

   @Test
   public void vbScriptDoesTheSame() throws Exception {
      ReportSheet sheet = open("sales-vb.srt", true);
      String text = toText(sheet);

      assertTrue(text, text.contains("Sales for North: 120"));
      assertTrue(text, text.contains("Loaded 2 regions"));
      assertEquals(Color.red, sheet.getElement("Text1").getForeground());

      sheet = open("sales-vb.srt", true);
      sheet.getElement("Text1").setScript("text = \"a\"\nIf x > 1\n");
      text = toText(sheet);
      assertTrue(text, text.contains("title"));

      try {
         // The catch takes Exception, and the AssertionError thrown when compile succeeds is not
         // one, so that failure still fails the test.
         new VBScriptEngine().compile("text = \"a\"\nIf x > 1\n");
         assertTrue(false);
      }
      catch(Exception ex) {
         assertTrue(ex.getMessage(), ex.getMessage().contains("line 2"));
      }
   }

   @Test
   public void tableRowsAndColumns() throws Exception {
      StyleSheet sheet = new StyleSheet();
      DefaultTableLens table = new DefaultTableLens(3, 2);

      table.setObject(0, 0, "Name");
      table.setObject(0, 1, "Amount");
      table.setObject(1, 0, "East");
      table.setObject(1, 1, Integer.valueOf(120));
      table.setObject(2, 0, "West");
      table.setObject(2, 1, Integer.valueOf(80));
      sheet.addElement(new TableElementDef(sheet, table));

      ScriptEngine engine = new ScriptEngine();
      engine.init(sheet, new Hashtable());

      // rows from the header row, columns by index, header or T.header
      assertEquals(3, num(engine.evaluate("Table1.table.length")));
      assertEquals(2, num(engine.evaluate("Table1.table[1].length")));
      assertEquals("Amount", engine.evaluate("Table1.table[0][1]"));
      assertEquals("West", engine.evaluate("Table1.table[2]['Name']"));
      assertEquals("West", engine.evaluate("Table1.table[2]['T.Name']"));
      // A row past the end gives null, not an error.
      assertEquals(null, engine.evaluate("Table1.table[3]"));

      // cells and cell attributes are set on the table
      engine.evaluate("Table1.table[2]['Amount'] = 95");
      // A script array of red, green and blue becomes a Color.
      engine.evaluate("Table1.table.background[1][0] = [255, 0, 0]");
      assertEquals(95, num(table.getObject(2, 1)));
      assertEquals(Color.red, table.getBackground(1, 0));
      // border rows and columns start at -1
      engine.evaluate("Table1.table.rowBorder[-1][-1] = StyleReport.THICK_LINE");
      assertEquals(fendato.report.StyleConstants.THICK_LINE,
                   table.getRowBorder(-1, -1));

      // an array of rows replaces the table, the first row the header
      engine.evaluate("Table1.table = [['A', 'B'], [1, 2], [3, 4]]");
      assertEquals(4, num(engine.evaluate("Table1.table[2]['B']")));
      assertEquals("A", ((TableElementDef) sheet.getElement("Table1"))
                   .getTable().getObject(0, 0));
   }

   @Test
   public void sectionBandsAndFields() throws Exception {
      ScriptEngine engine = new ScriptEngine();
      ReportSheet sheet = open("section.srt", false);

      engine.init(sheet, new Hashtable());

      // header band, then content band; by part too
      assertEquals(2, num(engine.evaluate("Section1.band.length")));
      assertEquals(1, num(engine.evaluate("Section1.band.content.length")));
      assertEquals(Boolean.TRUE, engine.evaluate(
         "Section1.band[1] == Section1.band.content[0]"));
      // the elements of a band by index and id are the report's objects
      assertEquals(Boolean.TRUE, engine.evaluate(
         "Section1.band[1].element['Text3'] == Text3 && " +
         "Section1.band[1].element[0] == Text2"));
      // band properties change the band, in inches
      engine.evaluate("Section1.band[0].height = 0.5");
      assertEquals(0.5, num2(engine.evaluate("Section1.band.header[0].height")),
                   0.001);
      // an element in a band: its bounds in inches, its band's fields
      assertEquals(80 / 72.0, num2(engine.evaluate("Text3.bounds.x")), 0.001);

      // the content band script sees the fields of each row
      String text = toText(sheet);

      // (?s) lets .* cross line breaks, so the rows may be on separate lines but must keep this
      // order.
      assertTrue(text, text.matches("(?s).*Apple few.*Pear many.*Plum many.*"));
   }

   @Test
   public void runningTotalsWithAnArgument() throws Exception {
      StyleSheet sheet = new StyleSheet();
      DefaultTableLens table = new DefaultTableLens(6, 2);
      // Sorted, the amounts are 5, 10, 20, 30, 40. The weighted sum is 5·1 + 30·2 + 10·1 + 20·3 +
      // 40·1 = 175 over a total quantity of 8.
      int[] amounts = {5, 30, 10, 20, 40}, qtys = {1, 2, 1, 3, 1};
      String[] formulas = {"NthLargest(2)", "PthPercentile(50)",
                           "WeightedAverage(Qty)"};

      table.setObject(0, 0, "Amount");
      table.setObject(0, 1, "Qty");

      for(int r = 1; r < 6; r++) {
         table.setObject(r, 0, Integer.valueOf(amounts[r - 1]));
         table.setObject(r, 1, Integer.valueOf(qtys[r - 1]));
      }

      sheet.addElement(new TableElementDef(sheet, table));

      // One running total for each formula, named T0 to T2, which is how the text script reads
      // them.
      for(int i = 0; i < formulas.length; i++) {
         RunningTotalAttr total = new RunningTotalAttr();

         total.setName("T" + i);
         total.setDataElement("Table1");
         total.setSummaryColumn("Amount");
         total.setSummaryCommand(formulas[i]);
         sheet.addRunningTotal(total);
      }

      TextElementDef text = new TextElementDef(sheet, "x");

      text.setScript("text = runningTotal['T0'] + ' ' + runningTotal['T1'] +" +
                     " ' ' + runningTotal['T2']");
      sheet.addElement(text);
      // 2nd largest 30, median by nearest rank 20, 175 / 8 = 21.875
      String out = toText(sheet);
      assertTrue(out, out.contains("30 20 21.875"));
   }

   @Test
   public void arraysAndConversions() throws Exception {
      StyleSheet sheet = new StyleSheet();
      // Two datasets of three values each.
      DefaultChartLens data = new DefaultChartLens(2, 3);

      data.setData(1, 2, Integer.valueOf(12));
      sheet.addElement(new ChartElementDef(sheet, data));
      sheet.addElement(new TabElementDef(sheet, 0, new double[] {1}));

      ScriptEngine engine = new ScriptEngine();
      engine.init(sheet, new Hashtable());

      // chart data: datasets of values
      assertEquals(2, num(engine.evaluate("Chart1.dataset.length")));
      assertEquals(12, num(engine.evaluate("Chart1.dataset[1][2]")));
      engine.evaluate("Chart1.dataset[0][1] = 7");
      assertEquals(7, num(data.getData(0, 1)));
      // Assigning an array replaces the data, giving three datasets of two values.
      engine.evaluate("Chart1.dataset = [[1, 2], [3, 4], [5, 6]]");
      assertEquals(6, num(engine.evaluate("Chart1.dataset[2][1]")));
      // an array property: item by item, of a fixed length
      engine.evaluate("Chart1.lineStyle[0] = StyleReport.DASH_LINE");
      assertEquals(fendato.report.StyleConstants.DASH_LINE,
                   num(engine.evaluate("Chart1.lineStyle[0]")));
      // lineStyle keeps its length of 10 whatever the number of datasets.
      assertEquals(10, num(engine.evaluate("Chart1.lineStyle.length")));

      // script arrays become Java arrays of the property type
      engine.evaluate("Tab1.tabStops = [0.5, 2]");
      assertEquals(2.0, ((TabElementDef) sheet.getElement("Tab1"))
                   .getTabStops()[1], 0.001);
      assertEquals(Boolean.TRUE, engine.evaluate(
         "isArray(Chart1.dataset) && isArray([1]) && !isArray('a')"));
      // A pair of class name and pattern is turned into that kind of Format.
      assertEquals(new DecimalFormat("#,##0"), PropertyDescriptor.convert(
         new String[] {"DecimalFormat", "#,##0"}, java.text.Format.class));
      // An int is read as RGB, so 0xff0000 becomes red.
      assertEquals(new Color(0xff0000), PropertyDescriptor.convert(
         Integer.valueOf(0xff0000), Color.class));
      assertEquals("a|b", VBScriptEngine.Join(new Object[] {"a", "b"}, "|"));
   }

   /**
    * The engine returns its numbers as whatever Number type it likes, so the compare goes through
    * intValue.
    */
   static int num(Object val) {
      return ((Number) val).intValue();
   }

   static double num2(Object val) {
      return ((Number) val).doubleValue();
   }
}
