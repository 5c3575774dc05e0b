/*
 * Deletes whatever is selected in the build pane's tree after the user confirms, choosing a branch
 * by the type of the node's user data: data source, query, view (partition), virtual private
 * model, logical model, domain, or a query folder when the user data is null. Each branch removes
 * the item from the pane's repository, or from its owning data model, and clears the tree
 * selection. Branches that finish then share one reset: the content card is blanked, the current
 * item and query cleared, the pane refreshed and a remove event fired with the deleted name.
 * IOException messages are shown in a dialog, and any other exception is logged through ReportLog.
 */
package fendato.uql.builder;

import fendato.report.ReportLog;
import fendato.uql.XDataSource;
import fendato.uql.XDomain;
import fendato.uql.XQuery;
import fendato.uql.erm.VirtualPrivateModel;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.erm.XPartition;
import fendato.uql.service.QueryRegistry;
import fendato.uql.service.XEngine;
import fendato.util.Catalog;
import fendato.widget.STree;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * The delete action.
 */
class XBuildPaneDeleteAction extends AbstractAction {
   XBuildPaneDeleteAction(XBuildPane pane, String name) {
      super(name);
      this.pane = pane;

      putValue(SMALL_ICON, "images/delete.gif");
   }

   public void actionPerformed(ActionEvent e) {
      // With no selection both cnode and item are null, so the code falls through to the query
      // folder branch.
      STree.Node cnode = pane.dxtree.getSelectedNode();
      Object item = cnode == null?null:cnode.getUserData();

      // The confirmation comes before any type check, so declining leaves the repository and tree
      // untouched.
      if(JOptionPane.showConfirmDialog(pane, XBuildPane.msgdelitem,
         Catalog.getString("Confirm"), JOptionPane.YES_NO_OPTION) !=
         JOptionPane.YES_OPTION) {
         return;
      }

      // Only some branches set the name; the virtual private model and folder branches leave it
      // empty, so fireRemoveEvent then receives "".
      String name = "";

      try {
         // data source
         if(item != null && item instanceof XDataSource) {
            XDataSource ds = (XDataSource) item;
            String dname = ds.getName();
            name = dname;

            // check if the data source included in any query
            QueryRegistry registry = QueryRegistry.getRegistry();
            // Collects every registered query that uses this data source, matched by name. For
            // example, with q1 on data source A and q2 on B, deleting A collects [q1].
            String[] qnames = registry.getQueryNames();
            Vector countedQueries = new Vector();

            for(int i = 0; i < qnames.length; i++) {
               XDataSource xds =
                  registry.getQuery(qnames[i]).getDataSource();

               if((xds != null) && (xds.getName().equals(dname))) {
                  countedQueries.addElement(qnames[i]);
               }
            }

            // samp marks whether deletion may go ahead. It is true when no query depends on the
            // source, false while the user is asked, and true again only if they agree to delete
            // the dependent queries as well.
            boolean samp = true;

            if(countedQueries.size() > 0) {
               samp = false;

               if(JOptionPane.showConfirmDialog(pane,
                     XBuildPane.msgdel, Catalog.getString("Confirm"),
                     JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                  samp = true;

                  // Dependent queries are removed before the data source itself, so none is left
                  // pointing at a source that no longer exists.
                  for(int i = 0; i < countedQueries.size(); i++) {
                     pane.repository.removeQuery(
                        (String) countedQueries.elementAt(i));
                  }
               }
            }

            // Declining returns before the shared reset at the end, so the pane keeps its current
            // item.
            if(!samp) {
               return;
            }

            if(samp) {
               pane.repository.removeDataSource(dname);
               pane.dxtree.removeSelectionPath(cnode.getTreePath());

               // if metadata support, notify metadata has changed.
               if(pane.repository instanceof XEngine) {
                  ((XEngine) pane.repository).refreshMetaData(dname);
               }
            }
         }
         // query
         else if(item != null && item instanceof XQuery) {
            XQuery query = (XQuery) item;
            name = query.getName();
            pane.repository.removeQuery(name);
            pane.dxtree.removeSelectionPath(cnode.getTreePath());
         }
         // view
         else if(item != null && item instanceof XPartition) {
            XPartition partition = (XPartition) item;
            name = partition.getName();
            // The view node's parent carries the XDataModel that owns the view.
            XDataModel model = (XDataModel)
               ((STree.Node) cnode.getParent()).getUserData();
            Enumeration lns = model.getLogicalModelNames();

            // Deletion is refused if any logical model's partition names this view. The check
            // covers every logical model before anything is removed.
            while(lns.hasMoreElements()) {
               XLogicalModel ln =
                  model.getLogicalModel((String) lns.nextElement());

               if(ln.getPartition() != null &&
                  ln.getPartition().equals(name))
               {
                  JOptionPane.showMessageDialog(pane,
                     Catalog.getString("Unable to delete this view, " +
                        "it is used by a logical model."),
                     Catalog.getString("Delete View"),
                     JOptionPane.WARNING_MESSAGE);

                  return;
               }
            }

            // The view is removed from the in-memory model first, and updateDataModel then stores
            // the changed model in the repository.
            model.removePartition(name);
            pane.repository.updateDataModel(model);
            pane.dxtree.removeSelectionPath(cnode.getTreePath());
         }
         // virtual private model
         else if(item != null && item instanceof VirtualPrivateModel) {
            VirtualPrivateModel vpm = (VirtualPrivateModel) item;
            // A virtual private model node sits two levels below its data model node, hence
            // getParent() is called twice.
            XDataModel model = (XDataModel)
               ((STree.Node) cnode.getParent().getParent()).getUserData();
            model.removeVirtualPrivateModel(vpm);
            pane.repository.updateDataModel(model);
            pane.dxtree.removeSelectionPath(cnode.getTreePath());
         }
         // model
         else if(item != null && item instanceof XLogicalModel) {
            XLogicalModel lmodel = (XLogicalModel) item;
            name = lmodel.getName();
            XDataModel model = (XDataModel)
               ((STree.Node) cnode.getParent()).getUserData();
            model.removeLogicalModel(name);
            pane.repository.updateDataModel(model);
            pane.dxtree.removeSelectionPath(cnode.getTreePath());
         }
         // domain
         else if(item instanceof XDomain) {
            // The domain is removed by its data source name, and that name is what the remove
            // event reports.
            XDomain domain = (XDomain) item;
            name = domain.getDatasource();
            pane.repository.removeDomain(name);
            pane.dxtree.removeSelectionPath(cnode.getTreePath());
         }
         // query folder
         else if(item == null) {
            // A folder path has the form "dataSource^folder", e.g. "sales^reports" gives data
            // source "sales" and folder "reports". With no '^', or a '^' in first place, nothing
            // is removed, but the shared reset still runs.
            String parentpath = pane.dxtree.getSelectedPath();
            int index = parentpath.indexOf('^');

            if(index > 0) {
               String dataSource = parentpath.substring(0, index);
               String folder = parentpath.substring(index + 1);
               String[] qnames = pane.repository.getQueryNames();
               XDataSource xds = pane.repository.getDataSource(dataSource);
               Vector folderQueries = new Vector();

               // find all queries in the folder
               for(int i = 0; i < qnames.length; i++) {
                  XQuery xquery = pane.repository.getQuery(qnames[i]);
                  XDataSource xds2 = xquery.getDataSource();

                  // A query belongs to the folder only if both its folder name and its data source
                  // name match.
                  if((xquery.getFolder() != null) &&
                     xquery.getFolder().equals(folder) &&
                     (xds2 != null) && xds2.getName().equals(dataSource))
                  {
                     folderQueries.add(qnames[i]);
                  }
               }

               // verify to delete a folder
               if(folderQueries.size() > 0) {
                  // The extra prompt appears only when the folder holds queries, so an empty
                  // folder is removed without a second question.
                  if(JOptionPane.showConfirmDialog(pane,
                        XBuildPane.msgdelchildqueries,
                        Catalog.getString("Confirm"),
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                  {
                     return;
                  }
               }

               // remove the queries in the folder
               for(Iterator qit = folderQueries.iterator(); qit.hasNext();) {
                  pane.repository.removeQuery(qit.next().toString());
               }

               // remove folder from data source
               if(xds != null) {
                  // The folder is dropped from the data source object, and updateDataSource then
                  // stores the change.
                  xds.removeFolder(folder);
                  pane.repository.updateDataSource(xds, null);
               }
            }
         }

         // This reset runs after every branch that did not return early, including a folder path
         // with no '^'.
         pane.contentLO.show(pane.content, "__null__");

         pane.setCurrent(null);
         pane.xquery = null;
         pane.setEnabled();
         pane.refresh();
         pane.fireRemoveEvent(name);
      }
      catch(IOException ex) {
         JOptionPane.showMessageDialog(pane, ex.getMessage());
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
      }
   }

   private final XBuildPane pane;
}
