package fendato.report.internal.info;

/**
 * TextElementInfo information of selected text element.
 */
public class TextElementInfo extends ElementInfo
{
	/*
	 * Default constructor
	 */
	public TextElementInfo()
	{
	}

	/**
	 * Get text.
	 * @return text
	 */
	public String getText()
	{
		return text;
	}

	/*
	 * Set text.
	 * @param text The new text.
	 */
	public void setText(String text)
	{
		this.text = text;
	}

	/**
	 * Justify is enabled.
	 * @return <ul>
	 * <li>true, justify is enabled
	 * <li>false, otherwise
	 * </ul>
	 */
	public boolean isJustify()
	{
		return justify;
	}

	/**
	 * Set justify.
	 * @param justify <ul>
	 * <li>true, justify is enabled
	 * <li>false, otherwise
	 * </ul>
	 */
	public void setJustify(boolean justify)
	{
		this.justify = justify;
	}

	/*
	 * Get advance amount of the point.
	 * @return advance amount
	 */
	public int getTextAdvance()
	{
		return textadv;
	}

	/*
	 * Set advance amount of the point.
	 * @param textadv advance amount
	 */
	public void setTextAdvance(int textadv)
	{
		this.textadv = textadv;
	}

	/**
	 * Specify if the text break has orphan control.
	 *
	 * @param orphan if enable orphan control.
	 */
	public void setOrphanControl(boolean orphan)
	{
		// Orphan control is off by default.
		this.orphan = orphan;
	}

	/**
	 * Check if the text break has orphan control.
	 * @return <tt>true</tt> if enable orphan control, <tt>false</tt>
	 * otherwise.
	 */
	public boolean isOrphanControl()
	{
		return orphan;
	}

	private String text = null;
	private boolean justify;
	private int textadv;
	/**
	 * Text, justify and advance start as null, false and 0.
	 */
	private boolean orphan = false;
}
