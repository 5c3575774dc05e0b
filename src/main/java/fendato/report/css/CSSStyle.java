package fendato.report.css;

import java.awt.Color;
import java.awt.Font;

/**
 * The style of one CSS rule: the background, foreground and font its
 * properties set. An attribute the rule does not set is null, and is left
 * alone on the elements the rule is applied to.
 */
public class CSSStyle {
	/**
	 * Create a style with no attribute set.
	 */
	public CSSStyle() {
		super();
	}

	/**
	 * Get the background color, null if the rule sets none.
	 */
	public Color getBackground() {
		// A null result means the rule leaves the background as it is, not that there is no
		// background.
		return background;
	}

	/**
	 * Set the background color.
	 */
	public void setBackground(Color background) {
		this.background = background;
	}

	/**
	 * Get the foreground (text) color, null if the rule sets none.
	 */
	public Color getForeground() {
		return foreground;
	}

	/**
	 * Set the foreground (text) color.
	 */
	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	/**
	 * Get the font, null if the rule sets none.
	 */
	public Font getFont() {
		return font;
	}

	/**
	 * Set the font.
	 */
	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * Null means "not set", not "none". Setting an attribute back to null makes the rule leave it
	 * alone again.
	 */
	private Color background = null;
	private Color foreground = null;
	private Font font = null;
}
