/*
 * Shows a DataView, or a single ColumnView, as a single-selection Swing tree whose nodes hold the
 * view objects, and writes the tree back into those objects. populate builds a fixed layout of
 * String-named folder nodes holding condition, column, summary and aggregate-fields views. update
 * later reads that same layout by child position (folder 0, then folder 1), clears the model
 * objects and re-adds the nodes' user objects in tree order. So populate must run before update,
 * and any code that edits the tree must keep the folder order. One shared renderer picks each
 * node's icon and text from its user object's type, and folders also show their child count.
 */
package fendato.report.design.dataview;

import fendato.report.Common;
import fendato.report.internal.dataview.AggregateFieldsView;
import fendato.report.internal.dataview.ColumnView;
import fendato.report.internal.dataview.ConditionView;
import fendato.report.internal.dataview.DataView;
import fendato.report.internal.dataview.SummaryView;
import fendato.util.Catalog;

import java.awt.Component;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class DataViewTree extends JTree {
	
	public DataViewTree(DataView dataView) {
		this(dataView, null);
	}

	/**
	 * A non-null columnView switches both populate and update to the single-column layout rooted
	 * at that column view; dataView is then only handed back by getDataView.
	 */
	public DataViewTree(DataView dataView, ColumnView columnView) {
		this.dataView = dataView;		
		this.columnView = columnView;
		init();
	}

	/**
	 * Runs once from the constructors; the model stays the JTree default until populate replaces
	 * its root.
	 */
	private void init() {
		// we don't show the root node
		this.setRootVisible(false);
		this.setCellRenderer(dataViewCellRenderer);	
		this.add(new JPanel(), this.getClass());

		// set the selection model to allow only single selection
		DefaultTreeSelectionModel model = new DefaultTreeSelectionModel();
		// With single selection, at most one path is selected at a time, which selectTreeNode
		// relies on when it replaces the selection.
		model.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		this.setSelectionModel(model);
	}

	/**
	 * Rebuilds the whole tree from the current model objects, so calling it again discards any
	 * previous nodes. For example, a data view with 2 conditions and 1 column view holding 1
	 * summary view and no aggregate views gives: root, Condition folder (2 leaves), Column View
	 * folder, column node, Group folder (1 leaf), Summary folder (0 leaves).
	 */
	public void populate() {		
		DefaultTreeModel treeModel = (DefaultTreeModel)this.getModel();
		
		if (this.columnView == null) {
			// set the dataview as the root
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(dataView);				
			DefaultMutableTreeNode conditionFolder = 
				new DefaultMutableTreeNode(ConditionFolderName);

			// The condition folder must be the root's first child and the column view folder its
			// second, because update reads them with getChildAt(0) and getChildAt(1).
			root.add(conditionFolder);
			// add conditions to the condition folder
			for (int i = 0; i < dataView.getConditionViewCount(); i++) {
				conditionFolder.add(
					new DefaultMutableTreeNode(dataView.getConditionView(i)));
			}

			DefaultMutableTreeNode columnViewFolder =
				new DefaultMutableTreeNode(ColumnViewFolderName);
			
			root.add(columnViewFolder);
			// add columnViews to the columnView folder
			for (int i = 0; i < dataView.getColumnViewCount(); i++) {
				ColumnView columnView = dataView.getColumnView(i);
				DefaultMutableTreeNode columnViewNode =
					new DefaultMutableTreeNode(columnView);
				columnViewFolder.add(columnViewNode);
				// add summaryViews and aggregateFieldsViews to the columnViewNode				
				DefaultMutableTreeNode groupFolder = new DefaultMutableTreeNode(ColumnViewGroupFolderName);
				// The Group folder holds SummaryViews and is added first; the Summary folder holds
				// AggregateFieldsViews and is added second. update depends on that order, not on
				// the folder names.
				columnViewNode.add(groupFolder);
				for (int j = 0; j < columnView.getSummaryViewCount(); j++) {
					groupFolder.add(
						new DefaultMutableTreeNode(columnView.getSummaryView(j)));
				}
				DefaultMutableTreeNode summaryFolder = new DefaultMutableTreeNode(ColumnViewSummaryFolderName);
				columnViewNode.add(summaryFolder);
				for (int j = 0; j < columnView.getAggregateFieldsViewCount(); j++) {
					summaryFolder.add(
						new DefaultMutableTreeNode(columnView.getAggregateFieldsView(j)));
				}
			}
			// The folders are expanded only after the new root is installed, because expandPath
			// needs nodes that belong to the current model.
			treeModel.setRoot(root);			
			treeModel.reload(root);
			// expand this folders
			this.expandPath(getPathOfNode(conditionFolder));
			this.expandPath(getPathOfNode(columnViewFolder));				
		}
		else { // columnView is passed
			// set the columnView as the root
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(this.columnView);
			DefaultMutableTreeNode groupFolder = 
				new DefaultMutableTreeNode(ColumnViewGroupFolderName);
			root.add(groupFolder);
			for (int i = 0; i < this.columnView.getSummaryViewCount(); i++) {
				groupFolder.add(
					new DefaultMutableTreeNode(this.columnView.getSummaryView(i)));
			}			
			DefaultMutableTreeNode summaryFolder = new DefaultMutableTreeNode(ColumnViewSummaryFolderName);
			root.add(summaryFolder);
			for (int i = 0; i < this.columnView.getAggregateFieldsViewCount(); i++) {
				summaryFolder.add(
					new DefaultMutableTreeNode(this.columnView.getAggregateFieldsView(i)));		
			}			
			// The root stays hidden, since init turned it off, so root handles are what let the
			// user open and close the two top-level folders.
			this.setShowsRootHandles(true);
			treeModel.setRoot(root);
			treeModel.reload(root);
			this.expandPath(getPathOfNode(root));	
			this.expandPath(getPathOfNode(summaryFolder));						
		}		

		// select and expand the first row
		this.setSelectionRow(0);
		// With the root hidden, row 0 is the first folder: the Condition folder for a data view,
		// or the Group folder for a column view.
		this.expandRow(0);
	}

	/**
	 * Update data view based on the tree model.
	 */
	public void update() {
		// Rebuilds the model from the tree so that node order becomes model order. Every cast
		// assumes the node types that populate created; a node of another type under a folder
		// throws ClassCastException.
		if (this.columnView == null) {
			// The data view is cleared and then refilled only from the nodes, in tree order.
			dataView.clear();		
			DefaultTreeModel treeModel = (DefaultTreeModel)this.getModel();		
			DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
			// update condition views
			DefaultMutableTreeNode conditionFolder = (DefaultMutableTreeNode)root.getChildAt(0);
			int conditionCount = conditionFolder.getChildCount();
			DefaultMutableTreeNode conditionNode;
			for (int i = 0; i < conditionCount; i++) {
				conditionNode = (DefaultMutableTreeNode)conditionFolder.getChildAt(i);			
				dataView.addConditionView((ConditionView)conditionNode.getUserObject());
			}

			// update column views
			DefaultMutableTreeNode columnViewFolder = (DefaultMutableTreeNode)root.getChildAt(1);
			int cvCount = columnViewFolder.getChildCount();
			DefaultMutableTreeNode columnViewNode;
			for (int i = 0; i < cvCount; i++) {
				columnViewNode = (DefaultMutableTreeNode)columnViewFolder.getChildAt(i);
				ColumnView columnViewObj = (ColumnView)columnViewNode.getUserObject();
				dataView.addColumnView(columnViewObj);
				// The same ColumnView object is added before it is cleared and refilled, so the
				// refill is visible through the data view.
				columnViewObj.clear();
				DefaultMutableTreeNode groupFolder = (DefaultMutableTreeNode)columnViewNode.getChildAt(0);		
				int svCount = groupFolder.getChildCount();
				for (int j = 0; j < svCount; j++) {
					DefaultMutableTreeNode summaryViewNode = (DefaultMutableTreeNode)groupFolder.getChildAt(j);			
					columnViewObj.addSummaryView((SummaryView)summaryViewNode.getUserObject());
				}
				DefaultMutableTreeNode summaryFolder = (DefaultMutableTreeNode)columnViewNode.getChildAt(1);
				int afvCount = summaryFolder.getChildCount();		
				for (int j = 0; j < afvCount; j++) {
					DefaultMutableTreeNode aggregateFieldsViewNode = (DefaultMutableTreeNode)summaryFolder.getChildAt(j);			
					columnViewObj.addAggregateFieldsView((AggregateFieldsView)aggregateFieldsViewNode.getUserObject());
				}
			}
		}
		else { // columnView is passed
			DefaultTreeModel treeModel = (DefaultTreeModel)this.getModel();		
			DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();		
			// update summary views
			ColumnView columnViewObj = (ColumnView)root.getUserObject();
			columnViewObj.clear();
			DefaultMutableTreeNode groupFolder = (DefaultMutableTreeNode)root.getChildAt(0);		
			int svCount = groupFolder.getChildCount();
			for (int i = 0; i < svCount; i++) {
				DefaultMutableTreeNode summaryViewNode = (DefaultMutableTreeNode)groupFolder.getChildAt(i);			
				columnViewObj.addSummaryView((SummaryView)summaryViewNode.getUserObject());
			}
			// update aggregate fields views
			DefaultMutableTreeNode summaryFolder = (DefaultMutableTreeNode)root.getChildAt(1);
			int afvCount = summaryFolder.getChildCount();		
			for (int i = 0; i < afvCount; i++) {
				DefaultMutableTreeNode aggregateFieldsViewNode = (DefaultMutableTreeNode)summaryFolder.getChildAt(i);			
				columnViewObj.addAggregateFieldsView((AggregateFieldsView)aggregateFieldsViewNode.getUserObject());
			}
		}
	}

	/**
	 * Returns the object that update refills in data-view mode; in column-view mode it is whatever
	 * the constructor received, and update never touches it.
	 */
	public DataView getDataView() {
		return dataView;
	}

	/**
	 * The node must belong to this tree's current model, or the built path matches no row.
	 */
	public void selectTreeNode(TreeNode node) {
		// go up to add all parent nodes to the selectionPath
		this.setSelectionPath(getPathOfNode(node));
	}

	/**
	 * Walks up the parents and puts each one at the front of the list, so the path runs from the
	 * root down to the node. For example, a summary view leaf gives root, Column View folder,
	 * column node, Group folder, leaf.
	 */
	private TreePath getPathOfNode(TreeNode node) {		
		Vector vector = new Vector();
		vector.add(node);
		while ((node = node.getParent()) != null) {
			vector.add(0, node);
		}		
		Object[] nodeArray = new Object[vector.size()];
		vector.copyInto(nodeArray);
		return new TreePath(nodeArray);
	}

	DefaultTreeCellRenderer dataViewCellRenderer =
		new DefaultTreeCellRenderer() {
			// The super call first sets the selection colours and a default icon and text; each
			// branch below then replaces them. Every node in this tree is a
			// DefaultMutableTreeNode, which the cast requires.
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

				DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
				Object nodeObject = node.getUserObject();

				// find the icon based on the node object type
				if (nodeObject instanceof ConditionView) {
					// this is a condition
					this.setIcon(ConditionIcon);
					this.setText(((ConditionView)nodeObject).getName());					
				}
				else if (nodeObject instanceof ColumnView) {
					// this is a columnView
					this.setIcon(ColumnViewIcon);					
					this.setText(((ColumnView)nodeObject).getName());					
				}
				else if (nodeObject instanceof SummaryView) {
					// A summary view type other than 1, 2 or 3 keeps the default icon that the
					// super call chose.
					SummaryView summaryView = (SummaryView)nodeObject;
					// this is a summaryView, determine the icon by its type
					if (summaryView.getType() == 1) {
						this.setIcon(NormalSummaryViewIcon);						
					}
					else if (summaryView.getType() == 2) {
						this.setIcon(CrosstabSummaryViewIcon);
					}
					else if (summaryView.getType() == 3) {
						this.setIcon(ChartSummaryViewIcon);
					}
					this.setText(summaryView.getName());
				}
				else if (nodeObject instanceof AggregateFieldsView) {
					// this is a aggregateFieldsView
					this.setIcon(AggregateFieldsViewIcon);					
					this.setText(((AggregateFieldsView)nodeObject).getName());
				}				
				else if (nodeObject instanceof String) { // these are folders
					String nodeName = (String)nodeObject;
					int childCount = node.getChildCount();					
					// A count of 1 uses the singular word and any other count, including 0, uses
					// the plural; for example, an empty Condition folder reads "Condition - [0
					// children]" before translation.
					if (childCount == 0 || childCount > 1) {
						this.setText(nodeName + " - [" + childCount + " " + Catalog.getString("children") + "]");
					}
					else {
						this.setText(nodeName + " - [" + childCount + " " + Catalog.getString("child") + "]");
					}

					// determine the icons for the folders
					if (nodeName.equals(ConditionFolderName)) {
						// Folders are told apart by comparing their String to the localized folder
						// names; Group and Summary folders get no icon.
						this.setIcon(ConditionFolderIcon);
					}
					else if (nodeName.equals(ColumnViewFolderName)) {
						this.setIcon(ColumnViewFolderIcon);
					}
					else if (nodeName.equals(ColumnViewGroupFolderName)) {
						this.setIcon(null);
					}
					else if (nodeName.equals(ColumnViewSummaryFolderName)) {
						this.setIcon(null);
					}
				}

				return this;
			}
		};

   private DataView dataView;
	private ColumnView columnView;

	// folder names	
	public static String ConditionFolderName = Catalog.getString("Condition");
   /**
    * These names are public and not final; changing one after populate stops the renderer from
    * matching the existing folder nodes.
    */
   public static String ColumnViewFolderName = Catalog.getString("Column View");
	public static String ColumnViewGroupFolderName = Catalog.getString("Group");
   public static String ColumnViewSummaryFolderName = Catalog.getString("Summary");	

	// icons
	public final static ImageIcon ConditionFolderIcon = new ImageIcon(
	Common.getImage(null,
		"/fendato/report/design/dataview/images/conditionFolder.gif"));

	/**
	 * The icons are loaded once when the class is loaded, and ViewListPane's renderer uses them
	 * too.
	 */
	public final static ImageIcon ConditionIcon = new ImageIcon(
	Common.getImage(null,
		"/fendato/report/design/dataview/images/condition.gif"));

	public final static ImageIcon ColumnViewFolderIcon = new ImageIcon(
	Common.getImage(null,
		"/fendato/report/design/dataview/images/columnViewFolder.gif"));

	public final static ImageIcon ColumnViewIcon = new ImageIcon(
	Common.getImage(null,
		"/fendato/report/design/dataview/images/columnView.gif"));

	public final static ImageIcon NormalSummaryViewIcon = new ImageIcon(
	Common.getImage(null,
		"/fendato/report/design/dataview/images/normal.gif"));

	public final static ImageIcon CrosstabSummaryViewIcon = new ImageIcon(
	Common.getImage(null,
		"/fendato/report/design/dataview/images/crosstab.gif"));

	public final static ImageIcon ChartSummaryViewIcon = new ImageIcon(
	Common.getImage(null,
		"/fendato/report/design/dataview/images/chart.gif"));

	public final static ImageIcon AggregateFieldsViewIcon = new ImageIcon(
	Common.getImage(null,
			"/fendato/report/design/dataview/images/summary.gif"));
}
