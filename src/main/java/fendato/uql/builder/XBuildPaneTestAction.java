/*
 * Tests the data source in the current property pane. If the source declares parameters, the user
 * is first asked for their values; the repository then tests the source with the pane's session,
 * and the result is reported as success or as the exception text.
 */
package fendato.uql.builder;

import fendato.uql.VariableTable;
import fendato.uql.XDataSource;
import fendato.uql.schema.UserVariable;
import fendato.util.Catalog;
import fendato.util.internal.Common2D;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The test action.
 */
class XBuildPaneTestAction extends AbstractAction {

   /**
    * Constructor.
    */
   XBuildPaneTestAction(XBuildPane pane, String name) {
      super(name);

      this.pane = pane;

      putValue(SMALL_ICON, "images/test.gif");
   }

   /**
    * Test the current data source.
    */
   public void actionPerformed(ActionEvent evt) {
      try {
         // If the current pane is not a DataSourceProperty, the cast throws, and the catch below
         // reports that as a failed test.
         XDataSource ds =
            ((DataSourceProperty) pane.currpane).getDataSource();
         VariableTable vars = null;
         UserVariable[] vdefs = ds.getParameters();

         if(vdefs != null && vdefs.length > 0) {
            // The owner frame for the variable prompt is found from the QueryProperty stored in
            // qmap under the data source's type. With no parameters, vars stays null.
            vars = VariableEntry.show(Common2D.findFrame((QueryProperty)
               pane.qmap.get(ds.getType())), vdefs);
         }

         pane.repository.testDatasource(pane.session, ds, vars);
         pane.showTestResult(Catalog.getString("Test is successful! "));
      }
      catch(Exception e) {
         pane.showTestResult(Catalog.getString("Test failed") + ": " +
            e.toString());
      }
   }

   private final XBuildPane pane;
}
