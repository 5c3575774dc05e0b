/*
 * Opens the example report and creates the data view SalesView over the sales query through the
 * data view dialogs, after checking that an empty name is refused. The view gets a condition Big
 * (Units greater than 2), a column view All, a group ByRegion on region and a summary Total of
 * Amount. The table is then bound to the group, the summary and the condition in the data view
 * binding dialog. The test checks the name of the bound view, that the summary attribute is a
 * GroupAttr, and parts of the printed output.
 */
package fendato.report.design.dataview;

import fendato.report.design.DesignExample;
import fendato.report.internal.binding.GroupAttr;
import fendato.widget.STree;

import java.awt.Component;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static fendato.report.design.DialogDriver.*;
import static org.junit.Assert.*;

/**
 * A data view made in the data view dialogs (a condition, a column view, a
 * group and a summary) and the table of the example report bound to it
 * (needs a display).
 */
public class DataViewDialogTest {
   @BeforeClass
   public static void home() {
      setHome();
   }

   @AfterClass
   public static void noHome() {
      clearHome();
   }

   @Test
   public void tableBoundToDataViewShowsItsGroups() throws Exception {
      final DesignExample example = new DesignExample();

      // The report window is packed and shown on the event thread before any of its buttons is
      // clicked.
      run(new Runnable() {
         public void run() {
            example.pack();
            example.setVisible(true);
         }
      });
      click(example, "Data Views...");

      final Window list = waitFor("Data View List");

      click(list, "New");

      final Window create = waitFor("New DataView");

      // no name: refused
      click(create, "OK");
      // closeMessage returns the message text and closes it; the create window stays open, and
      // createDataView uses it again to give the name.
      assertEquals("Need to type in dataview name.", closeMessage());

      // sales^sales is a tree path with ^ between levels, in the same form as the Selected
      // Fields^region paths below.
      final Window edit = createDataView(list, create, "SalesView", "sales^sales");
      final JTree tree = (JTree) findClass(edit, DataViewTree.class);

      // The combos are set by index, so the comments naming Units and greater than hold only while
      // the combos list their items in that order.
      addView(edit, tree, "Condition", "Big", null);
      run(new Runnable() {
         public void run() {
            ((JComboBox) find(edit, "fieldCB")).setSelectedIndex(2); // Units
            ((JComboBox) find(edit, "opCB")).setSelectedIndex(3); // greater than
            ((JTextField) find(edit, "valueTF")).setText("2");
            ((AbstractButton) find(edit, "insertB")).doClick();
         }
      });
      // The column view is added before the group and the summary, and each addView adds its view
      // to the same tree.
      addColumnView(edit, tree, "All");
      addView(edit, tree, "Group", "ByRegion", null);
      addField(edit, "Selected Fields^region", "addGroupB");
      addView(edit, tree, "Summary", "Total", null);
      addField(edit, "Selected Fields^Amount", "addSumB");
      run(new Runnable() {
         public void run() {
            button(edit, "OK").doClick();
         }
      });
      run(new Runnable() {
         public void run() {
            button(list, "Close").doClick();
         }
      });

      // bind the table to the data view: grouping, columns, condition
      click(example, "Data View Binding...");

      final Window bind = waitFor("Data View Binding");

      run(new Runnable() {
         public void run() {
            // The indices choose the group and summary views; index 0 stands for no view, as
            // bindGroupView in the binding test passes it for no summary.
            selectViews(bind, 1, 1); // ByRegion, Total
            button(bind, "Next>>").doClick();
            button(bind, "Next>>").doClick();

            // Two Next>> presses reach the condition page, where the first JList found holds the
            // conditions of the view, and Big is selected.
            JList conds = (JList) findClass(bind, JList.class);

            conds.setSelectedIndex(0);

            Component[] comps = all(bind);

            // The add arrow has no label, so it is found as the first showing button with empty
            // text; break makes sure it is clicked once, adding only the selected condition.
            for(int i = 0; i < comps.length; i++) {
               if(comps[i] instanceof AbstractButton && comps[i].isShowing() &&
                  "".equals(((AbstractButton) comps[i]).getText()))
               {
                  ((AbstractButton) comps[i]).doClick(); // the add arrow
                  break;
               }
            }

            button(bind, "Finish").doClick();
         }
      });

      // The binding keeps the view by name, and the group view makes the summary attribute a
      // GroupAttr.
      assertEquals("SalesView",
         example.getTableElement().getDataViewAttr().getDataViewName());
      assertTrue(example.getTableElement().getBindingAttr().getSummaryAttr()
                 instanceof GroupAttr);

      String text = example.getOutput();

      // The output is matched loosely: the Fountain pen row must be absent once the condition
      // applies, and North must start a line followed by 15.
      assertFalse(text, text.contains("Fountain pen"));
      assertTrue(text, text.matches("(?s).*\nNorth\\s+15\\s.*"));
      assertTrue(text, text.contains("47.6"));
      example.dispose();
   }

   /**
    * The tree selection and the button click run together on the event thread: the path picks a
    * field, and the named button adds it to the view being edited.
    */
   private static void addField(final Window edit, final String path,
                                final String button)
      throws Exception
   {
      run(new Runnable() {
         public void run() {
            ((STree) findClass(edit, STree.class)).setSelected(path, true);
            ((AbstractButton) find(edit, button)).doClick();
         }
      });
   }
}
