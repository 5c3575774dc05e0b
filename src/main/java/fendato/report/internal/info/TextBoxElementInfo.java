package fendato.report.internal.info;

/**
 * TextBoxElementInfo information of selected text box element.
 */
public class TextBoxElementInfo extends TextElementInfo {
	/**
	 * Default constructor
	 */
	public TextBoxElementInfo() {
	}
}
