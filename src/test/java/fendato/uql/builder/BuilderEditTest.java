package fendato.uql.builder;

import fendato.report.ReportEnv;
import fendato.uql.XFactory;
import fendato.uql.XNode;
import fendato.uql.XTableNode;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.gui.LogicalModelWizard;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.QueryRegistry;
import fendato.uql.service.XEngine;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Editing in the query builder, over a copy of the registry of
 * src/test/resources/fendato/uql/builderedit (the shop database, its data
 * model ShopModel whose default private model hides the region, and the
 * product catalog): the properties of a logical model, renaming a data
 * source, the choices of a variable in the preview's prompt; and the types
 * of an XML query's select. The saved registry is read again and its
 * queries run as RunQuery runs them. Needs a display.
 */
public class BuilderEditTest {
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   @Before
   public void open() throws Exception {
      // Copies are made so the saves the editors make never touch the files under
      // src/test/resources.
      for(String name : new String[] {"datasource.xml", "query.xml"}) {
         Files.copy(new File("src/test/resources/fendato/uql/builderedit",
            name).toPath(), new File(folder.getRoot(), name).toPath());
      }

      ReportEnv.setProperty("sree.home", folder.getRoot().getPath());
      // Saves go to the copy in the temporary folder.
      ReportEnv.setProperty("query.registry.file",
                            new File(folder.getRoot(), "query.xml").getPath());
      DataSourceRegistry.clear();
      QueryRegistry.clear();
      // This sees every window opened on the event thread, so nextDialog can hand over dialogs
      // that show() does not return.
      Toolkit.getDefaultToolkit().addAWTEventListener(opener,
                                                      AWTEvent.WINDOW_EVENT_MASK);
   }

   @After
   public void close() throws Exception {
      // AWT event listeners are global to the Toolkit and would outlive the test.
      Toolkit.getDefaultToolkit().removeAWTEventListener(opener);
      ((XEngine) XFactory.getRepository()).refreshMetaData("shop");
      ReportEnv.setProperty("sree.home", null);
      ReportEnv.setProperty("query.registry.file", null);
      DataSourceRegistry.clear();
      QueryRegistry.clear();
   }

   @Test
   public void logicalModelPropertiesKeepEntities() throws Exception {
      final XDataModel model = XFactory.getRepository().getDataModel("shop");
      final LogicalModelWizard wizard = new LogicalModelWizard();

      // as Properties... of the model in the tree does
      wizard.setDataModel(model);
      wizard.setLogicalModel(model.getLogicalModel("ShopModel"));
      // invokeLater, not invokeAndWait, leaves this thread free to answer the dialog that show
      // opens.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            wizard.show(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  model.updateLogicalModel(wizard.getLogicalModel());

                  try {
                     XFactory.getRepository().updateDataModel(model);
                  }
                  catch(Exception ex) {
                     throw new RuntimeException(ex);
                  }
               }
            });
         }
      });

      JDialog dialog = nextDialog();

      ((JTextField) find(dialog, JTextField.class, 1)).setText("Shop orders");
      answer(dialog, null);

      // both entities are saved, so the private model still hides the region
      DataSourceRegistry.clear();
      assertEquals("Shop orders", XFactory.getRepository().getDataModel("shop").
         getLogicalModel("ShopModel").getDescription());
      assertEquals("[CUSTOMER, AMOUNT]", columns(run("orders between")));
   }

   @Test
   public void renamedDataSourceKeepsDataModel() throws Exception {
      final XBuildPane[] pane = new XBuildPane[1];

      SwingUtilities.invokeAndWait(new Runnable() {
         public void run() {
            pane[0] = new XBuildPane(null);
         }
      });

      // Wait up to 10 seconds (100 × 100 ms) for the tree to fill.
      for(int i = 0; i < 100 && pane[0].dxtree.getRowCount() == 0; i++) {
         Thread.sleep(100);
      }

      // The listener is an inner class of the pane, bound to the shop node's path.
      final ActionListener rename = pane[0].new RenamingListener(pane[0].dxtree,
         pane[0].dxtree.getRoot().findNode("shop", false).getTreePath());

      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            rename.actionPerformed(null);
         }
      });
      answer(nextDialog(), "store");

      // the saved registry holds the data model of store
      DataSourceRegistry.clear();
      QueryRegistry.clear();
      assertEquals("store", XFactory.getRepository().getQuery("orders between").
         getDataSource().getName());
      assertEquals("[CUSTOMER, AMOUNT]", columns(run("orders between")));
   }

   @Test
   public void choiceQueryFillsPreviewPrompt() throws Exception {
      final DefaultQueryProperty prop = new DefaultQueryProperty("jdbc");
      final LinkedBlockingQueue previewed = new LinkedBlockingQueue();

      prop.setQuery(XFactory.getRepository().getQuery("orders by region"));
      prop.addPreviewListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            previewed.add(e.getActionCommand());
         }
      });
      // the pane previews in a thread of its own
      new Thread(new Runnable() {
         public void run() {
            prop.preview();
         }
      }).start();

      // region is chosen; low, whose choice query is missing, is typed
      JDialog dialog = nextDialog();
      final JComboBox combo = (JComboBox) find(dialog, JComboBox.class, 0);
      final JTextField low = (JTextField) find(dialog, JTextField.class, 0);
      Vector items = new Vector();

      for(int i = 0; i < combo.getItemCount(); i++) {
         items.addElement(combo.getItemAt(i));
      }

      assertEquals("[North, South, West]", items.toString());
      assertEquals("North", combo.getSelectedItem());

      // find returns null past the last button, which ends the loop.
      for(int i = 0; find(dialog, JButton.class, i) != null; i++) {
         final JButton button = (JButton) find(dialog, JButton.class, i);

         if(button.getText().equals("OK")) {
            SwingUtilities.invokeAndWait(new Runnable() {
               public void run() {
                  // The text is set in the same event-thread task as the click, so OK reads 2.
                  low.setText("2");
                  button.doClick();
               }
            });
         }
      }

      // Cid, of North over 2
      assertEquals("1 rows", previewed.poll(20, TimeUnit.SECONDS));
   }

   @Test
   public void typedXMLSelect() throws Exception {
      XTableNode table = (XTableNode) run("typed prices");

      // The first row is skipped; the second row holds 4 and "2".
      table.next();
      table.next();
      assertEquals(Integer.valueOf(4), table.getObject(1));
      assertEquals("2", table.getObject(2));
      table.next();
      assertEquals(Integer.valueOf(38), table.getObject(1));
      assertEquals("3", table.getObject(2));
   }

   /**
    * Answer the dialog of a JOptionPane shown on the event thread with OK,
    * giving an input value, and wait until the event thread is done.
    */
   private static void answer(JDialog dialog, final Object input)
      throws Exception
   {
      // The first JOptionPane under the dialog, in layout order.
      final JOptionPane option = (JOptionPane) find(dialog, JOptionPane.class, 0);

      SwingUtilities.invokeAndWait(new Runnable() {
         public void run() {
            if(input != null) {
               option.setInputValue(input);
            }

            // Setting the value closes a dialog made by JOptionPane.
            option.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
         }
      });

      // what the dialog was shown for is done
      SwingUtilities.invokeAndWait(new Runnable() {
         public void run() {
         }
      });
   }

   /**
    * Get the next dialog opened.
    */
   private JDialog nextDialog() throws Exception {
      // Null after 20 seconds, which the assertion reports as "no dialog".
      JDialog dialog = (JDialog) opened.poll(20, TimeUnit.SECONDS);

      assertNotNull("no dialog", dialog);
      return dialog;
   }

   /**
    * Find the component of a class at a position among those of the class,
    * in the order they are laid out.
    */
   private static Component find(Container cont, Class cls, int idx) {
      Vector found = new Vector();
      Vector pending = new Vector();

      pending.addElement(cont);

      // This stops as soon as idx + 1 matches are found. Components of the class are not searched
      // inside.
      while(found.size() <= idx && pending.size() > 0) {
         Component comp = (Component) pending.remove(0);

         if(cls.isInstance(comp)) {
            found.addElement(comp);
         }
         else if(comp instanceof Container) {
            // Children go to the front, depth first, so matches come in layout order.
            pending.addAll(0, Arrays.asList(((Container) comp).getComponents()));
         }
      }

      // Null when fewer than idx + 1 components of the class exist.
      return found.size() > idx ? (Component) found.elementAt(idx) : null;
   }

   private static XNode run(String query) throws Exception {
      return XFactory.getDataService().execute(null, query, null);
   }

   private static String columns(XNode root) {
      XTableNode table = (XTableNode) root;
      Vector names = new Vector();

      for(int i = 0; i < table.getColCount(); i++) {
         names.addElement(table.getName(i));
      }

      return names.toString();
   }

   /**
    * This is filled on the event thread and read by the test thread.
    */
   private final LinkedBlockingQueue opened = new LinkedBlockingQueue();
   private final AWTEventListener opener = new AWTEventListener() {
      public void eventDispatched(AWTEvent event) {
         // Only dialogs count, and only once each, on WINDOW_OPENED.
         if(event.getID() == WindowEvent.WINDOW_OPENED &&
            event.getSource() instanceof JDialog)
         {
            opened.add(event.getSource());
         }
      }
   };
}
