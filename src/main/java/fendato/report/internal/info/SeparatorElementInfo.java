package fendato.report.internal.info;

/**
 * SeparatorElementInfo information of selected separator element.
 */
public class SeparatorElementInfo extends ElementInfo
{
	/*
	 * Default constructor
	 */
	public SeparatorElementInfo()
	{
	}

	/*
	 * Get the separator style.
	 * @return separator style
	 */
	public int getStyle()
	{
		return style;
	}

	/*
	 * Set style.
	 */
	public void setStyle(int style)
	{
		this.style = style;
	}

	/*
	 * Get advance amount of the point.
	 * @return advance amount
	 */
	public int getSeparatorAdvance()
	{
		return adv;
	}

	/*
	 * Set advance amount of the point.
	 * @param adv advance amount
	 */
	public void setSeparatorAdvance(int adv)
	{
		this.adv = adv;
	}

	private int style;
	/**
	 * Both values default to 0 until set.
	 */
	private int adv;
}
