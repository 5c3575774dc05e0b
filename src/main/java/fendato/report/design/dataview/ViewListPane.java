/*
 * Shows the direct children of one tree node in a titled, scrollable list, using the same names
 * and icons as DataViewTree's renderer. populate replaces the whole list with the user objects of
 * the given node's children, and update does nothing.
 */
package fendato.report.design.dataview;

import fendato.report.internal.dataview.AggregateFieldsView;
import fendato.report.internal.dataview.ColumnView;
import fendato.report.internal.dataview.ConditionView;
import fendato.report.internal.dataview.SummaryView;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

public class ViewListPane extends JPanel {
	public ViewListPane(String title) {
		this.setLayout(new BorderLayout());		
		this.setBorder(BorderFactory.createTitledBorder(title));
		dataViewList = new JList(new DefaultListModel());		
		JScrollPane dataViewSP = new JScrollPane(dataViewList);
		this.add(dataViewSP, BorderLayout.CENTER);		
		dataViewList.setCellRenderer(dataViewListCellRenderer);
	}

	// o is a node
	public void populate(Object o) {
		// The argument must be a DefaultMutableTreeNode or the cast throws. The list is emptied
		// first, so a leaf leaves it empty; a Condition folder with 2 conditions gives 2
		// ConditionView entries, which are the same objects the tree nodes hold.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)o;
		// update list
		DefaultListModel listModel = (DefaultListModel)dataViewList.getModel();
		listModel.removeAllElements();	
		int childCount = node.getChildCount();	
		for (int i = 0; i < childCount; i++) {
			listModel.addElement(((DefaultMutableTreeNode)node.getChildAt(i)).getUserObject());
		}		
	}	
		
	public void update() {
		
	}
	
	DefaultListCellRenderer dataViewListCellRenderer =
		new DefaultListCellRenderer() {			
			// The super call sets the text from toString and clears the icon; the type branches
			// then override both. Folder Strings, and summary views whose type is not 1, 2 or 3,
			// keep no icon.
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {				
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				
				Object obj = value;
				// find the icon based on the node object type
				if (obj instanceof ConditionView) {
					// this is a condition
					this.setText(((ConditionView)obj).getName());
					this.setIcon(DataViewTree.ConditionIcon);					
				}
				else if (obj instanceof ColumnView) {
					// this is a columnView
					this.setText(((ColumnView)obj).getName());
					this.setIcon(DataViewTree.ColumnViewIcon);					
				}
				else if (obj instanceof SummaryView) {
					SummaryView summaryView = (SummaryView)obj;
					// this is a summaryView, determine the icon by its type
					this.setText(summaryView.getName());
					if (summaryView.getType() == 1) {
						this.setIcon(DataViewTree.NormalSummaryViewIcon);						
					}
					else if (summaryView.getType() == 2) {
						this.setIcon(DataViewTree.CrosstabSummaryViewIcon);
					}
					else if (summaryView.getType() == 3) {
						this.setIcon(DataViewTree.ChartSummaryViewIcon);
					}					
				}
				else if (obj instanceof AggregateFieldsView) {
					// this is a aggregateFieldsView
					this.setText(((AggregateFieldsView)obj).getName());
					this.setIcon(DataViewTree.AggregateFieldsViewIcon);					
				}
				else if (obj instanceof String) {
					// strings keep the default rendering
				}				
				
				return this;				
			}
		};

	private JList dataViewList;	
}
