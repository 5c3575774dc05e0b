/*
 * Modal editor for one DataView. A tree on the left holds condition views and column views, and
 * each column view has group and summary folders under it. A card panel on the right shows the
 * edit pane for whichever node is selected. When the selection changes, the dialog first calls
 * update on the pane for the previously selected object. It then populates the pane for the new
 * object with the data view's source attribute and shows that card. Toolbar buttons add, remove,
 * reorder and rename nodes directly in the tree's DefaultTreeModel, reload the changed parent,
 * reselect a node and recompute the button states; renames are announced to registered
 * RenameListeners, and OK runs a final update before hiding and disposing the dialog.
 */
package fendato.report.design.dataview;

import fendato.report.design.DesignFilterContext;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.dataview.AggregateFieldsView;
import fendato.report.internal.dataview.ColumnView;
import fendato.report.internal.dataview.ConditionView;
import fendato.report.internal.dataview.DataView;
import fendato.report.internal.dataview.SummaryView;
import fendato.util.Catalog;
import fendato.util.RenameEvent;
import fendato.util.RenameListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The tree nodes' user objects are the view objects themselves, so the toolbar actions and the
 * edit panes work on the objects the tree displays.
 */
public class CustomDataViewDialog extends JDialog {
	/**
	 * Edits the whole data view: with no column view the title uses the data view's name.
	 */
	public CustomDataViewDialog(Frame parent, DataView view, DesignFilterContext context) {
		this(parent, view, null, context);
	}

	/**
	 * With a non-null cv the title names the column view and the tree is built from both dv and
	 * cv.
	 */
	public CustomDataViewDialog(Frame parent, DataView view, ColumnView cv, DesignFilterContext context) {
		super(parent);

		init(view, cv, context);
	}

	/**
	 * Same as the Frame-owned variant, for use from another dialog.
	 */
	public CustomDataViewDialog(Dialog parent, DataView view, DesignFilterContext context) {
		this(parent, view, null, context);
	}

	/**
	 * Dialog-owned counterpart of the Frame constructor taking a column view.
	 */
	public CustomDataViewDialog(Dialog parent, DataView view, ColumnView cv, DesignFilterContext context) {
		super(parent);

		init(view, cv, context);
	}

	/**
	 * Builds the layout once per dialog: toolbar and tree on the west, a CardLayout in the center
	 * holding one pane per node kind, OK and Cancel on the south. Every edit pane receives the
	 * same context. The listener fields it attaches are already set here, because instance field
	 * initializers run after super() and before the constructor body calls init.
	 */
	private void init(DataView dv, ColumnView cv, DesignFilterContext context) {
		// Kept for the rename event source prefix.
		dataview = dv;

		if(cv==null)
			setTitle(Catalog.getString("Custom Data View") + " - " + dv.getName());
		else
			setTitle(Catalog.getString("Custom Column View") + " - " + cv.getName());

		JPanel contentPane = new JPanel();
		setContentPane(contentPane);
		
		contentPane.setPreferredSize(new Dimension(780, 560));
		contentPane.setLayout(new BorderLayout(5, 10));

		JPanel centerPane = new JPanel();
		contentPane.add(centerPane, BorderLayout.CENTER);
		centerPane.setLayout(new BorderLayout(4, 0));

		JPanel leftPane = new JPanel();
		centerPane.add(leftPane, BorderLayout.WEST);
		leftPane.setLayout(new BorderLayout(0, 3));
		leftPane.setBorder(new TitledBorder(Catalog.getString("DataView")));
		
		if(cv==null)
			dataViewTree = new DataViewTree(dv);
		else
			dataViewTree = new DataViewTree(dv, cv);

		JComponent scrollPane = new JScrollPane(dataViewTree);
		leftPane.add(scrollPane, BorderLayout.CENTER);
		scrollPane.setPreferredSize(new Dimension(220, 100));
		// This listener is what switches cards; without it the center would stay on the first card
		// added, the condition folder list, which CardLayout shows by default.
		dataViewTree.addTreeSelectionListener(dataViewTreeSelectionListener);

		JToolBar tb = new JToolBar();
		leftPane.add(tb, BorderLayout.NORTH);
		tb.setFloatable(false);
		
		// The five toolbar buttons share one pattern: a classpath icon, a tooltip looked up
		// through Catalog, and a listener field defined further down.
		addButton = new JButton(new ImageIcon(getClass().getResource("/fendato/report/design/images/addview.gif")));
		tb.add(addButton);
		addButton.setToolTipText(Catalog.getString("Add"));
		addButton.addActionListener(addActionListener);

		removeButton = new JButton(new ImageIcon(getClass().getResource("/fendato/report/design/images/removeview.gif")));
		tb.add(removeButton);
		removeButton.setToolTipText(Catalog.getString("Delete"));
		removeButton.addActionListener(removeActionListener);

		moveupButton = new JButton(new ImageIcon(getClass().getResource("/fendato/report/design/images/moveup.gif")));
		tb.add(moveupButton);
		moveupButton.setToolTipText(Catalog.getString("Move Up"));
		moveupButton.addActionListener(moveupActionListener);

		movedownButton = new JButton(new ImageIcon(getClass().getResource("/fendato/report/design/images/movedown.gif")));
		tb.add(movedownButton);
		movedownButton.setToolTipText(Catalog.getString("Move Down"));
		movedownButton.addActionListener(movedownActionListener);

		renameButton = new JButton(new ImageIcon(getClass().getResource("/fendato/report/design/images/rename.gif")));
		tb.add(renameButton);
		renameButton.setToolTipText(Catalog.getString("Rename"));
		renameButton.addActionListener(renameActionListener);

		// Each pane is registered under a name constant, and show must be called with the same
		// constant, otherwise that card can never be displayed.
		centerCardPane = new JPanel();
		centerPane.add(centerCardPane, BorderLayout.CENTER);
		centerCardLayout = new CardLayout();
		centerCardPane.setLayout(centerCardLayout);
		
		// Folder cards are generic list panes that are filled from the selected folder node.
		conditionFolderPane = new ViewListPane(Catalog.getString("Condition List"));
		centerCardPane.add(conditionFolderPane, ConditionFolderPaneName);
		
		conditionAttrEditPane = new ConditionAttrEditPane();
		conditionAttrEditPane.setContext(context);
		centerCardPane.add(conditionAttrEditPane, ConditionPaneName);
		
		columnViewFolderPane = new ViewListPane(Catalog.getString("ColumnView List"));
		centerCardPane.add(columnViewFolderPane, ColumnViewFolderPaneName);
		
		columnViewEditPane = new ColumnViewEditPane();
		columnViewEditPane.setContext(context);
		centerCardPane.add(columnViewEditPane, ColumnViewPaneName);
		
		groupFolderPane = new ViewListPane(Catalog.getString("Group List"));
		centerCardPane.add(groupFolderPane, ColumnViewGroupFolderPane);
		
		normalEditPane = new NormalEditPane();
		normalEditPane.setContext(context);
		centerCardPane.add(normalEditPane, NormalPaneName);
		
		crosstabEditPane = new CrosstabEditPane();
		crosstabEditPane.setContext(context);
		centerCardPane.add(crosstabEditPane, CrosstabPaneName);
		
		chartEditPane = new ChartEditPane();
		chartEditPane.setContext(context);
		centerCardPane.add(chartEditPane, ChartPaneName);
		
		aggregateFolderPane = new ViewListPane(Catalog.getString("Summary List"));
		centerCardPane.add(aggregateFolderPane, ColumnViewSummaryFolderPane);
		
		summaryViewEditPane = new SummaryViewEditPane();
		summaryViewEditPane.setContext(context);
		centerCardPane.add(summaryViewEditPane, SummaryViewPaneName);

		JPanel southPane = new JPanel();
		contentPane.add(southPane, BorderLayout.SOUTH);
		southPane.setLayout(new FlowLayout(FlowLayout.CENTER, 25, 5));
		
		JButton okButton = new JButton(Catalog.getString("OK"));
		southPane.add(okButton);
		okButton.addActionListener(okListener);
		
		JButton cancerButton = new JButton(Catalog.getString("Cancel"));
		southPane.add(cancerButton);
		cancerButton.addActionListener(cancelListener);

		// Closing from the window frame does nothing by itself; the close behaviour is left to
		// CustomDataViewDialogClosure, which receives this dialog.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new CustomDataViewDialogClosure(this));

		// Set modal last, so a caller's setVisible(true) blocks until dialogExit hides the dialog.
		this.setModal(true);
	}

	/**
	 * Populate the data view tree.
	 */
	public void populate() {
		// Delegates to DataViewTree.populate; the dialog keeps no node state of its own.
		dataViewTree.populate();
	}

	/**
	 * Update tree model and tree nodes' view.
	 */
	public void update() {
		// The pane for the current selection is updated before the tree, so whatever that pane
		// applies to its object is in place when the tree refreshes. With no selection only the
		// tree is updated.
		updateTreePathPane(dataViewTree.getSelectionPath());
		dataViewTree.update();
	}

	/**
	 * Add a rename listener
	 */
	public void addRenameListener(RenameListener l) {
		// Listeners are kept in registration order; adding the same one twice makes it receive
		// each event twice.
		renameListeners.addElement(l);
	}

	/**
	 * Remove a rename listener
	 */
	public void removeRenameListener(RenameListener l) {
		// Removes only the first occurrence of l; a listener that was never added is ignored.
		renameListeners.removeElement(l);
	}

	/**
	 * Notify listener, that the source should be renamed
	 */
	protected void fireRenameEvent(String oldName, String newName, String source) {
		// One event object is shared by all listeners, which are called synchronously in
		// registration order on the calling thread.
		RenameEvent event = new RenameEvent(this, oldName, newName, source);

		for(int i=0; i<renameListeners.size(); i++) {
			RenameListener r = (RenameListener)renameListeners.elementAt(i);

			r.valueChanged(event);
		}
	}

	/**
	 * update the TreePath pane
	 */
	private void updateTreePathPane(TreePath tp) {
		// A null path occurs when nothing was selected before, as on the first selection in the
		// tree.
		if(tp==null)
			return;

		DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
		Object obj = node.getUserObject();

		// Only the pane matching the object's kind is updated; folder nodes, whose user object is
		// a String, have no pane to update.
		if(obj instanceof ConditionView)
			conditionAttrEditPane.update((ConditionView)obj);
		else if(obj instanceof ColumnView)
			columnViewEditPane.update((ColumnView)obj);
		else if(obj instanceof SummaryView) {
			SummaryView sv = (SummaryView)obj;
			// Type codes other than 1, 2 and 3 leave every summary pane untouched.
			int type = sv.getType();

			// 1: normal, 2: crosstab, 3: chart
			if(type==1)
				normalEditPane.update(sv);
			else if(type==2)
				crosstabEditPane.update(sv);
			else if(type==3)
				chartEditPane.update(sv);
		} else if(obj instanceof AggregateFieldsView)
			summaryViewEditPane.update((AggregateFieldsView)obj);
		else if(obj instanceof String) { }
	}

	/**
	 * Hide and dispose the dialog.
	 */
	final void dialogExit() {
		// Hiding first releases a modal caller, then dispose frees the window's native resources.
		setVisible(false);
		dispose();
	}

	private void checkControlButtonEnabled() {
		// All five buttons start disabled, so no selection, or a selection matching no known kind,
		// leaves them all off.
		addButton.setEnabled(false);
		removeButton.setEnabled(false);
		moveupButton.setEnabled(false);
		movedownButton.setEnabled(false);
		renameButton.setEnabled(false);
		
		TreePath tp = dataViewTree.getSelectionPath();
		
		if(tp==null)
			return;

		DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
		Object obj = node.getUserObject();
		
		// View nodes allow add (as a sibling), remove and rename; folder nodes, which carry String
		// user objects, allow only add (as a child).
		if(obj instanceof ConditionView 
				|| obj instanceof ColumnView 
				|| obj instanceof SummaryView
				|| obj instanceof AggregateFieldsView) {
			addButton.setEnabled(true);
			removeButton.setEnabled(true);
			renameButton.setEnabled(true);

			// moveup/movedown check
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();

			// Up needs a previous sibling and down a next one; for the first of three children
			// only move down is enabled, for the last only move up, and an only child gets
			// neither.
			if(parent.getChildBefore(node)!=null)
				moveupButton.setEnabled(true);

			if(parent.getChildAfter(node)!=null)
				movedownButton.setEnabled(true);
		} else if(obj instanceof String)
			addButton.setEnabled(true);
	}

	/**
	 * Drives the center card from the tree selection and refreshes the toolbar after every change.
	 */
	private TreeSelectionListener dataViewTreeSelectionListener = new TreeSelectionListener() {
		public void valueChanged(TreeSelectionEvent ev) {
			// The old selection's object goes to its pane before any pane is repopulated. One pane
			// instance serves every object of its kind, so populating first would replace what the
			// pane held for the old object before update ran.
			TreePath old = ev.getOldLeadSelectionPath();
			updateTreePathPane(old);

			TreePath tp = ev.getPath();
			
			if(tp==null)
				return;
			
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();

			Object obj = node.getUserObject();

			if(obj instanceof ConditionView) {
				conditionAttrEditPane.populate(dataViewTree.getDataView().getSourceAttr(), (ConditionView)obj);
				centerCardLayout.show(centerCardPane, ConditionPaneName);
			}
			else if(obj instanceof ColumnView) {
				columnViewEditPane.populate(dataViewTree.getDataView().getSourceAttr(), (ColumnView)obj);
				centerCardLayout.show(centerCardPane, ColumnViewPaneName);
			}
			else if(obj instanceof SummaryView || obj instanceof AggregateFieldsView) {
				ColumnSelectionAttr csAttr = null;

				// Summary and aggregate nodes sit under a folder under a ColumnView, so the
				// grandparent supplies the column selection. When the grandparent is not a
				// ColumnView, csAttr stays null, and a node without a grandparent switches no card
				// at all.
				if(node!=null && node.getParent()!=null && node.getParent().getParent()!=null) {
					Object parentObj = ((DefaultMutableTreeNode)node.getParent().getParent()).getUserObject();

					if(parentObj instanceof ColumnView)
						csAttr = ((ColumnView)parentObj).getColumnSelectionAttr();

					if(obj instanceof SummaryView) {
						SummaryView sv = (SummaryView)obj;
						int type = sv.getType();

						// Type 1 opens the normal pane, 2 the crosstab pane and 3 the chart pane;
						// any other type keeps the current card.
						if(type==1) {
							normalEditPane.populate(dataViewTree.getDataView().getSourceAttr(), sv, csAttr);
							centerCardLayout.show(centerCardPane, NormalPaneName);
						} else if(type==2) {
							crosstabEditPane.populate(dataViewTree.getDataView().getSourceAttr(), sv, csAttr);
							centerCardLayout.show(centerCardPane, CrosstabPaneName);
						} else if(type==3) {
							chartEditPane.populate(dataViewTree.getDataView().getSourceAttr(), sv, csAttr);
							centerCardLayout.show(centerCardPane, ChartPaneName);
						}
					} else if(obj instanceof AggregateFieldsView){
						centerCardLayout.show(centerCardPane, SummaryViewPaneName);
						summaryViewEditPane.populate(dataViewTree.getDataView().getSourceAttr(), (AggregateFieldsView)obj, csAttr);
					}
				}
			}
			else if(obj instanceof String) {
				String s = (String)obj;

				// Folder labels are compared with DataViewTree's name constants; a String node
				// matching none of them switches no card.
				if(s.equals(DataViewTree.ConditionFolderName)) {
					conditionFolderPane.populate(node);
					centerCardLayout.show(centerCardPane, ConditionFolderPaneName);
				} else if(s.equals(DataViewTree.ColumnViewFolderName)) {
					columnViewFolderPane.populate(node);
					centerCardLayout.show(centerCardPane, ColumnViewFolderPaneName);
				} else if(s.equals(DataViewTree.ColumnViewGroupFolderName)) {
					groupFolderPane.populate(node);
					centerCardLayout.show(centerCardPane, ColumnViewGroupFolderPane);
				} else if(s.equals(DataViewTree.ColumnViewSummaryFolderName)) {
					aggregateFolderPane.populate(node);
					centerCardLayout.show(centerCardPane, ColumnViewSummaryFolderPane);
				}
			}

			// check the status of control buttons
			checkControlButtonEnabled();
		}
	};

	/**
	 * Adds a node named by the user: with a view selected, the new node becomes a sibling under
	 * the same parent; with a folder selected, it becomes the folder's child.
	 */
	private ActionListener addActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
			TreePath tp = dataViewTree.getSelectionPath();
			if(tp==null)
				return;

			DefaultMutableTreeNode srcNode = (DefaultMutableTreeNode)tp.getLastPathComponent();
			Object obj = srcNode.getUserObject();

			// Display label for the prompts; it stays empty when the selection matches no known
			// kind.
			String name = "";
			// Marks group targets, which need a view type as well as a name.
			boolean isGroup = false;

			if(obj instanceof ConditionView)
				name = "Condition View";
			else if(obj instanceof ColumnView)
				name = "Column View";
			else if(obj instanceof SummaryView) {
				name = "Column View Group";
				isGroup = true;
			}
			else if(obj instanceof AggregateFieldsView)
				name = "Column View Summary";
			else if(obj instanceof String) {
				String s = (String)obj;

				if(s.equals(DataViewTree.ConditionFolderName))
					name = "Condition";
				else if(s.equals(DataViewTree.ColumnViewFolderName))
					name = "Column View";
				else if(s.equals(DataViewTree.ColumnViewGroupFolderName)) {
					name = "Column View Group";
					isGroup = true;
				}
				else if(s.equals(DataViewTree.ColumnViewSummaryFolderName))
					name = "Column View Summary";
			}

			// The label is looked up through Catalog before it appears in any prompt.
			name = Catalog.getString(name);

			String newName = null;
			Object newObj = null;
			// 1: normal, 2: crosstab, 3: chart
			int viewType = 1;

			// Group targets get a composite prompt: a label, a text field and three radio buttons
			// in one ButtonGroup, so exactly one type is chosen, with normal as the default.
			if(isGroup) {
				Object[] message = new Object[3];
				message[0] = Catalog.getString("Input ")+" "+name+" "+Catalog.getString("Name")+":";
				JTextField inputField = new JTextField();
				message[1] = inputField;

				// view type radio buttons
				JPanel buttonPanel = new JPanel();
				message[2] = buttonPanel;
				buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
				JRadioButton normalButton = new JRadioButton(Catalog.getString("Normal"));
				normalButton.setSelected(true);
				buttonPanel.add(normalButton);
				buttonPanel.add(new JLabel("  "));
				JRadioButton crosstabButton = new JRadioButton(Catalog.getString("Crosstab"));
				buttonPanel.add(crosstabButton);
				buttonPanel.add(new JLabel("  "));
				JRadioButton chartButton = new JRadioButton(Catalog.getString("Chart"));
				buttonPanel.add(chartButton);
				ButtonGroup buttonGroup = new ButtonGroup();
				buttonGroup.add(normalButton);
				buttonGroup.add(crosstabButton);
				buttonGroup.add(chartButton);

				int ret = JOptionPane.showConfirmDialog(CustomDataViewDialog.this, message, Catalog.getString("Add"), JOptionPane.OK_CANCEL_OPTION);
				// Only an explicit cancel aborts here; any other result reads the text field's
				// content.
				if(ret==JOptionPane.CANCEL_OPTION)
					return;
				else
					newName = inputField.getText();

				// Crosstab maps to 2 and chart to 3; otherwise viewType keeps 1 for normal.
				if(crosstabButton.isSelected())
					viewType = 2;
				else if(chartButton.isSelected())
					viewType = 3;

				inputField.requestFocus();
				inputField.addActionListener(okListener);
			} else
				newName = JOptionPane.showInputDialog(CustomDataViewDialog.this, Catalog.getString("Input new")+" "+name+" "+Catalog.getString("name")+":", Catalog.getString("Add"), JOptionPane.QUESTION_MESSAGE);

			// A null name comes from cancelling the plain input dialog.
			if(newName==null)
				return;

			// An empty name is rejected, which also means it can never match the empty nodeName
			// that the duplicate check uses for non-view children.
			if(newName.length()==0) {
				JOptionPane.showMessageDialog(CustomDataViewDialog.this, name+" "+Catalog.getString("name")+" "+Catalog.getString("can not be null")+".");

				return;
			}

			// new Object
			DefaultMutableTreeNode newNode = null;
			DefaultMutableTreeNode parentNode = null;

			// check the status
			if(obj instanceof ConditionView) {
				newNode = new DefaultMutableTreeNode(new ConditionView(newName));
				parentNode = (DefaultMutableTreeNode)srcNode.getParent();
			} else if(obj instanceof ColumnView) {
				// A new ColumnView node gets its group and summary folder children right away,
				// giving the structure the selection listener expects when it looks two levels up
				// from a summary node.
				newNode = new DefaultMutableTreeNode(new ColumnView(newName));
				newNode.add(new DefaultMutableTreeNode(DataViewTree.ColumnViewGroupFolderName));
				newNode.add(new DefaultMutableTreeNode(DataViewTree.ColumnViewSummaryFolderName));

				parentNode = (DefaultMutableTreeNode)srcNode.getParent();
			} else if(obj instanceof SummaryView) {
				SummaryView view = new SummaryView(newName);
				view.setType(viewType);

				// Type 1 gets a GroupAttr; types 2 and 3, crosstab and chart alike, get a
				// CrosstabAttr.
				if(viewType==1) {
					GroupAttr gAttr = new GroupAttr();
					view.setSummaryAttr(gAttr);
				} else {
					CrosstabAttr cAttr = new CrosstabAttr();
					view.setSummaryAttr(cAttr);
				}

				newNode = new DefaultMutableTreeNode(view);
				parentNode = (DefaultMutableTreeNode)srcNode.getParent();
			} else if(obj instanceof AggregateFieldsView) {
				newNode = new DefaultMutableTreeNode(new AggregateFieldsView(newName));
				parentNode = (DefaultMutableTreeNode)srcNode.getParent();
			} else if(obj instanceof String) {
				String s = (String)obj;

				if(s.equals(DataViewTree.ConditionFolderName)) {
					newNode = new DefaultMutableTreeNode(new ConditionView(newName));
					parentNode = srcNode;
				} else if(s.equals(DataViewTree.ColumnViewFolderName)) {
					newNode = new DefaultMutableTreeNode(new ColumnView(newName));
					newNode.add(new DefaultMutableTreeNode(DataViewTree.ColumnViewGroupFolderName));
					newNode.add(new DefaultMutableTreeNode(DataViewTree.ColumnViewSummaryFolderName));

					parentNode = srcNode;
				} else if(s.equals(DataViewTree.ColumnViewGroupFolderName)) {
					SummaryView view = new SummaryView(newName);
					view.setType(viewType);

					if(viewType==1) {
						GroupAttr gAttr = new GroupAttr();
						view.setSummaryAttr(gAttr);
					} else {
						CrosstabAttr cAttr = new CrosstabAttr();
						view.setSummaryAttr(cAttr);
					}

					newNode = new DefaultMutableTreeNode(view);
					parentNode = srcNode;
				} else if(s.equals(DataViewTree.ColumnViewSummaryFolderName)) {
					newNode = new DefaultMutableTreeNode(new AggregateFieldsView(newName));
					parentNode = srcNode;
				}
			}

			// if name exists, show message
			boolean existed = false;
			// Names are compared only among the parent's direct children, so the same name may
			// exist under another folder or column view. Children whose user object is a String
			// compare as empty.
			int cnum = parentNode.getChildCount();

			for(int i=0; i<cnum; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)parentNode.getChildAt(i);
				Object userObj = node.getUserObject();

				String nodeName = "";
				if(userObj instanceof ConditionView)
					nodeName = ((ConditionView)userObj).getName();
				else if(userObj instanceof ColumnView)
					nodeName = ((ColumnView)userObj).getName();
				else if(userObj instanceof SummaryView)
					nodeName = ((SummaryView)userObj).getName();
				else if(userObj instanceof AggregateFieldsView)
					nodeName = ((AggregateFieldsView)userObj).getName();

				// The comparison is exact and case sensitive: Total and total count as different
				// names.
				if(nodeName.equals(newName)) {
					existed = true;
					break;
				}
			}

			if(existed==true) {
				JOptionPane.showMessageDialog(CustomDataViewDialog.this, Catalog.getString("The node")+" \""+newName+"\" "+Catalog.getString("had been exsited")+". "+Catalog.getString("Please input another name.")	, Catalog.getString("Error"), JOptionPane.ERROR_MESSAGE);

				return;
			}

			// add the node into tree model
			parentNode.add(newNode);
			((DefaultTreeModel)dataViewTree.getModel()).reload(parentNode);
			// The model is reloaded from parentNode down before the new node is selected, so the
			// tree already shows the node when the selection moves to it.
			dataViewTree.selectTreeNode(newNode);
			
			// check control button enabled
			checkControlButtonEnabled();
		}
	};

	/**
	 * Removes the selected node after a yes/no confirmation; any answer other than yes leaves the
	 * tree unchanged.
	 */
	private ActionListener removeActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
			TreePath tp = dataViewTree.getSelectionPath();
			if(tp==null)
				return;

			// give a confirm message
			int option = JOptionPane.showConfirmDialog(CustomDataViewDialog.this, Catalog.getString("Remove the selected node")+"?", "Remove", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

			if(option!=JOptionPane.YES_OPTION)
				return;

			DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
			Object obj = node.getUserObject();
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)node.getParent();

			// get another selectedNode, in order to select it.
			TreeNode selectedNode = parentNode.getChildAfter(node);

			if(selectedNode==null) {
				selectedNode = parentNode.getChildBefore(node);
				if(selectedNode==null)
					selectedNode = parentNode;
			}

			parentNode.remove(node);
			((DefaultTreeModel)dataViewTree.getModel()).reload(parentNode);
			dataViewTree.selectTreeNode(selectedNode);

			// check control button enabled
			checkControlButtonEnabled();
		}
	};

	/**
	 * Moves the node up by taking its previous sibling out and reinserting it just after the node.
	 * With children A, B, C and C selected, B is removed to give A, C; C is then at index 1, so B
	 * goes to index 2, giving A, C, B. The up button is enabled only when a previous sibling
	 * exists.
	 */
	private ActionListener moveupActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
			TreePath tp = dataViewTree.getSelectionPath();
			if(tp==null)
				return;

			DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
			Object obj = node.getUserObject();
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)node.getParent();
			DefaultMutableTreeNode previousNode = (DefaultMutableTreeNode)parentNode.getChildBefore(node);

			parentNode.remove(previousNode);
			parentNode.insert(previousNode, parentNode.getIndex(node)+1);

			((DefaultTreeModel)dataViewTree.getModel()).reload(parentNode);
			// The moved node stays selected, so repeated clicks keep moving the same node.
			dataViewTree.selectTreeNode(node);

			// check control button enabled
			checkControlButtonEnabled();
		}
	};

	/**
	 * Mirror of move up: the next sibling is taken out and reinserted at the node's index, which
	 * pushes the node one place down. With A selected in A, B, C, B is removed to give A, C; A is
	 * at index 0, so B goes to 0, giving B, A, C.
	 */
	private ActionListener movedownActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
			TreePath tp = dataViewTree.getSelectionPath();
			if(tp==null)
				return;

			DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
			Object obj = node.getUserObject();
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)node.getParent();
			DefaultMutableTreeNode nextNode = (DefaultMutableTreeNode)parentNode.getChildAfter(node);

			parentNode.remove(nextNode);
			parentNode.insert(nextNode, parentNode.getIndex(node));

			((DefaultTreeModel)dataViewTree.getModel()).reload(parentNode);
			dataViewTree.selectTreeNode(node);
			
			// check control button enabled
			checkControlButtonEnabled();
		}
	};

	/**
	 * Renames the selected view in place and announces the change to the rename listeners.
	 */
	private ActionListener renameActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
			TreePath tp = dataViewTree.getSelectionPath();
			if(tp==null)
				return;

			DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
			Object obj = node.getUserObject();

			String oldName = "";

			if(obj instanceof ConditionView)
				oldName = ((ConditionView)obj).getName();
			else if(obj instanceof ColumnView)
				oldName = ((ColumnView)obj).getName();
			else if(obj instanceof SummaryView)
				oldName = ((SummaryView)obj).getName();
			else if(obj instanceof AggregateFieldsView)
				oldName = ((AggregateFieldsView)obj).getName();

			// A YES_NO pane with input enabled and prefilled with the current name; the entered
			// value is read back from the pane after its modal dialog closes.
			JOptionPane pane = new JOptionPane(Catalog.getString("Rename")+" \""+oldName+"\" "+Catalog.getString("to")+" :", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
			pane.setWantsInput(true);
			pane.setInitialSelectionValue(oldName);
			pane.createDialog(CustomDataViewDialog.this, Catalog.getString("Rename")).show();
			String name = pane.getInputValue().toString();
			
			if(name!=null && name!=JOptionPane.UNINITIALIZED_VALUE) {	
				if(name.length()==0) {
					JOptionPane.showMessageDialog(CustomDataViewDialog.this, Catalog.getString("The name can not be null")+".");

					return;
				}

				// Listeners receive a source made of the data view name, a colon and the kind, for
				// example Sales:ColumnView, together with the old and new names.
				String dataviewName = dataview.getName();

				if(obj instanceof ConditionView) {
					((ConditionView)obj).setName(name);
					fireRenameEvent(oldName, name, dataviewName+":ConditionView");
				} else if(obj instanceof ColumnView) {
					((ColumnView)obj).setName(name);
					fireRenameEvent(oldName, name, dataviewName+":ColumnView");
				} else if(obj instanceof SummaryView) {
					((SummaryView)obj).setName(name);
					fireRenameEvent(oldName, name, dataviewName+":SummaryView");
				} else if(obj instanceof AggregateFieldsView) {
					((AggregateFieldsView)obj).setName(name);
					fireRenameEvent(oldName, name, dataviewName+":AggregateFieldsView");
				} else if(obj instanceof String) { }

				((DefaultTreeModel)dataViewTree.getModel()).reload(node);
				// Only the renamed node's subtree is reloaded, so the tree redraws its label
				// before it is reselected.
				dataViewTree.selectTreeNode(node);

				// check control button enabled
				checkControlButtonEnabled();
			}
		}
	};

	/**
	 * OK runs update first, so the selected node's pane is applied and the tree refreshed before
	 * the dialog closes.
	 */
	private ActionListener okListener = new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
			update();

			// exit
			dialogExit();
		}
	};

	/**
	 * Cancel skips update and closes; tree changes already made by the toolbar actions are not
	 * reverted here.
	 */
	private ActionListener cancelListener = new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
			// exit
			dialogExit();
		}
	};

	/**
	 * Its node user objects are the view objects; every toolbar action starts from its selection
	 * path.
	 */
	private DataViewTree dataViewTree;
	/**
	 * Card container and its layout; cards are switched only by name through show.
	 */
	private JPanel centerCardPane;
	private CardLayout centerCardLayout;

	/**
	 * Toolbar buttons whose enabled state checkControlButtonEnabled recomputes after each
	 * selection change and tree edit.
	 */
	private JButton addButton;
	private JButton removeButton;
	private JButton moveupButton;
	private JButton movedownButton;
	private JButton renameButton;

	/**
	 * Each node kind pairs with a list pane for its folder and an edit pane for a single view; the
	 * three summary panes are chosen by SummaryView type.
	 */
	private ViewListPane conditionFolderPane;
	private ConditionAttrEditPane conditionAttrEditPane;

	private ViewListPane columnViewFolderPane;
	private ColumnViewEditPane columnViewEditPane;

	private ViewListPane groupFolderPane;
	private NormalEditPane normalEditPane;
	private CrosstabEditPane crosstabEditPane;
	private ChartEditPane chartEditPane;
	private ViewListPane aggregateFolderPane;
	private SummaryViewEditPane summaryViewEditPane;

	/**
	 * Card names: each is used once when its card is added and again in show, and the two uses
	 * must stay equal.
	 */
	private final static String ConditionFolderPaneName = "ConditionFolder";
	private final static String ConditionPaneName = "Condition";
	private final static String ColumnViewFolderPaneName = "ColumnViewFolder";
	private final static String ColumnViewPaneName = "ColumnView";
	private final static String ColumnViewGroupFolderPane = "ColumnViewGroupFolder";
	private final static String NormalPaneName = "Normal";
	private final static String CrosstabPaneName = "Crosstab";
	private final static String ChartPaneName = "Chart";
	private final static String ColumnViewSummaryFolderPane = "ColumnViewSummaryFolder";
	private final static String SummaryViewPaneName = "SummaryView";

	/**
	 * The edited data view, used for the title and as the prefix of rename event sources.
	 */
	private DataView dataview;
	/**
	 * Raw Vector of RenameListener, cast back on each event.
	 */
	private Vector renameListeners = new Vector();
}
