package fendato.report.design.dataview;

import fendato.report.design.DesignExample;
import fendato.report.internal.binding.GroupAttr;
import fendato.widget.STree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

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
      assertEquals("Need to type in dataview name.", closeMessage());

      run(new Runnable() {
         public void run() {
            Component[] comps = all(create);

            for(int i = 0; i < comps.length; i++) {
               if(comps[i].getClass() == JTextField.class) {
                  ((JTextField) comps[i]).setText("SalesView");
                  break;
               }
            }

            ((STree) findClass(create, STree.class)).setSelected("sales^sales", true);
            button(create, "OK").doClick();
         }
      });
      click(list, "Edit");

      final Window edit = waitFor("Custom Data View - SalesView");
      final JTree tree = (JTree) findClass(edit, DataViewTree.class);

      add(edit, tree, "Condition", "Big");
      run(new Runnable() {
         public void run() {
            ((JComboBox) find(edit, "fieldCB")).setSelectedIndex(2); // Units
            ((JComboBox) find(edit, "opCB")).setSelectedIndex(3); // greater than
            ((JTextField) find(edit, "valueTF")).setText("2");
            ((AbstractButton) find(edit, "insertB")).doClick();
         }
      });
      add(edit, tree, "Column View", "All");
      run(new Runnable() {
         public void run() {
            ((STree) findClass(edit, STree.class)).setSelected("Query Fields", true);
            ((AbstractButton) find(edit, "addB")).doClick();
         }
      });
      add(edit, tree, "Group", "ByRegion");
      addField(edit, "Selected Fields^region", "addGroupB");
      add(edit, tree, "Summary", "Total");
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
            Component[] comps = all(bind);
            int n = 0;

            for(int i = 0; i < comps.length; i++) {
               if(comps[i] instanceof JComboBox && n++ > 0) {
                  ((JComboBox) comps[i]).setSelectedIndex(1); // ByRegion, Total
               }
            }

            button(bind, "Next>>").doClick();
            button(bind, "Next>>").doClick();

            JList conds = (JList) findClass(bind, JList.class);

            conds.setSelectedIndex(0);

            comps = all(bind);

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

      assertEquals("SalesView",
         example.getTableElement().getDataViewAttr().getDataViewName());
      assertTrue(example.getTableElement().getBindingAttr().getSummaryAttr()
                 instanceof GroupAttr);

      String text = example.getOutput();

      assertFalse(text, text.contains("Fountain pen"));
      assertTrue(text, text.matches("(?s).*\nNorth\\s+15\\s.*"));
      assertTrue(text, text.contains("47.6"));
      example.dispose();
   }

   private static void click(final Container c, final String button) {
      later(new Runnable() {
         public void run() {
            button(c, button).doClick();
         }
      });
   }

   /**
    * Add a view to a folder of the data view tree with the add button of
    * the tool bar, naming it in the dialog that asks for the name.
    */
   private static void add(final Window edit, final JTree tree,
                           final String folder, String name)
      throws Exception
   {
      run(new Runnable() {
         public void run() {
            for(int i = 0; i < tree.getRowCount(); i++) {
               tree.expandRow(i);
            }

            for(int i = 0; i < tree.getRowCount(); i++) {
               TreePath path = tree.getPathForRow(i);
               Object obj = ((DefaultMutableTreeNode)
                  path.getLastPathComponent()).getUserObject();

               if(folder.equals(obj)) {
                  tree.setSelectionPath(path);
                  break;
               }
            }
         }
      });
      later(new Runnable() {
         public void run() {
            JToolBar bar = (JToolBar) findClass(edit, JToolBar.class);

            ((AbstractButton) bar.getComponent(0)).doClick();
         }
      });

      final JOptionPane pane = option();
      final String text = name;

      run(new Runnable() {
         public void run() {
            ((JTextField) findClass(pane, JTextField.class)).setText(text);
            button(pane, "OK").doClick();
         }
      });
   }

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
