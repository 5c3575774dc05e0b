package fendato.util.internal;

import fendato.util.Catalog;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field for a number. Only text that can begin a number can be
 * typed: an optional minus sign and digits, and for a field that is not an
 * integer field one decimal point.
 */
public class NumField extends JTextField2 {
	/**
	 * Create a number field.
	 * @param ncol the number of columns.
	 * @param integer true for whole numbers only.
	 */
	public NumField(int ncol, boolean integer) {
		this(ncol, integer, false);
	}

	/**
	 * Create a number field.
	 * @param ncol the number of columns.
	 * @param integer true for whole numbers only.
	 * @param nozero true if zero is not a valid value.
	 */
	public NumField(int ncol, boolean integer, boolean nozero) {
		super(ncol);
		this.integer = integer;
		this.nozero = nozero;
		setDocument(new NumDocument());
	}

	/**
	 * Show a whole number.
	 */
	public void setValue(int val) {
		setText(Integer.toString(val));
	}

	/**
	 * Get the whole number in the field; blank or unreadable text gives 0.
	 */
	public int intValue() {
		try {
			// Text that can't be parsed gives 0: blank, "-", "1.5" in a decimal field, and digits
			// beyond the int range.
			return Integer.parseInt(getText().trim());
		}
		catch(NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Check that the field holds a whole number, and not zero where zero is
	 * not allowed.
	 * @param showError true to tell the user in a message dialog when it
	 * does not.
	 */
	public boolean isIntValid(boolean showError) {
		boolean valid;

		try {
			// "-0" parses to 0, so it fails like "0" where zero is not allowed.
			valid = Integer.parseInt(getText().trim()) != 0 || !nozero;
		}
		catch(NumberFormatException e) {
			valid = false;
		}

		if(!valid && showError) {
			JOptionPane.showMessageDialog(this, 
				Catalog.getString("Number format incorrect") + ": " + getText());
		}

		return valid;
	}

	/**
	 * Refuses an edit unless the text after it can begin a number.
	 */
	class NumDocument extends PlainDocument {
		public void insertString(int offs, String str, AttributeSet a)
			throws BadLocationException {
			// A null insert changes nothing.
			if(str == null) {
				return;
			}

			String txt = getText(0, getLength());

			// The whole text as it would be after the insert is tested, so a paste that would give
			// "1-2" is refused entirely.
			txt = txt.substring(0, offs) + str + txt.substring(offs);

			// The patterns accept the starts of numbers, such as "", "-" and "-.", so typing can
			// begin; "1.2.3" is refused.
			if(txt.matches(integer ? "-?[0-9]*" : "-?[0-9]*\\.?[0-9]*")) {
				super.insertString(offs, str, a);
			}
		}
	}

	/**
	 * Package access, so the inner NumDocument can read them.
	 */
	boolean integer;
	boolean nozero;
}
