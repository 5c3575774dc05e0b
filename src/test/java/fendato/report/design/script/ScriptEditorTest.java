/*
 * Each script property editor is shown with later over a text area and found by its title,
 * Property Value. The font editor's chooser picks SansSerif, size 14 and bold. A row border
 * assignment is then appended, and the line editor writes THICK_LINE after it. The exact script
 * text is checked and then run through the report generator on a one-column table element, to
 * confirm the font and border it sets. Last, the format editor refuses a bad date pattern, writing
 * null, and writes an array literal for a valid number pattern.
 */
package fendato.report.design.script;

import fendato.report.Common;
import fendato.report.StyleConstants;
import fendato.report.StyleSheet;
import fendato.report.design.LineCombo;
import fendato.report.internal.ReportGenerator;
import fendato.report.internal.TableElementDef;
import fendato.report.lens.DefaultTableLens;

import java.awt.Component;
import java.awt.Font;
import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import org.junit.Test;

import static fendato.report.design.DialogDriver.*;
import static org.junit.Assert.*;

/**
 * The script property editors insert a font, a line style and a format
 * into a script; the script sets them on a table (needs a display).
 */
public class ScriptEditorTest {
   @Test
   public void editorsWriteValuesTheScriptSets() throws Exception {
      final JTextArea script = new JTextArea("font = ");

      // The editor inserts its value at the caret, so the caret goes to the end for the value to
      // land after "font = ".
      script.setCaretPosition(script.getText().length());
      show(new JSFontEditor(), script);

      final Window fontEditor = waitFor("Property Value");

      // The ... button opens a modal chooser, so the click is queued with later and option waits
      // for the chooser pane.
      later(new Runnable() {
         public void run() {
            button(fontEditor, "...").doClick();
         }
      });

      final JOptionPane chooser = option();

      run(new Runnable() {
         public void run() {
            Component[] comps = all(chooser);
            int n = 0;

            // The first JComboBox gets the family and any later one the size; in the expected text
            // SansSerif-1-14, the 1 is Font.BOLD, whose value is 1.
            for(int i = 0; i < comps.length; i++) {
               if(comps[i] instanceof JComboBox) {
                  ((JComboBox) comps[i]).setSelectedItem(n++ == 0 ? "SansSerif" : "14");
               }
               else if(comps[i] instanceof JCheckBox &&
                       ((JCheckBox) comps[i]).getText().equals("Bold"))
               {
                  ((JCheckBox) comps[i]).setSelected(true);
               }
            }

            button(chooser, "OK").doClick();
         }
      });
      // The caret is moved to the end again after append, so the line editor writes after
      // "table.rowBorder[0][0] = ".
      run(new Runnable() {
         public void run() {
            button(fontEditor, "OK").doClick();
            script.append("; table.rowBorder[0][0] = ");
            script.setCaretPosition(script.getText().length());
         }
      });

      show(new JSLineEditor(), script);

      final Window lineEditor = waitFor("Property Value");

      run(new Runnable() {
         public void run() {
            ((LineCombo) findClass(lineEditor, LineCombo.class)).
               setSelectedLineStyle(StyleConstants.THICK_LINE);
            button(lineEditor, "OK").doClick();
         }
      });

      assertEquals("font = 'SansSerif-1-14'; " +
                   "table.rowBorder[0][0] = StyleReport.THICK_LINE",
                   script.getText());

      // the script sets the font and the border of the table
      StyleSheet report = new StyleSheet();
      // Two rows and one column: a header cell Amount over the value 1234.5.
      DefaultTableLens table = new DefaultTableLens(2, 1);

      table.setObject(0, 0, "Amount");
      table.setObject(1, 0, new Double(1234.5));

      TableElementDef elem = new TableElementDef(report, table);

      report.addElement(elem);
      elem.setScript(script.getText());
      // Generating runs the element script, which sets the element font and the top table's border
      // of cell row 0, column 0.
      ReportGenerator.generateAll(report);

      assertEquals("SansSerif", elem.getFont().getName());
      assertEquals(Font.BOLD, elem.getFont().getStyle());
      assertEquals(14, elem.getFont().getSize());
      assertEquals(StyleConstants.THICK_LINE, elem.getTopTable().getRowBorder(0, 0));

      // a format: an invalid pattern is refused and writes null, a valid one the format
      final JTextArea fmt = new JTextArea();

      show(new JSFormatEditor(), fmt);
      formatPattern("Date", "yyyy-qq");
      assertEquals("Invalid format pattern: yyyy-qq", closeMessage());
      // The refusal message is closed first; the editor then closes, and only then does the text
      // area hold null.
      waitClosed();
      assertEquals("null", fmt.getText());

      fmt.setText("");
      show(new JSFormatEditor(), fmt);
      formatPattern("Number", "#,##0.00");
      waitClosed();
      assertEquals("['DecimalFormat','#,##0.00']", fmt.getText());
      // #,##0.00 groups thousands and keeps two decimals, so 1234.5 formats as 1,234.50.
      assertEquals("1,234.50",
                   Common.getFormat("DecimalFormat", "#,##0.00").format(new Double(1234.5)));
   }

   /**
    * Choose a format type and pattern in the shown format editor and press
    * OK.
    */
   private static void formatPattern(final String type, final String pattern)
      throws Exception
   {
      final Window editor = waitFor("Property Value");

      run(new Runnable() {
         public void run() {
            Component[] comps = all(editor);

            for(int i = 0; i < comps.length; i++) {
               // The type radio button is picked by its component name, not its label; the pattern
               // is set through the combo editor, so text outside the list can be typed.
               if(comps[i] instanceof JRadioButton && type.equals(comps[i].getName())) {
                  ((JRadioButton) comps[i]).doClick();
               }
            }

            ((JComboBox) find(editor, "patternCB")).getEditor().setItem(pattern);
         }
      });
      // OK is queued with later, since a refused pattern shows a message that the caller reads
      // with closeMessage.
      later(new Runnable() {
         public void run() {
            button(editor, "OK").doClick();
         }
      });
   }

   private static void show(final JSValueEditor editor, final JTextArea text) {
      later(new Runnable() {
         public void run() {
            editor.show(text);
         }
      });
   }

   /**
    * Polls up to 50 times at 100 ms, about 5 seconds, until no window is showing; if one stays
    * open, it returns without failing, and the next assertion catches the result.
    */
   private static void waitClosed() throws Exception {
      for(int i = 0; i < 50; i++) {
         boolean open = false;
         Window[] wins = Window.getWindows();

         for(int j = 0; j < wins.length; j++) {
            open = open || wins[j].isShowing();
         }

         if(!open) {
            return;
         }

         Thread.sleep(100);
      }
   }
}
