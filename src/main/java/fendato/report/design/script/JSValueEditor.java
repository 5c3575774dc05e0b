/*
 * Base modal dialog for editing one script property value: subclasses add widgets with
 * addEditorComponent, set the border title with setTypeName and build the inserted text in
 * getText. show records the target text component and then displays the dialog; OK inserts getText
 * at that component's caret, while Cancel and the close box only hide it.
 */
package fendato.report.design.script;

import fendato.report.ReportLog;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public abstract class JSValueEditor extends JDialog {
	public JSValueEditor() {
		// The cast picks JDialog's Frame constructor, since a bare null would match more than one
		// overload; the dialog gets no owner.
		super((Frame) null);

		comp = comp;
		setTitle(Catalog.getString("Property Value"));
		setModal(true);
		getContentPane().setLayout(new BorderLayout(5, 5));
		
		mainPane = new JPanel();

		mainPane.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 2));
		mainPane.setBorder(new TitledBorder(
			Catalog.getString("Property Value")));
		getContentPane().add(mainPane, BorderLayout.CENTER);

		JPanel bpanel = new JPanel();
		JButton okB = new JButton(Catalog.getString("OK"));
		JButton cancelB = new JButton(Catalog.getString("Cancel"));
		
		bpanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 5));
		bpanel.add(okB);
		bpanel.add(cancelB);
		getContentPane().add(bpanel, BorderLayout.SOUTH);
		
		okB.addActionListener(okListener);
		cancelB.addActionListener(cancelListener);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});
	}

	/**
	 * Must be called before OK is pressed, because the OK listener reads the document and caret
	 * from the component stored here.
	 */
	public void show(JTextComponent comp) {
		this.comp = comp;
		Tool.show(this);
	}

	public void setTypeName(String label) {
		// The label is looked up in Catalog, so subclasses pass a key such as "Array".
		mainPane.setBorder(new TitledBorder(Catalog.getString(label)));
	}

	/**
	 * Get the dialog's preferred size.
	 */
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();

		// Each dimension is raised to at least 300 by 250: a packed size of 200 by 400 becomes 300
		// by 400.
		size.width = Math.max(size.width, 300);
		size.height = Math.max(size.height, 250);

		return size;
	}

	protected abstract String getText();

	protected void addEditorComponent(Component comp) {
		mainPane.add(comp);
	}

	ActionListener okListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			Document doc = JSValueEditor.this.comp.getDocument();
			int cpos = JSValueEditor.this.comp.getCaretPosition();

			try {
				doc.insertString(cpos, getText(), null);
			}
			catch(Exception ex) {
				ReportLog.print((Exception) ex, 4);
			}

			setVisible(false);
		}
	};

	ActionListener cancelListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			setVisible(false);
		}
	};

	private JPanel mainPane;
	private JTextComponent comp;
}
