package fendato.report.internal.info;

/**
 * WrappedElementInfo is implemented by wrapper ElementInfo.
 */
public interface WrappedElementInfo {
	/**
	 * Get the wrapped ElementInfo.
	 * @return the wrapped ElementInfo.
	 */
	public ElementInfo unwrap();
}
