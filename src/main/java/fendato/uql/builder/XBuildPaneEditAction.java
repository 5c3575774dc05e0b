/*
 * Opens the pane's wizard on the query or data source shown in the current property pane and, when
 * the wizard reports it finished, loads that item back from the repository by its name into the
 * same pane. For any other kind of pane nothing happens. Exceptions are logged through ReportLog.
 */
package fendato.uql.builder;

import fendato.report.ReportLog;
import fendato.uql.XDataSource;
import fendato.uql.XQuery;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The edit action.
 */
class XBuildPaneEditAction extends AbstractAction {

   /**
    * Constructor.
    */
   XBuildPaneEditAction(XBuildPane pane, String name) {
      super(name);

      this.pane = pane;

      putValue(SMALL_ICON, "images/edit.gif");
   }

   /**
    * Edit an item in the tree. If it is changed, update the item node.
    */
   public void actionPerformed(ActionEvent evt) {
      try {
         if(pane.currpane instanceof QueryProperty) {
            XQuery query = ((QueryProperty) pane.currpane).getQuery();
            pane.showWizard(query);

            // isWizardFinished is read after showWizard returns, and the pane is updated only when
            // it is set, so a cancelled wizard leaves the pane showing the old object.
            if(pane.isWizardFinished) {
               ((QueryProperty) pane.currpane).setQuery(
                  pane.repository.getQuery(query.getName()));
            }
         }
         else if(pane.currpane instanceof DataSourceProperty) {
            XDataSource ds = ((DataSourceProperty)
               pane.currpane).getDataSource();
            pane.showWizard(ds);

            if(pane.isWizardFinished) {
               ((DataSourceProperty) pane.currpane).setDataSource(
                  pane.repository.getDataSource(ds.getName()));
            }
         }
      }
      catch(Exception e) {
         ReportLog.print(e, 4);
      }
    }

   private final XBuildPane pane;
}
