package fendato.uql.object;

/**
 * Indicate the exception due to the condition is not supported.
 */
public class ConditionNotSupportedException extends Exception {
	/**
	 * Thrown by a DataLoader to make the handler retry the request without the node path.
	 */
	public ConditionNotSupportedException(String msg) {
		super(msg);
	}
}
