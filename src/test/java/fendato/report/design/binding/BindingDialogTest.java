package fendato.report.design.binding;

import fendato.report.design.DesignExample;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.GroupAttr;
import fendato.widget.STree;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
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

      // The frame must be shown before its buttons can be found, since only shown components are.
      run(new Runnable() {
         public void run() {
            example.pack();
            example.setVisible(true);
         }
      });
      // Table Binding... opens a modal dialog.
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

            JComboBox fields = (JComboBox) find(dialog, "fieldCB");

            // There is no break, so the last Units item wins. Without one, the field stays as it
            // was.
            for(int i = 0; i < fields.getItemCount(); i++) {
               if(fields.getItemAt(i).toString().equals("Units")) {
                  fields.setSelectedIndex(i);
               }
            }

            ((JComboBox) find(dialog, "opCB")).setSelectedIndex(3); // greater than
         }
      });

      // With no value, insertB shows a modal message, so it is clicked later.
      later(new Runnable() {
         public void run() {
            ((AbstractButton) find(dialog, "insertB")).doClick();
         }
      });
      assertEquals("Please enter a value for the condition!", closeMessage());
      // The refused condition is not added to the list.
      assertEquals(0, ((JList) find(dialog, "clauseLT")).getModel().getSize());

      run(new Runnable() {
         public void run() {
            ((JTextField) find(dialog, "valueTF")).setText("2");
            ((AbstractButton) find(dialog, "insertB")).doClick();
            // Next leads to the group and summary page.
            button(dialog, "Next>>").doClick();

            STree tree = (STree) findClass(dialog, STree.class);

            tree.setSelected("Selected Fields^region", true);
            ((AbstractButton) find(dialog, "addGroupB")).doClick();
            tree.setSelected("Selected Fields^Amount", true);
            ((AbstractButton) find(dialog, "addSumB")).doClick();
            button(dialog, "Finish").doClick();
         }
      });

      // Read on the test thread after Finish has run.
      BindingAttr battr = example.getTableElement().getBindingAttr();

      assertEquals("sales", battr.getSourceAttr().getSource());
      assertEquals(1, battr.getConditionAttr().getConditionList().getSize());
      assertEquals("region",
                   ((GroupAttr) battr.getSummaryAttr()).getGroup(0).getName());

      String text = example.getOutput();

      // Units > 2 drops the fountain pen (1) and keeps the pencil (10)
      assertFalse(text, text.contains("Fountain pen"));
      // With (?s), . also matches line ends. \s+ allows any spacing between columns.
      assertTrue(text, text.matches("(?s).*North\\s+Pencil\\s+10\\s+15\\s.*"));
      // The newline ties West to the start of its group line.
      assertTrue(text, text.matches("(?s).*\nWest\\s+20\\s.*"));
      assertTrue(text, text.contains("47.6")); // 15 + 12.6 + 20
      example.dispose();
   }
}
