/*
 * Number field that passes true as NumField's second constructor argument and reports the fixed
 * unit pt as its label.
 */
package fendato.util.internal;

/**
 * Point number in String.
 */
public class PointNumField extends NumField {
	public PointNumField(int ncol) {
		super(ncol, true);
	}

	public PointNumField(int ncol, boolean nozero) {
		super(ncol, true, nozero);
	}

	public String getLabel() {
		return unit;
	}

	String unit = "pt";
}
