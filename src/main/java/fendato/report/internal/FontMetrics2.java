package fendato.report.internal;

/**
 * FontMetrics2, font metrics interface measuring string width as a float.
 */
public interface FontMetrics2 {
	/**
	 * Return the width of the specified String in this Font.
	 */
	public float stringWidth2(String sval);
}
