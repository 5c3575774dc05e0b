/*
 * Drives the data binding dialogs through their Swing components, found by name or class with the
 * DialogDriver helpers, and checks what they leave behind. The first test steps through the table
 * binding wizard of a DesignExample, then reads the table's BindingAttr and the generated output.
 * The second opens BindingDialog with only two pane flags and inspects its tabs. The third closes
 * a CrosstabGridDialog by a window event. All three tests share the home setting made once before
 * the class and cleared after it.
 */
package fendato.report.design.binding;

import fendato.report.design.DesignExample;
import fendato.report.filter.CrosstabGrid;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.GroupAttr;
import fendato.widget.STree;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static fendato.report.design.DialogDriver.*;
import static org.junit.Assert.*;

/**
 * The binding dialog on the table of the example report, over the sales
 * query of the test registry (needs a display).
 */
public class BindingDialogTest {
   /**
    * Runs once for the whole class; clearHome below undoes it so the setting does not carry into
    * other test classes.
    */
   @BeforeClass
   public static void home() {
      setHome();
   }

   @AfterClass
   public static void noHome() {
      clearHome();
   }

   /**
    * A condition (after the refused one with no value), a group and a
    * summary chosen in the dialog: Finish binds the table and the report
    * shows the filtered groups.
    */
   @Test
   public void tableBindingGroupsFilteredRows() throws Exception {
      final DesignExample example = new DesignExample();

      run(new Runnable() {
         public void run() {
            example.pack();
            example.setVisible(true);
         }
      });
      // The click goes through later rather than run because it opens the dialog, which waitFor
      // then looks up by its title before anything touches it.
      later(new Runnable() {
         public void run() {
            button(example, "Table Binding...").doClick();
         }
      });

      final Window dialog = waitFor("Data Binding");

      run(new Runnable() {
         public void run() {
            ((STree) findClass(dialog, STree.class)).setSelected("sales^sales", true);
            button(dialog, "Next>>").doClick(); // columns: all of the query
            button(dialog, "Next>>").doClick();

            // The field is picked by its shown text rather than a fixed index, so the test does
            // not depend on the query's column order; if no item reads Units, the selection stays
            // as it was.
            JComboBox fields = (JComboBox) find(dialog, "fieldCB");

            for(int i = 0; i < fields.getItemCount(); i++) {
               if(fields.getItemAt(i).toString().equals("Units")) {
                  fields.setSelectedIndex(i);
               }
            }

            ((JComboBox) find(dialog, "opCB")).setSelectedIndex(3); // greater than
         }
      });

      // Insert with no value should raise a message box, so it is clicked through later and
      // closeMessage returns its text; the empty clause list then shows that nothing was inserted.
      later(new Runnable() {
         public void run() {
            ((AbstractButton) find(dialog, "insertB")).doClick();
         }
      });
      assertEquals("Please enter a value for the condition!", closeMessage());
      assertEquals(0, ((JList) find(dialog, "clauseLT")).getModel().getSize());

      run(new Runnable() {
         public void run() {
            ((JTextField) find(dialog, "valueTF")).setText("2");
            ((AbstractButton) find(dialog, "insertB")).doClick();
            button(dialog, "Next>>").doClick();

            STree tree = (STree) findClass(dialog, STree.class);

            // This pane lists the chosen columns under Selected Fields; region becomes the group
            // and Amount the summary.
            tree.setSelected("Selected Fields^region", true);
            ((AbstractButton) find(dialog, "addGroupB")).doClick();
            tree.setSelected("Selected Fields^Amount", true);
            ((AbstractButton) find(dialog, "addSumB")).doClick();
            button(dialog, "Finish").doClick();
         }
      });

      // Finish has bound the table: one source, one condition (the refused insert added none) and
      // region as group 0.
      BindingAttr battr = example.getTableElement().getBindingAttr();

      assertEquals("sales", battr.getSourceAttr().getSource());
      assertEquals(1, battr.getConditionAttr().getConditionList().getSize());
      assertEquals("region",
                   ((GroupAttr) battr.getSummaryAttr()).getGroup(0).getName());

      String text = example.getOutput();

      // Units > 2 drops the fountain pen (1) and keeps the pencil (10)
      assertFalse(text, text.contains("Fountain pen"));
      // (?s) lets .* span lines; the first pattern needs North, Pencil, 10 units and amount 15 in
      // a row, the second needs West at a line start followed by its total 20.
      assertTrue(text, text.matches("(?s).*North\\s+Pencil\\s+10\\s+15\\s.*"));
      assertTrue(text, text.matches("(?s).*\nWest\\s+20\\s.*"));
      assertTrue(text, text.contains("47.6")); // 15 + 12.6 + 20
      example.dispose();
   }

   /**
    * The dialog opened for the source and conditions shows those panes.
    */
   @Test
   public void flagsChooseThePanes() throws Exception {
      final DesignExample example = new DesignExample();

      later(new Runnable() {
         public void run() {
            // The two flags are ORed into one mask, so the dialog should build exactly two tabs,
            // in the order checked below.
            BindingDialog.show(example, example, example, example.getTableElement(), null,
                               BindingPaneHolder.SOURCE | BindingPaneHolder.CONDITION,
                               "Conditions", false);
         }
      });

      final Window dialog = waitFor("Conditions");
      // Components are read on the event thread inside run and handed out through this array,
      // because anonymous classes capture only final locals.
      final Component[] tabs = new Component[2];

      run(new Runnable() {
         public void run() {
            JTabbedPane folder = (JTabbedPane) findClass(dialog, JTabbedPane.class);

            assertEquals(2, folder.getTabCount());
            tabs[0] = folder.getComponentAt(0);
            tabs[1] = folder.getComponentAt(1);
            button(dialog, "Cancel").doClick();
         }
      });
      assertTrue(tabs[0] instanceof SourcePane);
      assertTrue(tabs[1] instanceof ConditionFilterPane);
      example.dispose();
   }

   /**
    * Closing the grid line dialog of a crosstab drops its edits, as Cancel
    * does.
    */
   @Test
   public void closingTheGridDialogCancels() throws Exception {
      final CrosstabGridDialog[] dialog = new CrosstabGridDialog[1];

      run(new Runnable() {
         public void run() {
            dialog[0] = new CrosstabGridDialog(null, new CrosstabGrid());
            // WINDOW_CLOSING is dispatched directly, as the close button would send it; getGrid
            // must then be null, as after Cancel.
            dialog[0].dispatchEvent(new WindowEvent(dialog[0], WindowEvent.WINDOW_CLOSING));
         }
      });
      assertNull(dialog[0].getGrid());
   }
}
