package fendato.report.design;

import fendato.report.ReportEnv;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.QueryRegistry;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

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
      ReportEnv.setProperty("sree.home", "src/test/resources/fendato/uql/home");
      DataSourceRegistry.clear();
      QueryRegistry.clear();
   }

   public static void clearHome() {
      ReportEnv.setProperty("sree.home", null);
      DataSourceRegistry.clear();
      QueryRegistry.clear();
   }

   public static void run(Runnable r) throws Exception {
      SwingUtilities.invokeAndWait(r);
   }

   public static void later(Runnable r) {
      SwingUtilities.invokeLater(r);
   }

   /**
    * Wait for a dialog of a title to show.
    */
   public static Window waitFor(String title) throws Exception {
      for(int i = 0; i < 100; i++) {
         Window[] wins = Window.getWindows();

         for(int j = 0; j < wins.length; j++) {
            if(wins[j].isShowing() && wins[j] instanceof Dialog &&
               title.equals(((Dialog) wins[j]).getTitle()))
            {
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

      return String.valueOf(pane.getMessage());
   }

   /**
    * Find a shown component by name.
    */
   public static Component find(Container c, String name) {
      Component[] comps = all(c);

      for(int i = 0; i < comps.length; i++) {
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

      throw new AssertionError("No button: " + text);
   }

   /**
    * Get all components in a container, depth first.
    */
   public static Component[] all(Container c) {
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

         if(comps[i] instanceof Container) {
            collect((Container) comps[i], list);
         }
      }
   }
}
