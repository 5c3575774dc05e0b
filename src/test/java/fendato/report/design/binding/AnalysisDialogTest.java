/*
 * Builds a sales domain in memory with one cube, SalesCube, that holds a one-level Region
 * dimension and the measures Amount and Units, and registers it on the event thread. It then opens
 * the analysis dialog through its main and drives it by button labels and window titles. Amount is
 * added to the dimension pane, and the derived measure dialog is first confirmed while empty, to
 * check the refusal, then filled with a name and a formula. The cube binding attribute is read
 * last to check that the derived measure follows the dropped one.
 */
package fendato.report.design.binding;

import fendato.report.internal.binding.CubeBindingAttr;
import fendato.report.internal.binding.DerivedMeasureRef;
import fendato.uql.XCubeMember;
import fendato.uql.XDimension;
import fendato.uql.XFactory;
import fendato.uql.XNode;
import fendato.uql.erm.AbstractDataRef;
import fendato.uql.erm.ERMCubeMember;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.erm.XMeasure;
import fendato.uql.service.DataSourceRegistry;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static fendato.report.design.DialogDriver.*;
import static org.junit.Assert.*;

/**
 * The analysis dialog opened by its main on a cube of the sales source; a
 * measure is derived in the derived measure dialog (needs a display).
 */
public class AnalysisDialogTest {
   @BeforeClass
   public static void home() {
      // Runs once before the test; clearHome in noHome undoes it after the last one.
      setHome();
   }

   @AfterClass
   public static void noHome() {
      clearHome();
   }

   @Test
   public void derivedMeasureIsAddedToTheCube() throws Exception {
      // the domain of the sales source: a cube with a dimension and two measures
      final XDataModel model = new XDataModel("sales");
      XLogicalModel cube = new XLogicalModel("SalesCube");

      cube.addMeasure(new XMeasure("Amount"));
      cube.addMeasure(new XMeasure("Units"));
      // getLevelAt ignores its index and returns a fresh member named region each time; with a
      // level count of 1, only index 0 is meant to be asked for.
      cube.addDimension(new XDimension() {
         public String getName() {
            return "Region";
         }

         public int getLevelCount() {
            return 1;
         }

         public XCubeMember getLevelAt(int idx) {
            return new ERMCubeMember("region");
         }

         public int getScope(String level) {
            return 0;
         }
      });
      model.addLogicalModel(cube);

      // The domain is set before main is called, so the cube tree can show SalesCube, which the
      // lookup by name further down needs.
      run(new Runnable() {
         public void run() {
            XFactory.getRepository(); // the engine loads the registry first
            DataSourceRegistry.getRegistry().setDomain(model);
         }
      });

      AnalysisDialog.main(new String[0]);
      // later queues the clicks without waiting, so the test thread is free to wait for the window
      // they open; Click Me is pressed on every window showing at that moment.
      later(new Runnable() {
         public void run() {
            Window[] wins = Window.getWindows();

            for(int i = 0; i < wins.length; i++) {
               if(wins[i].isShowing()) {
                  button(wins[i], "Click Me").doClick();
               }
            }
         }
      });

      final AnalysisDialog dialog = (AnalysisDialog) waitFor("Analysis Dialog");

      // the measure dropped from the cube tree on the dimension pane
      run(new Runnable() {
         public void run() {
            // The node is reached by the path the cube tree builds from the domain: the cube name,
            // the measure folder, then the measure name.
            XNode root = dialog.getCubeTreePane().getCubeTree().getRoot();
            XNode measure = root.getChild("SalesCube").
               getChild(CubeTreePane.MEASURE_ROOT).getChild("Amount");

            dialog.getDimensionPane().addNodeToTable(measure);
         }
      });
      // Queued with later, since this call opens the derived measure dialog that waitFor then
      // looks up by its title.
      later(new Runnable() {
         public void run() {
            dialog.getDimensionPane().createDerivedMeasure();
         }
      });

      final Window measures = waitFor("Creating new derived measure");

      // OK is pressed with the name and formula still blank, so the dialog refuses; closeMessage
      // returns the message text and closes it.
      later(new Runnable() {
         public void run() {
            button(measures, "OK").doClick();
         }
      });
      assertEquals("Please set name and formula", closeMessage());

      // n counts text fields in the order all returns them: the first gets the name, and every
      // later one gets the formula, so the check depends on the name field coming first.
      run(new Runnable() {
         public void run() {
            Component[] comps = all(measures);
            int n = 0;

            for(int i = 0; i < comps.length; i++) {
               if(comps[i] instanceof JTextField) {
                  ((JTextField) comps[i]).setText(n++ == 0 ? "Double" :
                                                  "field['Amount'] * 2");
               }
            }

            button(measures, "OK").doClick();
         }
      });

      // The binding holds the dropped Amount first and the derived measure second, so the length
      // is 2, and index 1 is the DerivedMeasureRef carrying the formula as typed.
      CubeBindingAttr attr = dialog.getCubeBindingAttr();
      AbstractDataRef[] refs = attr.getAllMeasures();

      assertEquals(2, refs.length);
      assertEquals("Double", refs[1].getName());
      assertEquals("field['Amount'] * 2",
                   ((DerivedMeasureRef) refs[1]).getExpression());
      // Both windows are disposed: the dialog and the frame main opened as its owner.
      dialog.dispose();
      dialog.getOwner().dispose(); // the test frame of main
   }
}
