/*
 * Reacts to selection changes in the build pane's tree by switching the pane's card layout to an
 * editor for the selected node's user data. Before switching, if the current editor reports
 * unsaved changes, it asks the user whether to save, and a failed save puts the previous selection
 * back. It reads and writes the pane's shared state: formernode, xquery, xds and the current
 * editor. A query is loaded by a QueryLoadThread that calls pane.showQuery, while the other kinds
 * are loaded inline under a wait cursor. A load failure is logged, the "__null__" card is shown
 * and no editor is left current.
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
import fendato.uql.erm.gui.MetaDataProperty;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.util.Config;
import fendato.util.Catalog;
import fendato.widget.STree;

import java.awt.BorderLayout;
import java.awt.Cursor;

import javax.swing.JOptionPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Shows the editor for the node selected in the build pane tree.
 */
class XBuildPaneSelectionListener implements TreeSelectionListener
{
	XBuildPaneSelectionListener(XBuildPane pane) {
		this.pane = pane;
	}

	public void valueChanged(TreeSelectionEvent e) {
		STree.Node node = pane.dxtree.getSelectedNode();

		// Selecting the node that is already shown is ignored, so there is no second save prompt
		// and no reload.
		if(node == pane.formernode) {
			return;
		}

		pane.showStatus(" ");

		// check if value is changed
		if(e.isAddedPath() && pane.currpane != null &&
				pane.currpane.isValueChanged()) {
			// Yes saves the edits of the former node and No discards them through cancel. Either
			// way the code goes on to the new node unless the save fails.
			if(JOptionPane.showConfirmDialog(pane, pane.msg1, Catalog.getString("Confirm"),
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				if(!pane.save(pane.formernode)) {
					// The listener is detached while the old node is reselected, so this
					// programmatic selection does not call valueChanged again. The return leaves
					// formernode and the editor as they were.
					pane.dxtree.removeTreeSelectionListener(this);
					pane.dxtree.setSelected(pane.formernode.getPath(), true);
					pane.dxtree.addTreeSelectionListener(this);
					return;
				}
			}
			else {
				pane.cancel(pane.formernode);
			}
		}
		else if(e.getOldLeadSelectionPath() != null &&
			pane.dxtree.getSelectedNode() ==
			e.getOldLeadSelectionPath().getLastPathComponent()) {
			// do nothing if the selection has not changed
			return;
		}

		// The new node is recorded before loading, so the next selection change checks this node's
		// editor for unsaved changes.
		pane.formernode = node;
		pane.cancelQuery();
		Object obj = (node == null) ? null : node.getUserData();

		// String literals are interned, so this lock is shared with any other code that
		// synchronizes on the literal "LOCK".
		synchronized("LOCK") {
			if(obj != null) {
				if(obj instanceof XDataSource) {
					pane.xquery = null;
					pane.xds = (XDataSource) obj;
					// Editors are looked up by data source type, and each type T has a card named
					// "ds_T".
					DataSourceProperty dsProp = (DataSourceProperty)
						pane.dsmap.get(pane.xds.getType());

					// With no editor for the type, pane.xds stays set to the new source and the
					// final setEnabled call is skipped by the return.
					if(dsProp == null) {
						XBuildPane.showMessage("Internal Error: data source editor missing: " +
							pane.xds.getType());
						return;
					}

					dsProp.setDataSource(pane.xds);
					pane.contentLO.show(pane.content, "ds_" + pane.xds.getType());
					pane.setCurrent(dsProp);

					if(pane.xds.getDescription() != null) {
						// Newlines become spaces so that a multi-line description fits the single
						// status line.
						pane.showStatus(pane.xds.getDescription().replace('\n', ' '));
					}
					else {
						pane.showStatus(" ");
					}
				}
				else if(obj instanceof XQuery) {
					pane.xds = null;
					pane.showStatus(Catalog.getString("Loading query") + " ...");
					String qname = ((XQuery) obj).getName();
					// The query is loaded off the calling thread. The status text stays at
					// "Loading query ..." until other code changes it, and pane.xquery is not
					// cleared in this branch.
					new QueryLoadThread(this,qname).start();
				}
				else if(obj instanceof XDataModel) {
					pane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					pane.xquery = null;
					pane.xds = null;
					((MetaDataProperty) pane.dmProp).setSession(pane.session);

					try {
						pane.dmProp.setDataModel((XDataModel) obj);
						pane.contentLO.show(pane.content, "data_model");
						pane.setCurrent(pane.dmProp);
					}
					catch(Exception ex) {
						ReportLog.print(ex, 4);
						JOptionPane.showMessageDialog(pane, Catalog.getString(
							"Error retrieving metadata. See log for details."), Catalog.getString(
							"Data Model"), JOptionPane.ERROR_MESSAGE);
						pane.contentLO.show(pane.content, "__null__");
						pane.setCurrent(null);
					}

					pane.setEnabled();
					pane.setCursor(Cursor.getDefaultCursor());
				}
				else if(obj instanceof XDomain) {
					pane.domainProp.removeAll();

					try {
						// The domain is cloned so the editor works on a copy. The editor class
						// name comes from Config for the data source's database type and is
						// created reflectively, so it must be a DomainProperty with a no-argument
						// constructor.
						XDomain domain = (XDomain) ((XDomain) obj).clone();
						pane.xds = pane.repository.getDataSource(domain.getDatasource());
						// The cast assumes domains belong to JDBC data sources. Any failure here
						// is logged, and the editor is cleared.
						Class clazz = Class.forName(Config.getOlapDomainProperty(
							((JDBCDataSource) pane.xds).getDatabaseType()));
						DomainProperty prop = (DomainProperty) clazz.newInstance();
						prop.setDomain(domain);
						prop.populate();
						pane.domainProp.add(prop, BorderLayout.CENTER);
						pane.contentLO.show(pane.content, "domain");
						pane.setCurrent(prop);
						pane.setEnabled();
					}
					catch(Exception ex) {
						ReportLog.print(ex, 4);
						pane.contentLO.show(pane.content, "__null__");
						pane.setCurrent(null);
					}

					// Both fields are cleared after success and after failure alike, so the data
					// source looked up above serves only to choose the editor class.
					pane.xquery = null;
					pane.xds = null;
				}
				else if(obj instanceof XPartition) {
					pane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					pane.xquery = null;
					pane.xds = null;
					STree.Node parent = (STree.Node) node.getParent();
					XDataModel dm = (XDataModel) parent.getUserData();
					// This flag is computed before setDataModel below replaces the editor's model.
					// It is true when the editor has no model yet, or when the model it held uses
					// a different data source than dm.
					boolean reloadModel = ((MetaDataProperty) pane.partProp).
						getDataModel() == null ||
						!((MetaDataProperty) pane.partProp).getDataModel()
							.getDatasource().equals(dm.getDatasource());
					((MetaDataProperty) pane.partProp).setSession(pane.session);

					try {
						((MetaDataProperty) pane.partProp).setDataModel(dm);
						pane.partProp.setPartition((XPartition) obj, reloadModel);
						pane.contentLO.show(pane.content, "partition");
						pane.setCurrent(pane.partProp);
					}
					catch(Exception ex) {
						ReportLog.print(ex, 4);
						JOptionPane.showMessageDialog(pane, Catalog.getString(
							"Error retrieving metadata. See log for details."), Catalog.getString(
							"Partition"), JOptionPane.ERROR_MESSAGE);
						pane.contentLO.show(pane.content, "__null__");
						pane.setCurrent(null);
					}

					pane.setEnabled();
					pane.setCursor(Cursor.getDefaultCursor());
				}
				else if(obj instanceof VirtualPrivateModel) {
					pane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					pane.xquery = null;
					pane.xds = null;
					// A virtual private model node sits two levels below its data model node, so
					// the grandparent holds the XDataModel.
					STree.Node parent = (STree.Node) node.getParent().getParent();
					XDataModel dm = (XDataModel) parent.getUserData();
					dm = (XDataModel) dm.clone();
					// The model is found again inside the clone by its parent's name and private
					// name, so the editor works on the copy and not on the tree's object.
					VirtualPrivateModel virtual = dm.getVirtualPrivateModel(((VirtualPrivateModel)
						obj).getParent().getName(), ((VirtualPrivateModel) obj).getPrivateName());
					boolean reloadModel = ((MetaDataProperty) pane.vpmProp).
						getDataModel() == null ||
						!((MetaDataProperty) pane.vpmProp).getDataModel()
							.getDatasource().equals(dm.getDatasource());
					((MetaDataProperty) pane.vpmProp).setSession(pane.session);

					try {
						pane.vpmProp.setDataModel(dm);
						pane.vpmProp.setVirtualPrivateModel(virtual, reloadModel);
						pane.contentLO.show(pane.content, "vpm");
						pane.setCurrent(pane.vpmProp);
					}
					catch(Exception ex) {
						ReportLog.print(ex, 4);
						JOptionPane.showMessageDialog(pane, Catalog.getString(
							"Error retrieving metadata. See log for details."), Catalog.getString(
							"Virtual Private Model"), JOptionPane.ERROR_MESSAGE);
						pane.contentLO.show(pane.content, "__null__");
						pane.setCurrent(null);
					}

					pane.setEnabled();
					pane.setCursor(Cursor.getDefaultCursor());
				}
				else if(obj instanceof XLogicalModel) {
					pane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					pane.xquery = null;
					pane.xds = null;
					STree.Node parent = (STree.Node) node.getParent();
					XDataModel dm = (XDataModel) parent.getUserData();
					dm = (XDataModel) dm.clone();
					// As with virtual models, the logical model is taken from the cloned data
					// model by name, so edits touch only the copy.
					XLogicalModel logic = dm.getLogicalModel(((XLogicalModel) obj)
																			.getName());
					boolean reloadModel = ((MetaDataProperty) pane.lmProp).
						getDataModel() == null ||
						!((MetaDataProperty) pane.lmProp).getDataModel()
							.getDatasource().equals(dm.getDatasource());
					((MetaDataProperty) pane.lmProp).setSession(pane.session);

					try {
						pane.lmProp.setDataModel(dm);
						pane.lmProp.setLogicalModel(logic, reloadModel);
						pane.contentLO.show(pane.content, "logic_model");
						pane.setCurrent(pane.lmProp);
					}
					catch(Exception ex) {
						ReportLog.print(ex, 4);
						JOptionPane.showMessageDialog(pane, Catalog.getString(
							"Error retrieving metadata. See log for details."), Catalog.getString(
							"Logical Model"), JOptionPane.ERROR_MESSAGE);
						pane.contentLO.show(pane.content, "__null__");
						pane.setCurrent(null);
					}

					pane.setEnabled();
					pane.setCursor(Cursor.getDefaultCursor());
				}
				else {
					pane.xquery = null;
					pane.xds = null;
					pane.contentLO.show(pane.content, "__null__");
					pane.setCurrent(null);
					pane.setEnabled();
				}
			}
			else {
				// With no node selected, the editor is cleared only when the event adds a path. An
				// event that only removes paths leaves the current editor showing.
				if(e.isAddedPath()) {
					pane.contentLO.show(pane.content, "__null__");
					pane.setCurrent(null);
					pane.xquery = null;
					pane.xds = null;
				}
			}
		}

		// This runs after every branch that completes. The only branches that skip it are the
		// save-failure return and the missing data source editor return.
		pane.setEnabled();
	}

	/**
	 * QueryLoadThread reads this field to call showQuery on the pane.
	 */
	final XBuildPane pane;
}
