/*
 * Builds and shows the right-click menu for the repository tree of an XBuildPane, picking its
 * items from the type of the user object on the clicked node. Plain items reuse listeners owned by
 * the pane, while model-editing items open a wizard whose completion callback changes the data
 * model, saves it through the pane's repository, refreshes the pane and rebinds the matching
 * property panel. Lazy metadata loading, error dialogs and logging are handled inside each
 * callback, so a failure there never stops the menu itself from appearing.
 */
package fendato.uql.builder;

import fendato.report.ReportLog;
import fendato.uql.XDataSource;
import fendato.uql.XDomain;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.erm.VirtualPrivateModel;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.erm.XPartition;
import fendato.uql.erm.XRelationship;
import fendato.uql.erm.gui.LogicalModelWizard;
import fendato.uql.erm.gui.MetaDataProperty;
import fendato.uql.erm.gui.PartitionWizard;
import fendato.uql.erm.gui.VpmWizard;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.util.Config;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.widget.STree;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Shows the context menu of the repository tree in XBuildPane.
 */
class XBuildPaneTreePopupListener extends MouseAdapter {
	    /**
	     * Owning pane, which supplies the repository, the shared menu listeners and the property
	     * panels that each action updates after a save.
	     */
	    final XBuildPane pane;

	    XBuildPaneTreePopupListener(XBuildPane pane) {
		this.pane = pane;
	    }

	    /**
	     * Mouse press handler for the repository browser.
	     */
	    public void mousePressed(MouseEvent e) {
	        // Swing reports the popup trigger on press on some platforms and on release on others,
	        // so this same check runs for both events through mouseReleased.
	        if(e.isPopupTrigger()) {
		    STree trep = (STree) e.getSource();
		    // Selects the row nearest the click so the popup, and the rename listener built from
		    // the selection path, act on the clicked node rather than on the previous selection.
		    trep.setSelectionPath(trep.getClosestPathForLocation(
			e.getX(), e.getY()));
		    if(trep.getSelectedNode() == null) {
			return;
		    }
		    Object elem = trep.getSelectedNode().getUserData();

		    JPopupMenu pop = new JPopupMenu();
		    JMenuItem mi;

		    // The Create Domain item appears only for a JDBC source whose database type maps to an
		    // OLAP processor other than the one returned for -1, and only when no domain exists
		    // under the source name or the existing one is an XDataModel.
		    if (Tool.isSrae() && elem instanceof JDBCDataSource) {
			JDBCDataSource ds = (JDBCDataSource)elem;
			String processor = Config.getOlapProcessor(
			     ds.getDatabaseType());

			try {
			    if(!processor.equals(
				Config.getOlapProcessor(-1)))
			    {
				XDomain dm = pane.repository.getDomain(
				    ds.getName());

				if(dm == null || dm instanceof XDataModel) {
				    mi = new JMenuItem(
					Catalog.getString("Create Domain"));
				    pop.add(mi);
				    mi.addActionListener(pane.createDomainListener);
				}
			    }
			}
			catch(Exception ex) {
			    // Any failure while checking the domain is logged at level 3 and the rest of the
			    // menu is still built.
			    ReportLog.print(ex, 3);
 			}
		    }
		    if(elem instanceof XDataSource) {
			mi = new JMenuItem(Catalog.getString("New Folder"));
			pop.add(mi);
			mi.addActionListener(pane.newFolderListener);

			mi = new JMenuItem(Catalog.getString("New Query"));
			pop.add(mi);
			mi.addActionListener(pane.newQueryListener);
		    }
		    // Queries and data sources share Rename, Copy, Delete and Description; for a data
		    // source these follow New Folder and New Query.
		    if(elem instanceof XQuery || elem instanceof XDataSource) {
			mi = new JMenuItem(Catalog.getString("Rename"));
			pop.add(mi);
			mi.addActionListener(pane.new RenamingListener(
			    trep, trep.getSelectionPath()));
		    }

		    if(elem instanceof XQuery || elem instanceof XDataSource) {
			mi = new JMenuItem(Catalog.getString("Copy"));
			pop.add(mi);
			mi.addActionListener(pane.new CopyListener());
		    }
		    if(elem instanceof XQuery || elem instanceof XDataSource) {
			mi = new JMenuItem(Catalog.getString("Delete"));
			pop.add(mi);
			mi.addActionListener(pane.deleteListener);
			mi = new JMenuItem(Catalog.getString("Description") +
					   "...");
			pop.add(mi);
			// The boolean tells the description listener whether the selected label names a query
			// (true) or a data source (false).
			if(elem instanceof XQuery) {
			    mi.addActionListener(pane.new DescListener(
				trep.getSelectedLabel(),true));
			}
			else {
			    mi.addActionListener(pane.new DescListener(
				trep.getSelectedLabel(),false));
			}
		    }
		    else if(elem instanceof XDataModel) {
			// Any node matching none of the query and data source types falls into this else-if
			// chain, so for example an XDataModel is handled here and never reaches the XDomain
			// branch below.
			final XDataModel model = (XDataModel)elem;

			mi = new JMenuItem(Catalog.getString(
			    "Add Physical View"));
			pop.add(mi);
			mi.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
				XNode[] tables = ((MetaDataProperty)
				    pane.dmProp).getTables();

				// Table metadata is loaded on first use only; if loading throws, the error dialog
				// is shown and the wizard is not opened.
				if(tables == null) {
				    try {
					((MetaDataProperty) pane.dmProp).
					    refreshMetaData();
				    }
				    catch(Exception exc) {
					ReportLog.print(exc, 4);
					JOptionPane.showMessageDialog(
					    pane, Catalog.getString(
                                            "Error retrieving metadata. See log for details."),
                                        Catalog.getString("Partition"),
					    JOptionPane.ERROR_MESSAGE);
					return;
				    }
				    tables = ((MetaDataProperty)
					pane.dmProp).getTables();
				}
				try {
				    final PartitionWizard wizard =
						 new PartitionWizard();

				    wizard.setDataModel(model);
				    wizard.setTables(tables);

				    wizard.show(new ActionListener() {
				        public void actionPerformed(ActionEvent e) {
					    // On completion, every relationship created in the wizard's data model is
					    // copied into the live model before the new partition is added.
					    Enumeration rels = wizard.getDataModel()
						    .getRelationships();

					    while(rels.hasMoreElements()) {
						model.addRelationship(
						    (XRelationship)rels.nextElement());
					    }

					    XPartition part =
						wizard.getPartition();

					    model.addPartition(part);
					    // A failed save is only logged, so the in-memory model keeps the added
					    // relationships and partition even when the repository was not updated.
					    try {
						pane.repository.updateDataModel(
						    model);
						pane.refresh();
						pane.dmProp.setDataModel(model);
					    }
					    catch(Exception exc) {
						ReportLog.print(exc, 4);
					    }
					}});
				}
				catch(Exception exc) {
				    ReportLog.print(exc, 4);
				}
			    }
			});

			mi = new JMenuItem(Catalog.getString("Add Logical Model"));
			pop.add(mi);
			// A logical model needs at least one partition, so with a partition count of 0 the
			// item is shown disabled.
			mi.setEnabled(model.getPartitionCount() > 0);
			mi.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
				try {
				    final LogicalModelWizard wizard =
						      new LogicalModelWizard();
				    wizard.setDataModel(model);
				    wizard.show(new ActionListener() {
				        public void actionPerformed(ActionEvent e) {
					    XLogicalModel logicalModel =
							 wizard.getLogicalModel();
					    // The new logical model takes the data source of its parent data model
					    // before it is added and saved.
					    logicalModel.setDatasource(model.getDatasource());
					    model.addLogicalModel(logicalModel);
					    try {
						pane.repository.updateDataModel(
								model);
						pane.refresh();
						pane.dmProp.setDataModel(model);
					    }
					    catch(Exception exc) {
						ReportLog.print(exc, 4);
					    }
					}
				    });
				}
				catch(Exception exc) {
				    ReportLog.print(exc, 4);
				}
			    }
			});
		    }
		    else if(elem instanceof XPartition) {
			final XPartition partition = (XPartition)elem;
			// A partition node sits directly under its data model node, so the parent's user data
			// is the model that owns it.
			final XDataModel model = (XDataModel)
					 ((STree.Node)trep.getSelectedNode()
			    .getParent()).getUserData();

			mi = new JMenuItem(Catalog.getString("Delete"));
			pop.add(mi);
			mi.addActionListener(pane.deleteListener);

			mi = new JMenuItem(Catalog.getString("Properites") +
				           "...");
			pop.add(mi);
			mi.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
				// The wait cursor covers the metadata load and is reset on both the failure path
				// and the success path before the wizard opens.
				pane.setCursor(Cursor.getPredefinedCursor(
						  Cursor.WAIT_CURSOR));
				XNode[] tables = ((MetaDataProperty)
				    pane.partProp).getTables();

				if(tables == null) {
				    try {
					((MetaDataProperty) pane.partProp).refreshMetaData();
				    }
				    catch(Exception exc) {
					ReportLog.print(exc, 4);
					pane.setCursor(Cursor.getDefaultCursor());
					JOptionPane.showMessageDialog(
					    pane, Catalog.getString(
                                            "Error retrieving metadata. See log for details."),
                                        Catalog.getString("Partition"),
					    JOptionPane.ERROR_MESSAGE);
					return;
				    }
				    tables = ((MetaDataProperty)
					pane.partProp).getTables();
				}
				pane.setCursor(Cursor.getDefaultCursor());
				try {
				    final String childName = partition.getName();
				    final PartitionWizard wizard =
						 new PartitionWizard();

				    // The wizard edits a clone of the model, so the live model is left unchanged
				    // unless the completion callback saves the clone.
				    final XDataModel model1 = (XDataModel)
							model.clone();

				    wizard.setDataModel(model1);
				    // The partition is looked up in the clone by name so the wizard edits the
				    // clone's own copy.
				    wizard.setPartition(model1.getPartition(
						partition.getName()));
				    wizard.setTables(tables);

				    wizard.show(new ActionListener() {
				        public void actionPerformed(ActionEvent e) {
					    XPartition part =
						wizard.getPartition();

					    // A changed name is applied through renamePartition using the name
					    // captured before the wizard opened, e.g. "p1" edited to "p2" calls
					    // renamePartition("p1", "p2").
					    if(!part.getName().equals(childName)) {
						model1.renamePartition(childName,
						    part.getName());
					    }
					    try {
						pane.repository.updateDataModel(
						    model1);
						pane.refresh();
						((MetaDataProperty) pane.partProp).
						    setDataModel(model1);
						pane.partProp.setPartition(part, true);
					    }
					    catch(Exception exc) {
						ReportLog.print(exc, 4);
					    }
					}});
				}
				catch(Exception exc) {
				    ReportLog.print(exc, 4);
				}
			    }
			});
		    }
		    else if(elem instanceof VirtualPrivateModel) {
			final VirtualPrivateModel model = (VirtualPrivateModel)elem;
			// A virtual private model node sits two levels below its data model node, so the
			// grandparent's user data is the owning model.
			final XDataModel userData = (XDataModel)
			 ((STree.Node)trep.getSelectedNode().getParent()
			  .getParent()).getUserData();

			mi = new JMenuItem(Catalog.getString("Delete"));
			pop.add(mi);
			mi.addActionListener(pane.deleteListener);

			mi = new JMenuItem(Catalog.getString("Properites") +
				           "...");
			pop.add(mi);
			mi.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
				try {
				    model.getName();
				    final VpmWizard wizard =
					new VpmWizard(model.getParent());

				    wizard.setDataModel(userData);
				    // The wizard works on a clone; on completion the original is removed and the
				    // edited result is added in its place.
				    wizard.setVirtualPrivateModel(
					  (VirtualPrivateModel) model.clone());

				    wizard.show(new ActionListener() {
				        public void actionPerformed(ActionEvent e) {
					    VirtualPrivateModel vpm =
						wizard.getVirtualPrivateModel();
					    userData.removeVirtualPrivateModel(model);
					    userData.addVirtualPrivateModel(vpm);
					    try {
						pane.repository.updateDataModel(
						    userData);
						pane.refresh();
						pane.vpmProp.setDataModel(userData);
					    }
					    catch(Exception exc) {
						ReportLog.print(exc, 4);
					    }
					}});
				}
				catch(Exception exc) {
				    ReportLog.print(exc, 4);
				}
			    }
			});
		    }
		    else if(elem instanceof XLogicalModel) {
			// A logical model node's parent node holds the data model that owns it.
			final XDataModel userData = (XDataModel)
			    ((STree.Node)trep.getSelectedNode().getParent())
				.getUserData();

			final XLogicalModel model = (XLogicalModel)elem;

			mi = new JMenuItem(Catalog.getString("Add Virtual Private Model"));
			pop.add(mi);
			mi.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
				try {
				    // The new virtual private model's wizard is built from this logical model and
				    // saved into the owning data model.
				    final VpmWizard wizard =
						      new VpmWizard(model);
				    wizard.setDataModel(userData);
				    wizard.show(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
					    VirtualPrivateModel vpm =
						wizard.getVirtualPrivateModel();
					    userData.addVirtualPrivateModel(vpm, true);
					    try {
						pane.repository.updateDataModel(userData);
						pane.refresh();
						pane.lmProp.setDataModel(userData);
					    }
					    catch(Exception exc) {
						ReportLog.print(exc, 4);
					    }
					}
				    });
				}
				catch(Exception exc) {
				    ReportLog.print(exc, 4);
				}
			    }
			});

			mi = new JMenuItem(Catalog.getString("Delete"));
			pop.add(mi);
			mi.addActionListener(pane.deleteListener);

			mi = new JMenuItem(Catalog.getString("Properties") +
				           "...");
			pop.add(mi);
			mi.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
				try {
				    // The name is captured before editing so a rename made in the wizard can be
				    // detected afterwards.
				    final String name = model.getName();
				    final LogicalModelWizard wizard =
						      new LogicalModelWizard();

				    wizard.setDataModel(userData);
				    wizard.setLogicalModel(model);

				    wizard.show(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
					    XLogicalModel lm =
						wizard.getLogicalModel();

					    // The rename is applied first, so the following updateLogicalModel call
					    // finds the model under its new name.
					    if(!name.equals(lm.getName())) {
						userData.renameLogicalModel(
						    name, lm.getName());
					    }

					    userData.updateLogicalModel(lm);

					    try {
						pane.repository.updateDataModel(
						   userData);
						pane.refresh();
						pane.lmProp.setDataModel(userData);
						// The logical model panel is rebound to the saved data model and then
						// shown the edited logical model.
						pane.lmProp.setLogicalModel(lm, false);
					    }
					    catch(Exception exc) {
						ReportLog.print(exc, 4);
					    }
					}});
				}
				catch(Exception exc) {
				    ReportLog.print(exc, 4);
				}
			    }
			});
		    }
		    else if(elem instanceof XDomain) {
			mi = new JMenuItem(Catalog.getString("Delete"));
			pop.add(mi);
			mi.addActionListener(pane.deleteListener);
		    }
		    else if(elem == null) {
			mi = new JMenuItem(Catalog.getString("Rename"));
			pop.add(mi);
			mi.addActionListener(pane.new RenamingListener(
			    trep, trep.getSelectionPath()));

			mi = new JMenuItem(Catalog.getString("Delete"));
			pop.add(mi);
			mi.addActionListener(pane.deleteListener);
		    }
		    // The menu opens at the click point in tree coordinates; if no branch added an item it
		    // is shown empty.
		    pop.show(trep, e.getX(), e.getY());
		}
	    }

	    public void mouseReleased(MouseEvent e) {
		// Delegates so the trigger test in mousePressed also covers platforms that report the
		// popup trigger on release.
		mousePressed(e);
	    }
	}
