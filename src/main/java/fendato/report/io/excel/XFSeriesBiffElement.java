package fendato.report.io.excel;

import java.util.Vector;

/**
 * XFSeriesBiffElement is a series of XFBiffElement which
 * include both Cell Alignment records and background records
 * and pattern records
 */
public class XFSeriesBiffElement extends MultiBiffElement
{
	/**
	 * Create a XF Element Series with a series of XF Elements
	 * @param holder BiffElementsHolder
	 */
	XFSeriesBiffElement(BiffElementsHolder holder)
	{
		// The built-in records take XF indexes 0-20 in insertion order. Indexes 0-14 are style
		// XFs, 15 is the default cell XF, and 16-20 are style XFs with formats 9, 44, 42, 43 and
		// 41. Reordering or adding here shifts every later index, and the first new addXF record
		// gets 21.
		super(224);

		//Style XF
		XFElem elem = new XFElem(holder,XFElem.STYLEXF);

		// style XF, no attribute flags
		elem.setAtrValue(0x0000);
		this.add(elem);
		// style XF, font 1
		elem.setAtrValue(0xF400);
		elem.setFont(1);
		this.add(elem);
		this.add(elem);

		// style XF, font 2
		elem.setFont(2);
		this.add(elem);
		this.add(elem);

		// style XF, font 0
		elem.setFont(0);
		// These ten copies take indexes 5-14.
		for(int i = 0; i < 10;i++)
		{
			this.add(elem);
		}

		// default cell XF
		elem = new XFElem(holder,XFElem.CELLXF);
		// This takes index 15.
		this.add(elem);

		// style XFs, font 5, with number formats
		elem = new XFElem(holder,XFElem.STYLEXF);
		elem.setFont(5);

		elem.setFormat(9);
		// 0xF800 sets the protection, pattern, border, alignment and font flags; the number-format
		// flag stays clear. It must be set before the first add below.
		elem.setAtrValue(0xF800);
		add(elem);

		elem.setFormat(44);
		add(elem);

		elem.setFormat(42);
		add(elem);
		elem.setFormat(43);
		add(elem);
		elem.setFormat(41);
		add(elem);
	}

	/**
	 * set separator char
	 * @param has_separator int, must be SEPARATOR or NO_SEPARATOR
	 */
	public void setSeparator(int has_separator)
	{
		this.has_separator = has_separator;
	}
	/**
	 * get separator char
	 * @return int, must be SEPARATOR or NO_SEPARATOR
	 */

	public int getSeparator()
	{
		return this.has_separator;
	}

	/**
	 * Add a new XFElem to Series, <br>
	 * If an exsited XFElem which is same as the given one,
	 * the element will not be added very much
	 * @param thisfe XFElem
	 * @return idx int
	 */
	public int addXF(XFElem thisfe)
	{
		// Built-in records are searched too, so an element equal to one of them gets that record's
		// index.
		Vector elements = super.getElements();
		for(int i = 0; i < elements.size(); i++)
		{
			XFBiffElement elem = (XFBiffElement)elements.elementAt(i);
			if(elem.equals(thisfe))
			{
				return elem.getIndex();
			}
		}
		// super.addElement is required because this class's addElement ignores its argument. ccv
		// is the new record's index and advances in step with the element list.
		super.addElement(XFBiffElement.createXFBiffElement(thisfe, ccv));
		ccv++;

		// ccv is at least 1 after the increment, so this is the index just assigned.
		return ccv-1<0?0:ccv-1;
	}

	/**
	 * Add a new XFBiffElement to Series, <br>
	 * Even there is an exsited element which is same as the given one
	 * <br><b> record index is taken care by this method
	 * @param thisfe XFElem
	 * @return idx int
	 */
	private int add(XFElem thisfe)
	{
		// Unlike addXF, there is no duplicate check, so equal built-in records still get separate
		// indexes.
		super.addElement(XFBiffElement.createXFBiffElement(thisfe, ccv));
		ccv++;

		return ccv-1<0?0:ccv-1;
	}

	// elements are only added through addXF, so that indexes stay consistent
	public void addElement(BiffElement biff)
	{
	}

	private int ccv = 0;
	private int has_separator = NO_SEPARATOR;

	public static final int SEPARATOR = 1;
	public static final int NO_SEPARATOR = 0;
}
