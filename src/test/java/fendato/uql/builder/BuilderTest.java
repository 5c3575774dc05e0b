/*
 * Drives XBuildPane in a visible frame as a user would. open copies the builder resource registry
 * files into a temporary home, points sree.home and query.registry.file at it, clears both
 * registries and waits for the data tree to fill; close disposes the frame, refreshes the shop
 * metadata and undoes those settings. Tests act through click, popup, type and select, which post
 * work to the event thread, then poll with waitFor or dialog until the pane or a dialog shows the
 * expected state. Results are checked in the repository and in the saved XML files.
 */
package fendato.uql.builder;

import fendato.report.ReportEnv;
import fendato.uql.XFactory;
import fendato.uql.XQuery;
import fendato.uql.XTableNode;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.erm.XPartition;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.QueryRegistry;
import fendato.uql.service.XEngine;
import fendato.widget.STree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The query builder, driven through the tool bar and context menu of
 * XBuildPane in a frame: a data source and a query are made, saved to the
 * registry files of a home (a copy of src/test/resources/fendato/uql/builder)
 * and found there again, and the query is previewed; a partition and a
 * logical model are made with the wizards; then the rules saving rests on.
 * Needs a display.
 */
public class BuilderTest {
   /**
    * Each test gets a fresh home, so saved changes land in copies and never in the resource files.
    */
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   @Before
   public void open() throws Exception {
      home = folder.getRoot();

      for(String name : new String[] {"datasource.xml", "query.xml"}) {
         Files.copy(new File("src/test/resources/fendato/uql/builder", name).
            toPath(), new File(home, name).toPath());
      }

      // Both properties point at the copies, so the builder reads and writes the temporary files.
      ReportEnv.setProperty("sree.home", home.getPath());
      ReportEnv.setProperty("query.registry.file",
                            new File(home, "query.xml").getPath());
      // Cleared after the properties are set, so the next lookup loads the registries from the
      // copied files.
      DataSourceRegistry.clear();
      QueryRegistry.clear();

      // The pane and frame are built on the event thread; invokeAndWait returns only once the
      // frame is visible.
      SwingUtilities.invokeAndWait(new Runnable() {
         public void run() {
            pane = new XBuildPane(null);
            frame = new JFrame();
            frame.getContentPane().add(pane);
            frame.setSize(900, 600);
            frame.setVisible(true);
         }
      });

      // The tree fills after construction; up to 100 polls of 100 ms give it about 10 seconds
      // before tests look up its nodes.
      for(int i = 0; i < 100 && pane.dxtree.getRowCount() == 0; i++) {
         Thread.sleep(100);
      }
   }

   @After
   public void close() throws Exception {
      // Disposing on the event thread closes the frame before the registries are cleared below.
      SwingUtilities.invokeAndWait(new Runnable() {
         public void run() {
            frame.dispose();
         }
      });

      // the columns read for "shop" are not those of other tests' "shop"
      ((XEngine) XFactory.getRepository()).refreshMetaData("shop");
      // Reset and cleared so the next test starts from its own home.
      ReportEnv.setProperty("sree.home", null);
      ReportEnv.setProperty("query.registry.file", null);
      DataSourceRegistry.clear();
      QueryRegistry.clear();
   }

   @Test
   public void makeSaveAndPreview() throws Exception {
      // click posts the press and returns after the event thread has handled its queue, so the
      // modal dialog it opens can then be found by polling.
      click(pane, "New Data Source");

      Window dialog = dialog("New Data Source");

      // The first showing combo box of the dialog holds the data source types.
      final JComboBox types = (JComboBox) find(dialog, JComboBox.class, null);

      SwingUtilities.invokeAndWait(new Runnable() {
         public void run() {
            types.setSelectedItem("jdbc");
         }
      });
      click(dialog, "OK");
      waitFor("data source pane");
      // The first text area of the data source pane takes the definition: an in-memory H2 database
      // run from the shop script.
      type(JTextArea.class, "<ds_jdbc url=\"jdbc:h2:mem:builderdepot;INIT=" +
         "RUNSCRIPT FROM 'src/test/resources/fendato/uql/erm/shop.sql'\" " +
         "driver=\"org.h2.Driver\" requireLogin=\"true\" user=\"sa\"/>");
      // An empty name first, to check that saving refuses it.
      type(JTextField.class, "");
      click(pane, "Save");
      // a data source without a name is not saved
      assertEquals("Please enter a name for the data source!",
                   message(dialog(null)));
      assertNull(XFactory.getRepository().getDataSource(""));
      type(JTextField.class, "depot");
      click(pane, "Save");
      // This state needs both the repository entry and a tree node named depot.
      waitFor("saved data source");

      click(pane, "New Query");
      // Reached once the current pane edits a query whose data source is depot.
      waitFor("query pane");
      type(JTextArea.class, "<query_jdbc><uniformSQL>" +
         "<table alias=\"o\">orders</table><select>o.product, o.amount</select>" +
         "<orderby>o.amount</orderby></uniformSQL></query_jdbc>");
      type(JTextField.class, "orders");
      click(pane, "Save");
      waitFor("saved query");
      click(pane, "Preview");
      waitFor("preview");

      // The preview shows in the first table of the content pane; ordered by amount, row 0 holds
      // the product of the smallest order.
      JTable table = (JTable) find(pane.content, JTable.class, null);

      assertEquals(5, table.getRowCount());
      assertEquals("Notebook", table.getValueAt(0, 0));
      assertTrue(read("datasource.xml").contains("name=\"depot\""));
      assertTrue(read("query.xml").contains("name=\"orders\""));

      // the registries read again from the files hold both
      DataSourceRegistry.clear();
      QueryRegistry.clear();

      // Run after the clear, the query and its data source must come from the saved files; rows
      // are counted by stepping next to the end.
      XTableNode rows = (XTableNode)
         XFactory.getDataService().execute(null, "orders", null);
      int count = 0;

      while(rows.next()) {
         count++;
      }

      assertEquals(5, count);
      assertEquals("depot", XFactory.getRepository().getQuery("orders").
         getDataSource().getName());
   }

   @Test
   public void partitionAndLogicalModel() throws Exception {
      // Paths name tree nodes joined by ^; this opens the Partition wizard under the shop data
      // model.
      popup("shop^Data Model", "Add Physical View");

      Window wizard = dialog("Partition");
      final JList tables = (JList) find(wizard, JList.class, null);

      ((JTextField) find(wizard, JTextField.class, null)).setText("sales");
      // Selects every table the list offers; with the name sales, this gives a partition of
      // exactly the two tables checked below.
      SwingUtilities.invokeAndWait(new Runnable() {
         public void run() {
            tables.setSelectionInterval(0, tables.getModel().getSize() - 1);
         }
      });
      click(wizard, "OK");
      waitFor("partition");

      XPartition partition = XFactory.getRepository().getDataModel("shop").
         getPartition("sales");

      assertTrue(partition.containsTable("CUSTOMERS"));
      assertTrue(partition.containsTable("ORDERS"));
      assertEquals(2, partition.getTableCount());

      popup("shop^Data Model", "Add Logical Model");
      // The logical model is named Sales, differing in case from the partition sales; both names
      // are looked up separately below.
      wizard = dialog("Logical Model");
      ((JTextField) find(wizard, JTextField.class, null)).setText("Sales");
      click(wizard, "OK");
      waitFor("logical model");

      // the model is saved in datasource.xml with an entity per table
      DataSourceRegistry.clear();

      XDataModel model = XFactory.getRepository().getDataModel("shop");
      XLogicalModel sales = model.getLogicalModel("Sales");

      assertEquals("sales", sales.getPartition());
      // The attribute keeps both its column name and its table.
      assertEquals("AMOUNT",
                   sales.getEntity("ORDERS").getAttribute("AMOUNT").getName());
      assertEquals("ORDERS",
                   sales.getEntity("ORDERS").getAttribute("AMOUNT").getTable());
   }

   @Test
   public void savingRules() throws Exception {
      select("products^names");
      // No state named "names" is listed in reached, so this waits until the current pane edits
      // the query of that name.
      waitFor("names");
      click(pane, "New Query");
      // The new query made from there shows as "names 2", matched the same way.
      waitFor("names 2");

      // a query may not take the name of another
      type(JTextField.class, "names");
      // A duplicate name brings up a message dialog, which message reads and closes.
      click(pane, "Save");
      assertEquals("Query already exists: names", message(dialog(null)));
      // nor be saved from a definition of another type
      type(JTextField.class, "prices");
      type(JTextArea.class, "<query_jdbc/>");
      click(pane, "Save");
      assertTrue(message(dialog(null)).startsWith("Failed to save: "));
      // The failed save left nothing under prices.
      assertNull(XFactory.getRepository().getQuery("prices"));

      // leaving the changed new query without saving drops it
      select("products");
      // Selecting another node with unsaved changes asks first; No discards them.
      answer("No");
      waitFor("dropped");
      assertNull(pane.dxtree.getRoot().findNode("products^names 2", false));
      assertFalse(read("query.xml").contains("prices"));

      // deleting a data source deletes its queries when the user agrees
      click(pane, "Delete");
      // Two confirmation dialogs follow, each answered Yes before polling for the node to go.
      answer("Yes");
      answer("Yes");
      waitFor("deleted");
      assertNull(XFactory.getRepository().getQuery("names"));
      assertFalse(read("datasource.xml").contains("name=\"products\""));
      assertFalse(read("query.xml").contains("name=\"names\""));
   }

   /**
    * Wait until the pane reached a state, at most 10 seconds.
    */
   private void waitFor(String state) throws Exception {
      // Up to 100 rounds of at least 100 ms; flushing first lets queued event-thread work finish
      // before the state is checked.
      for(int i = 0; i < 100; i++) {
         flush();

         if(reached(state)) {
            return;
         }

         Thread.sleep(100);
      }

      // Reached only if no round matched, about 10 seconds or more.
      fail("not reached: " + state);
   }

   private boolean reached(String state) {
      // The query is taken only from a QueryProperty pane and is null for any other pane.
      PropertyPane curr = pane.currpane;
      XQuery query = curr instanceof QueryProperty ?
         ((QueryProperty) curr).getQuery() : null;

      if(state.equals("data source pane")) {
         return curr instanceof DataSourceProperty;
      }
      else if(state.equals("saved data source")) {
         return XFactory.getRepository().getDataSource("depot") != null &&
            pane.dxtree.getRoot().findNode("depot", false) != null;
      }
      else if(state.equals("query pane")) {
         return query != null && query.getDataSource().getName().equals("depot");
      }
      else if(state.equals("saved query")) {
         return XFactory.getRepository().getQuery("orders") != null;
      }
      else if(state.equals("preview")) {
         // Counts the rows of the first table in the content pane.
         return ((JTable) find(pane.content, JTable.class, null)).
            getRowCount() > 0;
      }
      else if(state.equals("partition")) {
         return pane.dxtree.getRoot().findNode("shop^Data Model^sales",
                                               false) != null;
      }
      else if(state.equals("logical model")) {
         return pane.dxtree.getRoot().findNode("shop^Data Model^Sales",
                                               false) != null;
      }
      else if(state.equals("dropped")) {
         return pane.dxtree.getRoot().findNode("products^names 2", false) ==
            null;
      }
      else if(state.equals("deleted")) {
         return pane.dxtree.getRoot().findNode("products", false) == null;
      }

      // Any state not named above is a query name, true once the current pane edits a query of
      // that name.
      return query != null && query.getName().equals(state);
   }

   /**
    * Let the event thread handle what is queued.
    */
   private static void flush() throws Exception {
      // Each empty invokeAndWait waits for everything queued before it; three rounds also let
      // events posted by those events, two levels deep, run.
      for(int i = 0; i < 3; i++) {
         SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
         });
      }
   }

   /**
    * Select a tree node, as a click on it does.
    */
   private void select(final String path) throws Exception {
      // invokeLater, so a modal prompt the selection raises, as in savingRules, does not block the
      // test.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            pane.dxtree.setSelected(path, true);
         }
      });
   }

   /**
    * Open the context menu of a tree node and choose an item.
    */
   private void popup(final String path, final String item) throws Exception {
      SwingUtilities.invokeAndWait(new Runnable() {
         public void run() {
            // The node's bounds give the point to press: 2 pixels inside, with the right button
            // and the popup trigger flag set.
            STree.Node node = pane.dxtree.getRoot().findNode(path, false);
            Rectangle rect = pane.dxtree.getPathBounds(node.getTreePath());

            pane.dxtree.dispatchEvent(new MouseEvent(pane.dxtree,
               MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
               InputEvent.BUTTON3_DOWN_MASK, rect.x + 2, rect.y + 2, 1, true,
               MouseEvent.BUTTON3));
         }
      });

      // Every showing window is searched for a button with the item's label, whichever one hosts
      // the menu.
      Window[] windows = Window.getWindows();

      for(int i = 0; i < windows.length; i++) {
         if(windows[i].isShowing() && find(windows[i], AbstractButton.class,
                                           item) != null)
         {
            click(windows[i], item);
            return;
         }
      }

      fail("no menu item " + item);
   }

   /**
    * Type a text in the first text component of a class in the pane shown.
    */
   private void type(final Class cls, final String text) throws Exception {
      // find with a null label matches the first showing component of the class in the content
      // pane.
      SwingUtilities.invokeAndWait(new Runnable() {
         public void run() {
            ((JTextComponent) find(pane.content, cls, null)).setText(text);
         }
      });
   }

   /**
    * Get the message of a message dialog, and close it.
    */
   private static String message(Window dialog) throws Exception {
      // The message object is turned into text with String.valueOf, then the dialog is closed with
      // its OK button.
      String msg = String.valueOf(((JOptionPane)
         find(dialog, JOptionPane.class, null)).getMessage());

      answer(dialog, "OK");
      return msg;
   }

   /**
    * Answer the dialog shown with a button, and wait until it is closed.
    */
   private static void answer(String label) throws Exception {
      // Answers whichever dialog shows first.
      answer(dialog(null), label);
   }

   private static void answer(Window dialog, String label) throws Exception {
      click(dialog, label);

      // Waits up to 100 times 50 ms for the dialog to stop showing, then returns whether or not it
      // closed.
      for(int i = 0; i < 100 && dialog.isShowing(); i++) {
         Thread.sleep(50);
      }
   }

   private String read(String name) throws Exception {
      // Reads the saved file from the temporary home as UTF-8.
      return new String(Files.readAllBytes(new File(home, name).toPath()),
                        "UTF-8");
   }

   /**
    * Wait for a dialog to show, one of a title or any.
    */
   private static Window dialog(String title) throws Exception {
      // Up to 100 polls of 100 ms; a null title matches any showing Dialog, and the first match in
      // getWindows order is returned.
      for(int i = 0; i < 100; i++) {
         Window[] windows = Window.getWindows();

         for(int j = 0; j < windows.length; j++) {
            if(windows[j] instanceof Dialog && windows[j].isShowing() &&
               (title == null || title.equals(((Dialog) windows[j]).getTitle())))
            {
               return windows[j];
            }
         }

         Thread.sleep(100);
      }

      // Thrown rather than failed, so the test ends with an error naming the title.
      throw new Exception("no dialog " + title);
   }

   /**
    * Click a button later on the event thread, so a modal dialog it opens
    * does not hold up the test.
    */
   private static void click(Container cont, final String label)
      throws Exception
   {
      // The button is found by its label among showing components; assertNotNull carries the label
      // as its message.
      final AbstractButton button =
         (AbstractButton) find(cont, AbstractButton.class, label);

      assertNotNull(label, button);
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            button.doClick();
         }
      });
      // flush still returns when the click opens a modal dialog, because a modal dialog keeps
      // dispatching events on the event thread.
      flush();
   }

   /**
    * Searches depth first in component order and returns the first showing match before descending
    * further; a label is compared as button text, so it is given only with a button class.
    */
   private static Component find(Container cont, Class cls, String label) {
      Component[] comps = cont.getComponents();

      for(int i = 0; i < comps.length; i++) {
         if(cls.isInstance(comps[i]) && comps[i].isShowing() &&
            (label == null || label.equals(((AbstractButton) comps[i]).getText())))
         {
            return comps[i];
         }

         if(comps[i] instanceof Container) {
            Component comp = find((Container) comps[i], cls, label);

            if(comp != null) {
               return comp;
            }
         }
      }

      return null;
   }

   /**
    * Set in open to the temporary folder and read by read.
    */
   private File home;
   private XBuildPane pane;
   private JFrame frame;
}
