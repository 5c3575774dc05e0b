package fendato.util.internal;

/**
 * This interface is a number field validator.
 */
public interface NumFieldValidater {
	/**
	 * Validate a number field.
	 * @param field number field.
	 * @return true if validate, otherwise false.
	 */
	public boolean validate(NumField field);

	/**
	 * Get the error message.
	 */
	public String getMessage();
}
