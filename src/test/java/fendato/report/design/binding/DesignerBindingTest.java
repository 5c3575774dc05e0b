package fendato.report.design.binding;

import fendato.report.ReportEnv;
import fendato.report.design.DesignExample;
import fendato.report.design.dataview.DataViewTree;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.TableOption;
import fendato.report.internal.binding.TopNInfo;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.QueryRegistry;
import fendato.util.internal.NumField;
import fendato.widget.STree;

import java.awt.Component;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static fendato.report.design.DialogDriver.*;
import static org.junit.Assert.*;

/**
 * The binding and data view dialogs of the example report over a sales
 * query with a date column (needs a display): crosstab totals and top N,
 * the options of tables, dates typed in conditions, formula fields written
 * through their button, and data views bound with a group view alone.
 */
public class DesignerBindingTest {
   @BeforeClass
   public static void home() {
      // Its own home, whose sales query has a date column. The registries are cleared as setHome
      // does.
      ReportEnv.setProperty("sree.home", "src/test/resources/fendato/report/designer");
      DataSourceRegistry.clear();
      QueryRegistry.clear();
   }

   @AfterClass
   public static void noHome() {
      clearHome();
   }

   /**
    * A crosstab with grand totals and the top 2 regions keeps them when
    * the dialog is passed again, and the total options then take effect.
    */
   @Test
   public void crosstabKeepsTotalsAndTopN() throws Exception {
      DesignExample example = open();
      final Window dialog = binding(example);

      run(new Runnable() {
         public void run() {
            // From the source, Next leads to the columns, the conditions, the group and summary
            // page, and then the options (1 to 4).
            next(dialog, 3);
            button(dialog, "Crosstab Table").doClick();
            addField(dialog, "Selected Fields^region", "addRowB");
            addField(dialog, "Selected Fields^product", "addColB");
            addField(dialog, "Selected Fields^Amount", "addSumB");
            button(dialog, "Finish").doClick();
         }
      });

      // the totals and the top N of a template's crosstab
      CrosstabAttr cattr = (CrosstabAttr)
         example.getTableElement().getBindingAttr().getSummaryAttr();
      // The top N and the totals are set in code, not in the dialog, and must survive the next
      // pass.
      TopNInfo topn = new TopNInfo();

      cattr.setSuppressRowGrandTotal(false);
      cattr.setSuppressColumnGrandTotal(false);
      topn.setTopN(2);
      // Column 0 is Amount, the only summary.
      topn.setTopNSummaryCol(0);
      cattr.setTopN(cattr.getRowHeader(0), topn);
      example.refresh();

      final Window again = binding(example);

      run(new Runnable() {
         public void run() {
            next(again, 4); // the crosstab and its options
            JTextField label = (JTextField) findClass(again, JTextField.class);

            assertTrue(label.isEnabled()); // Grand Total Label
            label.setText("All");
            button(again, "Row Total On Top").doClick();
            button(again, "Finish").doClick();
         }
      });

      String text = example.getOutput();

      // Top 2 regions keep North (70) and West (45) and drop South. The totals are taken over
      // those rows: 30 + 20 = 50, 40 + 25 = 65, 70 + 45 = 115.
      assertFalse(text, text.contains("South"));
      assertTrue(text, text.matches("(?s).*Ink\\s+Pencil\\s+All\\s+" +
         "All\\s+50\\s+65\\s+115\\s+North\\s+30\\s+40\\s+70\\s+" +
         "West\\s+20\\s+25\\s+45\\s.*"));
      example.dispose();
   }

   /**
    * A plain table gets the group options; with a group, Show Group Column
    * shows the region on every row of the in-place groups.
    */
   @Test
   public void tableOptionsShowGroupColumn() throws Exception {
      DesignExample example = open();
      final Window dialog = binding(example);

      run(new Runnable() {
         public void run() {
            next(dialog, 4);
            assertNull(find(dialog, "sortRowCB")); // no crosstab options
            // button() throws when the button is not shown, so the call alone checks for it.
            button(dialog, "Show Group Column"); // but the group options
            button(dialog, "Finish").doClick();
         }
      });

      BindingAttr battr = example.getTableElement().getBindingAttr();

      assertTrue(battr.getBindingOption() instanceof TableOption);

      final Window again = binding(example);

      run(new Runnable() {
         public void run() {
            next(again, 3);
            addField(again, "Selected Fields^region", "addGroupB");
            addField(again, "Selected Fields^Amount", "addSumB");
            ((JList) find(again, "groupLT")).setSelectedIndex(0);
            // One page on, from the summary page to the options.
            next(again, 1);
            button(again, "Group Header In-place").setSelected(true);
            button(again, "Show Group Column").setSelected(true);
            button(again, "Finish").doClick();
         }
      });

      // the group selected last time is passed again
      final Window third = binding(example);

      run(new Runnable() {
         public void run() {
            next(third, 4);
            button(third, "Finish").doClick();
         }
      });

      String text = example.getOutput();

      // North shows again on the Ink row, so the group column is shown on every row.
      assertTrue(text, text.matches("(?s).*North\\s+Pencil\\s+10\\s+40\\s+" +
                                    "2024-03-05\\s+North\\s+Ink\\s.*"));
      example.dispose();
   }

   /**
    * A date typed in a condition keeps the rows from June on; a text that
    * is no date is refused.
    */
   @Test
   public void dateTypedInCondition() throws Exception {
      DesignExample example = open();
      final Window dialog = binding(example);

      run(new Runnable() {
         public void run() {
            // The conditions page.
            next(dialog, 2);
            ((JComboBox) find(dialog, "fieldCB")).setSelectedIndex(4); // ODate
            ((JComboBox) find(dialog, "opCB")).setSelectedIndex(3); // greater than
            ((JTextField) find(dialog, "valueTF")).setText("June");
         }
      });
      // The text June is refused with a modal message, so insertB is clicked later.
      later(new Runnable() {
         public void run() {
            ((AbstractButton) find(dialog, "insertB")).doClick();
         }
      });
      assertEquals("Invalid value for the field type (date): June",
                   closeMessage());
      run(new Runnable() {
         public void run() {
            ((JTextField) find(dialog, "valueTF")).setText("2024-06-01");
            ((AbstractButton) find(dialog, "insertB")).doClick();
            button(dialog, "Finish").doClick();
         }
      });

      String text = example.getOutput();

      assertTrue(text, text.matches("(?s).*North\\s+Ink.*South\\s+Ink.*" +
                                    "East\\s+Pencil.*West\\s+Pencil.*"));
      // Both dates are before 2024-06-01, so their rows are dropped.
      assertFalse(text, text.contains("2024-03-05"));
      assertFalse(text, text.contains("2024-05-25"));
      example.dispose();
   }

   /**
    * A new formula field written through its Script Formula... button is
    * added to the columns when its name is accepted; an empty one is not.
    */
   @Test
   public void formulaFieldWrittenByItsButton() throws Exception {
      DesignExample example = open();
      final Window dialog = binding(example);

      run(new Runnable() {
         public void run() {
            // The columns page, where the Formula... button is.
            next(dialog, 1);
         }
      });
      // Formula... and Script Formula... open modal dialogs, so they are clicked later.
      click(dialog, "Formula...");

      final Window field = waitFor("Formula Field");

      click(field, "Script Formula...");

      final JOptionPane editor = option();

      // OK brings up the modal message about the empty name, so it is clicked later.
      later(new Runnable() {
         public void run() {
            ((JTextArea) findClass(editor, JTextArea.class)).setText("field['Amount'] * 2");
            button(editor, "OK").doClick();
         }
      });
      run(new Runnable() { // the editor is closed
         public void run() {
         }
      });
      assertEquals("The field name can not be empty!", closeMessage());
      run(new Runnable() {
         public void run() {
            ((JTextField) find(field, "nameTF")).setText("Double");
         }
      });
      // The editor opens again with the formula written before.
      click(field, "Script Formula...");

      final JOptionPane again = option();

      run(new Runnable() {
         public void run() {
            button(again, "OK").doClick(); // the formula written before
         }
      });
      run(new Runnable() {
         public void run() {
            button(dialog, "Finish").doClick();
         }
      });

      String text = example.getOutput();

      // 80 is Amount 40 times 2. \S+ is the date column.
      assertTrue(text, text.matches("(?s).*North\\s+Pencil\\s+10\\s+40\\s+" +
                                    "\\S+\\s+80\\s.*"));
      example.dispose();
   }

   /**
    * A normal group view with its own summary and top N, and a crosstab
    * group view, each bound without a summary view.
    */
   @Test
   public void groupViewsBoundAlone() throws Exception {
      DesignExample example = open();

      // Opens the modal data view list.
      click(example, "Data Views...");

      final Window list = waitFor("Data View List");

      click(list, "New");

      final Window create = waitFor("New DataView");
      final Window edit = createDataView(list, create, "SalesView", "sales^sales");
      final JTree tree = (JTree) findClass(edit, DataViewTree.class);

      addColumnView(edit, tree, "All");
      // Null keeps the normal group type chosen already.
      addView(edit, tree, "Group", "ByRegion", null);
      run(new Runnable() {
         public void run() {
            addField(edit, "Selected Fields^region", "addGroupB");
            addField(edit, "Selected Fields^Amount", "addSumB");

            ((JList) find(edit, "groupLT")).setSelectedIndex(0);

            // The top N of this group view: top 2 by the sum of Amount.
            TopNPane topn = (TopNPane) findClass(edit, TopNPane.class);

            ((JComboBox) findClass(topn, JComboBox.class)).setSelectedIndex(1); // top
            ((NumField) findClass(topn, NumField.class)).setValue(2);

            Component[] comps = all(topn);
            JComboBox sum = null;

            // There is no break, so the last shown combo box is kept.
            for(int i = 0; i < comps.length; i++) {
               if(comps[i] instanceof JComboBox && comps[i].isShowing()) {
                  sum = (JComboBox) comps[i]; // the last: by the sum of
               }
            }

            sum.setSelectedIndex(0);
         }
      });
      addView(edit, tree, "Group", "Cross", "Crosstab");
      run(new Runnable() {
         public void run() {
            addField(edit, "Selected Fields^region", "addRowB");
            addField(edit, "Selected Fields^product", "addColB");
            addField(edit, "Selected Fields^Amount", "addSumB");
            button(edit, "OK").doClick();
         }
      });
      run(new Runnable() {
         public void run() {
            button(list, "Close").doClick();
         }
      });

      // Index 1 is the first group view (ByRegion), and the summary view is 0 for none.
      bindGroupView(example, 1); // ByRegion

      String text = example.getOutput();

      assertFalse(text, text.contains("South"));
      // The top 2 regions, North 70 and West 45, each end with a group line that starts with the
      // region.
      assertTrue(text, text.matches("(?s).*North\\s+Pencil.*\nNorth\\s+70\\s.*" +
                                    "West\\s+Pencil.*\nWest\\s+45\\s.*"));

      bindGroupView(example, 2); // Cross
      text = example.getOutput();
      // The crosstab view has no top N, so East stays.
      assertTrue(text, text.matches("(?s).*Ink\\s+Pencil\\s+East\\s+8\\s+12\\s+" +
                                    "North\\s+30\\s+40\\s.*"));
      example.dispose();
   }

   private static DesignExample open() throws Exception {
      final DesignExample example = new DesignExample();

      run(new Runnable() {
         public void run() {
            example.pack();
            example.setVisible(true);
         }
      });

      return example;
   }

   /**
    * Open the binding dialog of the table with the sales query chosen.
    */
   private static Window binding(DesignExample example) throws Exception {
      click(example, "Table Binding...");

      final Window dialog = waitFor("Data Binding");

      run(new Runnable() {
         public void run() {
            JTabbedPane folder = (JTabbedPane) findClass(dialog, JTabbedPane.class);

            // Only shown components are found, so the source tab is selected before its tree is
            // searched.
            folder.setSelectedIndex(0);
            ((STree) findClass(dialog, STree.class)).setSelected("sales^sales", true);
         }
      });

      return dialog;
   }

   /**
    * Bind the table to the data view with a group view and no summary
    * view, in the data view binding dialog.
    */
   private static void bindGroupView(DesignExample example, final int index)
      throws Exception
   {
      click(example, "Data View Binding...");

      final Window bind = waitFor("Data View Binding");

      run(new Runnable() {
         public void run() {
            selectViews(bind, index, 0);
            button(bind, "Finish").doClick();
         }
      });
   }

   /**
    * Must run on the event thread. button() throws if Next>> is not shown.
    */
   private static void next(Window dialog, int count) {
      for(int i = 0; i < count; i++) {
         button(dialog, "Next>>").doClick();
      }
   }

   /**
    * Must run on the event thread. A button that is not shown gives null, and the click then
    * fails.
    */
   private static void addField(Window window, String path, String button) {
      ((STree) findClass(window, STree.class)).setSelected(path, true);
      ((AbstractButton) find(window, button)).doClick();
   }
}
