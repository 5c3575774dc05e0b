/*
 * JTextField whose constructors only delegate, and whose minimum size always equals its preferred
 * size.
 */
package fendato.util.internal;

import java.awt.Dimension;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class JTextField2 extends JTextField {
	public JTextField2() {
		super();
	}

	public JTextField2(String v) {
		super(v);
	}

	public JTextField2(int n) {
		super(n);
	}

	public JTextField2(String v, int n) {
		super(v, n);
	}

	public JTextField2(Document doc, String v, int n) {
		super(doc, v, n);
	}

	/**
	 * Layouts that fall back to minimum sizes when space is short, such as GridBagLayout, keep
	 * this field at its preferred width.
	 */
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
}
