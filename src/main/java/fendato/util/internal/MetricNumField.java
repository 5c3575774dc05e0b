package fendato.util.internal;

import fendato.report.ReportEnv;
import fendato.util.Catalog;

import javax.swing.JOptionPane;

public class MetricNumField extends NumField {
	public MetricNumField(int ncol) {
		super(ncol, false);

		String str = ReportEnv.getProperty("measurement.unit");
		
		// use millimeters when the metric unit is configured
		if(str != null && str.equals("Metric")) {
			unit = "mm";
		}
	}
	
	public MetricNumField(int ncol, boolean nozero) {
		super(ncol, false, nozero);

		String str = ReportEnv.getProperty("measurement.unit");
		
		// use millimeters when the metric unit is configured
		if(str != null && str.equals("Metric")) {
			unit = "mm";
		}
	}

	/**
	 * In mm mode the text is divided by 25.4 to give inches, e.g. "254" becomes "10.0"; unparsable
	 * text is returned unchanged.
	 */
	public String getNumber(String txt) {
		if(unit.equals("mm")) {
			try {
				Double val = Double.valueOf(txt);

				// convert to inch first
				double inch = val.doubleValue() / 25.4;
				txt = "" + inch;
			}
			catch(Exception exc) {
			}
		}

		return txt;
	}

	/**
	 * Get float value of the number.
	 */
	public float floatValue() {
		try {
			// Blank text counts as zero; a parse failure shows a dialog and also yields zero.
			return getText().trim().length() == 0 ? 0 : 
				Float.valueOf(getNumber(getText())).floatValue();
		}
		catch(Exception e) {
			showError(getText());
			return 0;
		}
	}

	/**
	 * Get double value of the number.
	 */
	public double doubleValue() {
		try {
			return getText().trim().length() == 0 ? 0 : 
				Double.valueOf(getNumber(getText())).doubleValue();
		}
		catch(Exception e) {
			showError(getText());
			return 0;
		}
	}

	/**
	 * Get Float object of the number.
	 */
	public Float floatObject() {
		try {
			// Blank text yields null here rather than zero, so callers can tell empty from zero.
			return getText().trim().length() == 0 ? null : 
				Float.valueOf(getNumber(getText()));
		}
		catch(Exception e) {
			showError(getText());
			return null;
		}
	}

	/**
	 * Get Double object of the number.
	 */
	public Double doubleObject() {
		try {
			return getText().trim().length() == 0 ? null :
				Double.valueOf(getNumber(getText()));
		}
		catch(Exception e) {
			showError(getText());
			return null;
		}
	}

	/**
	 * In mm mode an inch value is shown as whole millimeters, e.g. "1" becomes "25"; the rounding
	 * loses precision on a later read back.
	 */
	public void setText(String txt) {
		if(unit.equals("mm")) {
			try {
				Double val = Double.valueOf(txt);

				// convert inch to whole millimeters
				double inch = Math.round(val.doubleValue() * 25.4);
				txt = Integer.toString((int) inch);
			}
			catch(Exception exc) {
			}
		}

		super.setText(txt);
	}

	public String getLabel() {
		return unit;
	}

	/**
	 * Show error message.
	 */
	private void showError(String field) {
		JOptionPane.showMessageDialog(this, err1 + ": " + field);
	}

	// general string
	static final String err1 = Catalog.getString("Number format incorrect");

	/**
	 * Defaults to the inch mark; only the constructors switch it to "mm" when the metric unit is
	 * configured.
	 */
	String unit = "\"";
}
