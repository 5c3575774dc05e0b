package fendato.util.internal;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Property 2 Panel is a panel that display property component that can
 * either be on single column of long field or multiple column of
 * varied length.
 * To support long text field, the text field should be capable of
 * expanding. Also, only the last field of the line can have
 * fixed length.
 */
public class Property2Panel extends JPanel {
	/**
	 * Constructor.
	 */
	public Property2Panel() {
		setLayout(new GridBagLayout());
	}
	
	/**
	 * Constructor with extra arg, boolean fillfield, so that each
	 * textfield is stretched to fill the row.
	 */
	public Property2Panel(boolean fillfield) {
		this.fillField = fillfield;
		setLayout(new GridBagLayout());
	}
	
	/**
	 * Set the property panel. The pnl should be structured so that
	 * the 1st line will appear at top and so on.
	 */
	public void add(JPanel pnl) {
		// The previous panel is re-added with weighty 0 so only the newest panel takes spare
		// vertical space and the panels stack in order.
		if(this.pnl != null) {
			remove(this.pnl);
			GridBagConstraints gc = new GridBagConstraints();
			gc.gridwidth = gc.REMAINDER;
			gc.weightx = 1;
			gc.weighty = 0;
			gc.anchor = gc.NORTH;
			gc.fill = gc.HORIZONTAL;
			add(this.pnl, gc);
		}
		
		this.pnl = pnl;
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridwidth = gc.REMAINDER;
		gc.weightx = 1;
		gc.weighty = 1;
		gc.anchor = gc.NORTH;
		gc.fill = gc.HORIZONTAL;
		add(this.pnl, gc);
	}

    /**
	 * Create a property 2 panel add the panel to this object.
	 * The last element on the line is fixed, so it has
	 * to be the type that does not change size, like JLabel.
	 * Otherwise, the following lines positions are altered.
	 */
	public void add(String title, Object[][] flds) {
		// Create the property panel itself
		add(new JPanel());

		// Set Border and title for the panel
		if(title != null) {
			pnl.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.RAISED), title));
		}

		// Set Layout manager
		pnl.setLayout(new GridBagLayout());

		GridBagConstraints gc = new GridBagConstraints();

		// iterate each row
		for(int i = 0; i < flds.length; i++) {
			// column span given by a preceding Integer entry
			int colspan = 1;

			// iterate each column
			for(int j = 0; j < flds[i].length; j++) {
				// An Integer cell is not a component; it sets the column span of the next cell.
				if(flds[i][j] instanceof Integer) {
					colspan = ((Integer) flds[i][j]).intValue();
					continue;
				}

				// create gridbagconstraint for this component
				gc = new GridBagConstraints();

				// this allows component to fill the whole area.
				// This is useful if the cell contains Panel. So that
				// the panel can decide how to send to the edge
				gc.weighty = 1;
				gc.weightx = 1;
				gc.anchor = GridBagConstraints.WEST;
				gc.insets = inset;
				gc.gridwidth = colspan;
				gc.gridheight = 1;
				// The span applies to one cell only.
				colspan = 1;

				// for the first column, span down one row for each
				// following row whose first cell is null
				if(j == 0) {
					// Counts the later rows whose first cell is null up to the next filled first
					// cell, and skips rows too short to have a first cell.
					for(int k = i + 1; k < flds.length; k++) {
						if(j < flds[k].length && flds[k][j] == null) {
							gc.gridheight++;
						}
						else if(j < flds[k].length) {
							break;
						}
					}
				}

				// the last column takes the rest of the row
				if(j == flds[i].length - 1) {
					// The last cell ends the grid row, so the next row starts on a new line
					// whatever its widths.
					gc.gridwidth = GridBagConstraints.REMAINDER;
					gc.fill = GridBagConstraints.NONE;
				}
				// find if the next column is null, if it is null
				// it means this column has length of more than one.
				// The span should be expanded in this case
				else {
					// Each null right after this cell widens it by one column; null cells are
					// otherwise skipped below.
					for(int k = j + 1; k < flds[i].length; k++) {
						if(flds[i][k] == null) {
							gc.gridwidth++;
						}
						else {
							break;
						}
					}

					gc.fill = GridBagConstraints.NONE;
				}

				Component cmp = null;

				// if the field is the component itself, add
			    if(flds[i][j] instanceof Component) {
					cmp = (Component) flds[i][j];
					
					// Only text fields stretch, and only when the fillfield constructor was used.
					if(fillField && cmp instanceof JTextField)
						gc.fill = GridBagConstraints.HORIZONTAL;
					
					if(cmp instanceof JLabel) {
						gc.anchor = GridBagConstraints.EAST;
					}
				}
				else {
					// Null cells add nothing; they only act as span markers for cells to their
					// left or above.
					if(flds[i][j] == null) {
						continue;
					}
					// panel or array of components, create a panel
					// to put in the gridbag component
					else if(flds[i][j] instanceof Object[]) {
						JPanel pnl = new JPanel();
						// Array entries share one cell, laid out left to right with a blank label
						// between each pair; non-component entries become labels via toString.
						pnl.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
						Object[] objs = (Object[]) flds[i][j];

						for(int k = 0; k < objs.length; k++) {
							if(k > 0) {
								pnl.add(new JLabel(" "));
							}

							if(objs[k] instanceof Component) {
								pnl.add((Component) objs[k]);
							}
							else {
								pnl.add(new JLabel(objs[k].toString()));
							}
						}

						cmp = pnl;
					}
					else {
						// text in the last column is aligned left,
						// other text labels are aligned right
						String st = flds[i][j].toString();

						// Both branches build the same label; only the anchor differs.
						if(j == flds[i].length - 1) {
							gc.anchor = GridBagConstraints.WEST;
							cmp = new JLabel(st);
						}
						else {
							// create JLabel for properties
							gc.anchor = GridBagConstraints.EAST;
							cmp = new JLabel(st);
						}
					}
				}

				// add component to the panel
				pnl.add(cmp, gc);
			}
		}
	}

	/**
	 * Get insets object for components within this panel.
	 */
	public Insets getComponentInsets() {
		return inset;
	}

	/**
	 * Set component insets.
	 */
	public void setComponentInsets(Insets inset) {
		this.inset = inset;
	}

	/**
	 * Shared by reference with every cell added afterwards; setting it changes only cells added
	 * later.
	 */
	Insets inset = new Insets(4, 5, 4, 5);
	JPanel pnl;
	boolean fillField = false;
}
