/*
 * Drives the variable prompt from the test thread while a Prompt thread is blocked inside
 * VariableEntry.show. Prompt opens the dialog as soon as it is built. waitForDialog polls the open
 * windows until that dialog is showing. The type, select and click helpers then act on the first
 * matching component on the event thread, and result joins the Prompt thread to collect the
 * returned table.
 */
package fendato.uql.builder;

import fendato.uql.VariableTable;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XSchema;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The prompt for query variables: a typed text is read by its type and a
 * bad one keeps the dialog open, a choice gives its value, cancel gives
 * null. Needs a display.
 */
public class VariableEntryTest {
   @Test
   public void enterVariables() throws Exception {
      UserVariable count = new UserVariable("count");
      UserVariable region = new UserVariable("region");

      // count gets an integer type, so its typed text must parse as an integer. region gets
      // display choices and a parallel array of values, so choosing index 1 yields "S".
      count.setTypeNode(XSchema.createPrimitiveType(XSchema.INTEGER));
      region.setChoices(new Object[] {"North region", "South region"});
      region.setValues(new Object[] {"N", "S"});

      Prompt prompt = new Prompt(new UserVariable[] {count, region});
      VariableEntry dialog = prompt.waitForDialog();

      type(dialog, "x1");
      // click posts the click with invokeLater and returns at once, so the check below has to wait
      // rather than assume the click has run.
      click(dialog, "OK");
      // the bad integer keeps the dialog open
      Thread.sleep(500);
      assertTrue(dialog.isShowing());
      type(dialog, "12");
      // Index 1 is "South region", and the value at the same index is "S".
      select(dialog, 1);
      click(dialog, "OK");

      VariableTable vars = prompt.result();

      assertEquals(Integer.valueOf(12), vars.get("count"));
      assertEquals("S", vars.get("region"));

      prompt = new Prompt(new UserVariable[] {count});
      click(prompt.waitForDialog(), "Cancel");
      // Cancel makes show return null, and result hands that null back unchanged.
      assertNull(prompt.result());
   }

   /**
    * Shows the dialog in a thread of its own.
    */
   static class Prompt extends Thread {
      Prompt(UserVariable[] vars) {
         this.vars = vars;
         // vars is assigned before start, so run sees it.
         start();
      }

      public void run() {
         // table is read only after join in result.
         table = VariableEntry.show(null, vars);
      }

      VariableEntry waitForDialog() throws Exception {
         // Polls up to 100 times, 100 ms apart, which is about ten seconds. Window.getWindows also
         // lists windows that are not visible, so only a showing VariableEntry counts.
         for(int i = 0; i < 100; i++) {
            Window[] windows = Window.getWindows();

            for(int j = 0; j < windows.length; j++) {
               if(windows[j] instanceof VariableEntry && windows[j].isShowing()) {
                  return (VariableEntry) windows[j];
               }
            }

            Thread.sleep(100);
         }

         throw new Exception("no dialog");
      }

      VariableTable result() throws Exception {
         // Waits at most five seconds, then reads table as it stands.
         join(5000);
         return table;
      }

      UserVariable[] vars;
      VariableTable table;
   }

   private static void type(final Container dialog, final String text) throws Exception {
      SwingUtilities.invokeAndWait(new Runnable() {
         public void run() {
            ((JTextField) find(dialog, JTextField.class, null)).setText(text);
         }
      });
   }

   private static void select(final Container dialog, final int idx) throws Exception {
      SwingUtilities.invokeAndWait(new Runnable() {
         public void run() {
            ((JComboBox) find(dialog, JComboBox.class, null)).setSelectedIndex(idx);
         }
      });
   }

   private static void click(final Container dialog, final String label) throws Exception {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            ((AbstractButton) find(dialog, AbstractButton.class, label)).doClick();
         }
      });
   }

   /**
    * Searches depth first: each component is tested before its children, and the first match in
    * that order wins, or null if none matches. A non-null label is compared through
    * AbstractButton.getText, so a label may only be given with a button class.
    */
   private static Component find(Container cont, Class cls, String label) {
      Component[] comps = cont.getComponents();

      for(int i = 0; i < comps.length; i++) {
         if(cls.isInstance(comps[i]) && (label == null ||
            label.equals(((AbstractButton) comps[i]).getText())))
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
}
