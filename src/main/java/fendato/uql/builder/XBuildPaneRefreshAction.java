/*
 * After the user confirms, refreshes the pane's metadata. It then restarts the nearest enclosing
 * XBuilder, or refreshes the pane itself when no XBuilder contains it, and shows a status message.
 * Exceptions are logged, and the status message is then not shown.
 */
package fendato.uql.builder;

import fendato.report.ReportLog;
import fendato.util.Catalog;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * The refresh action.
 */
class XBuildPaneRefreshAction extends AbstractAction {

   XBuildPaneRefreshAction(XBuildPane pane, String name) {
      super(name);
      this.pane = pane;

      putValue(SMALL_ICON, "images/refresh.gif");
   }

   public void actionPerformed(ActionEvent e) {
      int ret = JOptionPane.showConfirmDialog(pane, XBuildPane.refresh_msg,
         Catalog.getString("Confirm"), JOptionPane.YES_NO_OPTION);

      if(ret != JOptionPane.YES_OPTION) {
         return;
      }
      else {
         try {
            pane.refreshMetaData();

            Component c = pane;

            // Walks up the component parents, e.g. pane to panel to XBuilder, stopping at the
            // first XBuilder or at the top of the hierarchy.
            while(c != null && !(c instanceof XBuilder)) {
               c = c.getParent();
            }

            if(c instanceof XBuilder) {
               ((XBuilder) c).restart();
            }
            else {
               pane.refresh();
            }

            pane.showStatus(Catalog.getString("Meta data refreshed"));
         }
         catch(Exception ex) {
            ReportLog.print(ex, 4);
         }
      }
   }

   private final XBuildPane pane;
}
