/*
 * Dialog for building a script array literal: the user types a value, adds it with Set or Enter,
 * and can remove the selected entries or all of them. The constructor's type picks the entry field
 * (an int or double NumField, else plain text) and decides whether getText quotes each entry.
 * Every edit, selection change and typed character calls setEnabled, so the three buttons track
 * whether there is input, a selection and any entries.
 */
package fendato.report.design.script;

import fendato.util.Catalog;
import fendato.util.internal.NumField;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * JSArrayEditor, array format
 *
 */
public class JSArrayEditor extends JSValueEditor {
	public JSArrayEditor(Class type) {
		if(type == int.class)
			this.pos = new NumField(10, true);
		else if(type == double.class)
			this.pos = new NumField(10, false);
		else
			this.pos = new JTextField(10);
		
		this.type = type;

		JPanel panel = new JPanel();
		Grid2Layout gl = new Grid2Layout(new Insets(5, 5, 5, 5));
		
		panel.setLayout(gl);

		final JScrollPane scroll = new JScrollPane(stops);
		final JPanel butPanel = new JPanel();

		butPanel.setLayout(new BorderLayout(5, 10));

		butPanel.add(clearB, BorderLayout.NORTH);
		butPanel.add(clearAllB, BorderLayout.SOUTH);
		scroll.setPreferredSize(new Dimension(120, 100));

		panel.add(pos, gl.at(0, 0));
		panel.add(setB, gl.at(0, 1));
		panel.add(scroll, gl.at(1, 0));
		panel.add(butPanel, gl.at(1, 1));

		clearAllB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				model.removeAllElements();
				setEnabled();
			}
		});

		clearB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] idx = stops.getSelectedIndices();

				// Removing from the highest index down keeps the remaining indices valid; with
				// entries 1 and 3 selected, removing 1 first would shift the old entry 3 to index
				// 2.
				for(int i = idx.length - 1; i >= 0; i--) {
					model.removeElementAt(idx[i]);
				}

				setEnabled();
			}
		});

		pos.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				setEnabled();
			}

			public void removeUpdate(DocumentEvent e) {
				setEnabled();
			}

			public void changedUpdate(DocumentEvent e) {
				setEnabled();
			}
		});

		// Pressing Enter in the field and clicking Set share one listener, so both add the entry
		// the same way.
		pos.addActionListener(setListener);
		setB.addActionListener(setListener);
		stops.addListSelectionListener(listListener);
		stops.setModel(model);
		setEnabled();
		addEditorComponent(panel);
		setTypeName("Array");
	}

	ActionListener setListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// An empty field adds nothing, so no blank entries reach the list.
			if(pos.getText().length() == 0)
				return;

			model.addElement(pos.getText());
			pos.setText("");
			setEnabled();
		}
	};

	ListSelectionListener listListener = new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
			setEnabled();
		}
	};

	protected String getText() {
		StringBuffer sb = new StringBuffer("[");

		for(int i = 0; i < model.size(); i++) {
			if(i > 0) {
				sb.append(",");
			}
				
			// Only String arrays get quotes: entries a and b give "['a','b']", while int entries 1
			// and 2 give "[1,2]"; an empty list gives "[]".
			if(type == String.class) {
				sb.append("'");
			}
				
			sb.append(model.getElementAt(i).toString());

			if(type == String.class) {
				sb.append("'");
			}
		}

		sb.append("]");
		return sb.toString();
	}

	private void setEnabled() {
		setB.setEnabled(pos.getText().length() > 0);
		clearB.setEnabled(stops.getSelectedIndex() >= 0);
		clearAllB.setEnabled(model.size() > 0);
	}

	JTextField pos;
	JList stops = new JList();
	JButton clearAllB = new JButton(Catalog.getString("Clear All"));
	/**
	 * Set and Clear report Clear All's preferred size so the three buttons lay out with the same
	 * size.
	 */
	JButton setB = new JButton(Catalog.getString("Set")) {
		public Dimension getPreferredSize() {
			return clearAllB.getPreferredSize();
		}
	};
	JButton clearB = new JButton(Catalog.getString("Clear")) {
		public Dimension getPreferredSize() {
			return clearAllB.getPreferredSize();
		}
	};
	DefaultListModel model = new DefaultListModel();
	Class type;
}
