package fendato.report.design;

import fendato.report.ReportEnv;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.QueryRegistry;
import fendato.widget.STree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Drives the designer dialogs in the tests as a user would: waits for a
 * window, finds its components (shown ones only) and clicks them on the
 * event thread. Modal dialogs are opened with later(), so the test thread
 * goes on while they are shown.
 */
public class DialogDriver {
   /**
    * Use the registry of the query tests (sales.csv, products.xml).
    */
   public static void setHome() {
      // The registries are cleared so they are not kept from an earlier home.
      ReportEnv.setProperty("sree.home", "src/test/resources/fendato/uql/home");
      DataSourceRegistry.clear();
      QueryRegistry.clear();
   }

   public static void clearHome() {
      // Null takes the home off again for the tests that follow.
      ReportEnv.setProperty("sree.home", null);
      DataSourceRegistry.clear();
      QueryRegistry.clear();
   }

   /**
    * Blocks until r has run on the event thread. A click that opens a modal dialog must go through
    * later() instead, or this would not return until the dialog closes.
    */
   public static void run(Runnable r) throws Exception {
      SwingUtilities.invokeAndWait(r);
   }

   public static void later(Runnable r) {
      SwingUtilities.invokeLater(r);
   }

   /**
    * Click a shown button by its text later, for a button that opens a
    * modal dialog.
    */
   public static void click(final Container c, final String button) {
      // The button is looked up when the runnable runs. A missing button throws on the event
      // thread, not in the test.
      later(new Runnable() {
         public void run() {
            button(c, button).doClick();
         }
      });
   }

   /**
    * Add a view to a folder of the data view tree with the add button of
    * the tool bar, naming it in the dialog that asks for the name.
    * @param type the text of the view type button to choose there, null
    * for the type chosen already.
    */
   public static void addView(final Window edit, final JTree tree,
                              final String folder, final String name,
                              final String type)
      throws Exception
   {
      run(new Runnable() {
         public void run() {
            // getRowCount is read on each pass, so rows that expanding adds are expanded too.
            for(int i = 0; i < tree.getRowCount(); i++) {
               tree.expandRow(i);
            }

            for(int i = 0; i < tree.getRowCount(); i++) {
               TreePath path = tree.getPathForRow(i);
               // The tree nodes must be DefaultMutableTreeNode. The folder is matched against the
               // user object with equals.
               Object obj = ((DefaultMutableTreeNode)
                  path.getLastPathComponent()).getUserObject();

               // The first matching row is selected. With no match, the selection stays as it was.
               if(folder.equals(obj)) {
                  tree.setSelectionPath(path);
                  break;
               }
            }
         }
      });
      later(new Runnable() {
         public void run() {
            // The first component of the tool bar is taken as the add button. It opens a modal
            // dialog, so it is clicked later.
            JToolBar bar = (JToolBar) findClass(edit, JToolBar.class);

            ((AbstractButton) bar.getComponent(0)).doClick();
         }
      });

      final JOptionPane pane = option();

      run(new Runnable() {
         public void run() {
            ((JTextField) findClass(pane, JTextField.class)).setText(name);

            if(type != null) {
               button(pane, type).doClick();
            }

            button(pane, "OK").doClick();
         }
      });
   }

   /**
    * Name the data view of the new data view dialog, choose its source in
    * the tree and press OK, then edit it from the data view list.
    * @return the dialog editing the data view.
    */
   public static Window createDataView(Window list, final Window create,
                                       final String name, final String source)
      throws Exception
   {
      run(new Runnable() {
         public void run() {
            Component[] comps = all(create);

            for(int i = 0; i < comps.length; i++) {
               // The class is compared exactly, so subclasses of JTextField are skipped. Only the
               // first plain text field is named.
               if(comps[i].getClass() == JTextField.class) {
                  ((JTextField) comps[i]).setText(name);
                  break;
               }
            }

            ((STree) findClass(create, STree.class)).setSelected(source, true);
            button(create, "OK").doClick();
         }
      });
      // Edit opens a modal dialog, so it is clicked later.
      click(list, "Edit");
      return waitFor("Custom Data View - " + name);
   }

   /**
    * Add a column view of all the query fields to the data view tree.
    */
   public static void addColumnView(final Window edit, JTree tree,
                                    String name)
      throws Exception
   {
      addView(edit, tree, "Column View", name, null);
      run(new Runnable() {
         public void run() {
            ((STree) findClass(edit, STree.class)).setSelected("Query Fields", true);
            ((AbstractButton) find(edit, "addB")).doClick();
         }
      });
   }

   /**
    * Choose the group view and the summary view in the data wizard pane of
    * the data view binding dialog (on the event thread).
    * @param group the index of the group view, 0 for none.
    * @param summary the index of the summary view, 0 for none.
    */
   public static void selectViews(Window bind, int group, int summary) {
      // Must be called on the event thread.
      Component[] comps = all(bind);
      int n = 0;

      // the view, the group view and the summary view
      for(int i = 0; i < comps.length && n < 3; i++) {
         // The first combo box (the view) is skipped. After the increment n is 2 for the group
         // combo box and 3 for the summary one, and then the loop stops.
         if(comps[i] instanceof JComboBox && n++ > 0) {
            ((JComboBox) comps[i]).setSelectedIndex(n == 2 ? group : summary);
         }
      }
   }

   /**
    * Wait for a dialog of a title to show.
    */
   public static Window waitFor(String title) throws Exception {
      // 100 tries 100 ms apart give about 10 seconds before the AssertionError.
      for(int i = 0; i < 100; i++) {
         Window[] wins = Window.getWindows();

         for(int j = 0; j < wins.length; j++) {
            if(wins[j].isShowing() && wins[j] instanceof Dialog &&
               title.equals(((Dialog) wins[j]).getTitle()))
            {
               // Waits 200 ms after the dialog shows, before the caller looks for its components.
               Thread.sleep(200);
               return wins[j];
            }
         }

         Thread.sleep(100);
      }

      throw new AssertionError("No window: " + title);
   }

   /**
    * Wait for a JOptionPane (a message, a question or an input) to show.
    */
   public static JOptionPane option() throws Exception {
      for(int i = 0; i < 100; i++) {
         Window[] wins = Window.getWindows();

         for(int j = 0; j < wins.length; j++) {
            // Only showing windows are searched. With two panes shown, the order of
            // Window.getWindows decides which one is returned.
            Component pane = wins[j].isShowing() ?
               findClass(wins[j], JOptionPane.class) : null;

            if(pane != null) {
               Thread.sleep(200);
               return (JOptionPane) pane;
            }
         }

         Thread.sleep(100);
      }

      throw new AssertionError("No option pane shown");
   }

   /**
    * Close the shown message with OK and return its text.
    */
   public static String closeMessage() throws Exception {
      final JOptionPane pane = option();

      run(new Runnable() {
         public void run() {
            button(pane, "OK").doClick();
         }
      });

      // The message is read after the pane closed. String.valueOf turns a null message into
      // "null".
      return String.valueOf(pane.getMessage());
   }

   /**
    * Find a shown component by name.
    */
   public static Component find(Container c, String name) {
      Component[] comps = all(c);

      for(int i = 0; i < comps.length; i++) {
         // Hidden components are skipped, so a component on an unselected tab is not found. Null
         // is returned then, and callers that cast and click it fail.
         if(name.equals(comps[i].getName()) && comps[i].isShowing()) {
            return comps[i];
         }
      }

      return null;
   }

   /**
    * Find the first shown component of a class (or a subclass).
    */
   public static Component findClass(Container c, Class cls) {
      Component[] comps = all(c);

      for(int i = 0; i < comps.length; i++) {
         // Returns null when no shown component matches.
         if(cls.isInstance(comps[i]) && comps[i].isShowing()) {
            return comps[i];
         }
      }

      return null;
   }

   /**
    * Find a shown button by its text.
    */
   public static AbstractButton button(Container c, String text) {
      Component[] comps = all(c);

      for(int i = 0; i < comps.length; i++) {
         if(comps[i] instanceof AbstractButton && comps[i].isShowing() &&
            text.equals(((AbstractButton) comps[i]).getText()))
         {
            return (AbstractButton) comps[i];
         }
      }

      // Unlike find and findClass, this throws instead of returning null.
      throw new AssertionError("No button: " + text);
   }

   /**
    * Get all components in a container, depth first.
    */
   public static Component[] all(Container c) {
      // Preorder: a container comes before its children.
      Vector list = new Vector();

      collect(c, list);

      Component[] arr = new Component[list.size()];

      list.copyInto(arr);
      return arr;
   }

   private static void collect(Container c, Vector list) {
      Component[] comps = c.getComponents();

      for(int i = 0; i < comps.length; i++) {
         list.addElement(comps[i]);

         // Swing components are all Containers, so the walk reaches every nested component.
         if(comps[i] instanceof Container) {
            collect((Container) comps[i], list);
         }
      }
   }
}
