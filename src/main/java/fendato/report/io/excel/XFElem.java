package fendato.report.io.excel;

import fendato.report.StyleFont;

import java.awt.Color;
import java.text.Format;

/**
 * this class represents Excel XF Element, which contain format,
 * font, color and border information about a single Cell
 */
public class XFElem
{
	/**
	 * Create a XF Element which has not any value
	 * <b>WARNING: holder can not be null</b>
	 * @param holder BiffElementsHolder supplying palette, formats and fonts
	 * @param iStyleOrCellXF CELLXF or STYLEXF
	 */
	protected XFElem(BiffElementsHolder holder,int iStyleOrCellXF)
	{
		StyleOrCellXF = iStyleOrCellXF;

		pals = holder.getPaletteBiffElement();
		fmts = holder.getFormatSeriesBiffElement();
		fonts = holder.getFontSeriesBiffElement();

		// A cell XF starts with every attribute flag cleared and a style XF with every flag set;
		// setAtrValue can override either afterwards.
		if (StyleOrCellXF == CELLXF)
		{
			atrNum = false;
			atrFnt = false;
			atrAlc = false;
			atrBdr = false;
			atrPat = false;
			atrProt= false;
		}
		else
		{
			atrNum = true;
			atrFnt = true;
			atrAlc = true;
			atrBdr = true;
			atrPat = true;
			atrProt= true;
		}
	}

	/**
	 * Create an XF element with detail information from copyElem
	 * @param copyElem
	 */
	public XFElem(XFElem copyElem)
	{
		// The palette, format and font series are not carried over. On a copy, only the getters
		// and the int-index setters can be used; the Color, StyleFont and Format setters read
		// those series.
		StyleOrCellXF=copyElem.getType();
		idxfnt = copyElem.idxfnt;
		idxfmt = copyElem.idxfmt;
		isLocked = copyElem.isLocked;
		isHidden = copyElem.isHidden;
		align = copyElem.align;
		valign = copyElem.valign;
		isWraped = copyElem.isWraped;
		rotation = copyElem.rotation;
		foreColorIdx = copyElem.foreColorIdx;
		backColorIdx = copyElem.backColorIdx;
		fillPattern = copyElem.fillPattern;
		bleft = copyElem.bleft;
		bright = copyElem.bright;
		btop = copyElem.btop;
		bbottom = copyElem.bbottom;
		bcleft = copyElem.bcleft;
		bcright = copyElem.bcright;
		bctop = copyElem.bctop;
		bcbottom = copyElem.bcbottom;
		setAtrValue(copyElem.getAtrValue());
	}

	/**
	 * set the attribute flags from a bit mask:
	 * 0x0400 num, 0x0800 font, 0x1000 alignment,
	 * 0x2000 border, 0x4000 pattern, 0x8000 protection
	 */
	public void setAtrValue(int atrValue)
	{
		// Only bits 10-15 are read and all other bits are ignored. Example: 0xF400 sets
		// protection, pattern, border, alignment and number, but leaves the font flag cleared.
		atrProt = (atrValue & 0x8000) == 0x8000;
		atrPat = (atrValue & 0x4000) == 0x4000;
		atrBdr = (atrValue & 0x2000) == 0x2000;
		atrAlc = (atrValue & 0x1000) == 0x1000;
		atrFnt = (atrValue & 0x0800) == 0x0800;
		atrNum = (atrValue & 0x0400) == 0x0400;
	}

	public int getAtrValue()
	{
		// Rebuilds the mask from the six flags, so after setAtrValue(m) this returns m & 0xFC00.
		// For 0xF400 it returns 0xF400 again.
		return getAtrNum() | getAtrFnt() | getAtrAlc() | getAtrBdr() | getAtrPat() | getAtrProt();
	}

	public int getAtrNum()
	{
		return atrNum ? 0x0400 : 0x0000;
	}

	public int getAtrFnt()
	{
		return atrFnt ? 0x0800 : 0x0000;
	}

	public int getAtrAlc()
	{
		return atrAlc ? 0x1000 : 0x0000;
	}

	public int getAtrBdr()
	{
		return atrBdr ? 0x2000 : 0x0000;
	}

	public int getAtrPat()
	{
		return atrPat ? 0x4000 : 0x0000;
	}
	public int getAtrProt()
	{
		return atrProt ? 0x8000 : 0x0000;
	}
	public void setAtrNum(boolean atr)
	{
		atrNum = atr;
	}
	public void setAtrFnt(boolean atr)
	{
		atrFnt = atr;
	}
	public void setAtrAlc(boolean atr)
	{
		atrAlc = atr;
	}
	public void setAtrBdr(boolean atr)
	{
		atrBdr = atr;
	}
	public void setAtrPat(boolean atr)
	{
		atrPat = atr;
	}
	public void setAtrProt(boolean atr)
	{
		atrProt = atr;
	}

	/**
	 * return the type of this xfe,
	 * which is CELLXF or STYLEXF
	 * @return int
	 */
	public int getType()
	{
		return StyleOrCellXF;
	}

	/**
	 * check wheather the given XFElem is identical to this
	 * @param copyElem XFElem
	 */
	public boolean equals(XFElem copyElem)
	{
		// Compares every formatting field and the attribute mask, but not the series references. A
		// null argument throws NullPointerException. XFSeriesBiffElement.addXF depends on this
		// match to reuse an index.
		if(StyleOrCellXF==copyElem.StyleOrCellXF &&
		   idxfnt == copyElem.idxfnt &&
		   idxfmt == copyElem.idxfmt &&
		   isLocked == copyElem.isLocked &&
		   isHidden == copyElem.isHidden &&
		   align == copyElem.align &&
		   valign == copyElem.valign &&
		   isWraped == copyElem.isWraped &&
		   rotation == copyElem.rotation &&
		   foreColorIdx == copyElem.foreColorIdx &&
		   backColorIdx == copyElem.backColorIdx &&
		   fillPattern == copyElem.fillPattern &&
		   bleft == copyElem.bleft &&
		   bright == copyElem.bright &&
		   btop == copyElem.btop &&
		   bbottom == copyElem.bbottom &&
		   bcleft == copyElem.bcleft &&
		   bcright == copyElem.bcright &&
		   bctop == copyElem.bctop &&
		   bcbottom == copyElem.bcbottom &&
		   getAtrValue() == copyElem.getAtrValue()){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * set the font of given parameters
	 * @param font StyleFont
	 * @param c Color
	 */
	public void setFont(StyleFont font, Color c)
	{
		idxfnt = fonts.addFont(font, c,pals);
	}

	/**
	 * set the font of given StyleFont
	 * @param font StyleFont
	 */
	public void setFont(StyleFont font)
	{
		idxfnt = fonts.addFont(font);
	}

	/**
	 * set font with given font index
	 * @param newf int
	 */
	public void setFont(int newf)
	{
		idxfnt = newf;
	}

	/**
	 * set format of given Format
	 * @param fmt Format
	 */
	public void setFormat(Format fmt)
	{
		idxfmt = fmts.addFormat(fmt);
	}

	/**
	 * set format of given format index
	 * @param newf int
	 */
	public void setFormat(int newf)
	{
		idxfmt = newf;
	}

	/**
	 * set the cell to be locked if given true value
	 * @param locked boolean
	 */
	public void setLocked(boolean locked)
	{
		isLocked = locked;
	}

	  /**
	   * set the cell to be hidded if given true value
	   * @param hidded boolean
	   */
	public void setHidden(boolean hidded)
	{
		isHidden = hidded;
	}

	/**
	 * set the cell alignment to be given value
	 * @param align
	 */
	public void setAlign(int align)
	{
		// Input uses 1 for left, 2 for center and 4 for right, translated to the ALIGN_ constants.
		// So setAlign(4) stores ALIGN_RIGHT and getAlign then returns 3, not 4.
		this.align = getAlignValue(align);
	}

	/**
	 * set the cell vertical alignment to be given value
	 * @param align
	 */
	public void setVAlign(int align)
	{
		// Input uses 8 for top, 16 for center and 32 for bottom. Anything else is stored as
		// VALIGN_CENTER.
		this.valign = getVerAlignValue(align);
	}

	/**
	 * set the cell to be wrapped if given true value
	 * @param wrap boolean
	 */
	public void setWraped(boolean wrap)
	{
		isWraped = wrap;

	}

	public void setRotation(int rotation)
	{
		this.rotation = rotation;
	}

	/**
	 * set the cell's foreground color index from the palette
	 * @param color Color
	 */
	public void setForeColorIdx(Color color)
	{
		this.foreColorIdx = pals.getColorIndex(color);
	}

	/**
	 * set the cell's background color index from the palette
	 * @param color Color
	 */
	public void setBackColorIdx(Color color)
	{
		this.backColorIdx = pals.getColorIndex(color);
	}

	/**
	 * set the cell's fill pattern
	 * must be set with {@link #setBackColorIdx}, when param
	 * fillPattern is not 0
	 * @param fillPattern int
	 */
	public void setFillPattern(int fillPattern)
	{
		this.fillPattern = fillPattern;
	}

	/**
	 * set the cell's left border line style
	 * @param bstyle int
	 */
	public void setBleft(int bstyle)
	{
		bleft = bstyle;
		// The style-only setters reset the border color index to FontBiffElement.DEFAULT_COLORIDX,
		// replacing any color set earlier by the two-argument overload.
		bcleft = FontBiffElement.DEFAULT_COLORIDX;
	}

	/**
	 * set the cell's right border line style
	 * @param bstyle int
	 */
	public void setBright(int bstyle)
	{
		bright = bstyle;
		bcright = FontBiffElement.DEFAULT_COLORIDX;
	}

	/**
	 * set the cell's top border line style
	 * @param bstyle int
	 */
	public void setBtop(int bstyle)
	{
		btop = bstyle;
		bctop = FontBiffElement.DEFAULT_COLORIDX;
	}

	/**
	 * set the cell's bottom border line style
	 * @param bstyle int
	 */
	public void setBbottom(int bstyle)
	{
		bbottom = bstyle;
		bcbottom = FontBiffElement.DEFAULT_COLORIDX;
	}

	/**
	 * set the cell's left border line style and color
	 * @param bstyle int
	 * @param color Color
	 */
	public void setBleft(int bstyle, Color color)
	{
		bleft = bstyle;
		bcleft = pals.getColorIndex(color);
	}

	/**
	 * set the cell's right border line style and color
	 * @param bstyle int
	 * @param color Color
	 */
	public void setBright(int bstyle, Color color)
	{
		bright = bstyle;
		bcright = pals.getColorIndex(color);
	}

	/**
	 * set the cell's top border line style and color
	 * @param bstyle int
	 * @param color Color
	 */
	public void setBtop(int bstyle, Color color)
	{
		btop = bstyle;
		bctop = pals.getColorIndex(color);
	}

	/**
	 * set the cell's bottom border line style and color
	 * @param bstyle int
	 * @param color Color
	 */
	public void setBbottom(int bstyle,Color color)
	{
		bbottom = bstyle;
		bcbottom = pals.getColorIndex(color);
	}

	/**
	 * get font index
	 * @return int
	 */
	public int getFontIdx()
	{
		return idxfnt;
	}

	/**
	 * get format index
	 * @return int
	 */
	public int getFormatIdx()
	{
		return idxfmt;
	}

	/**
	 * get the locked value
	 * @return boolean
	 */
	public boolean getLocked()
	{
		return isLocked;
	}

	/**
	 * get the hidden value
	 * @return boolean
	 */
	public boolean getHidden()
	{
		return isHidden;
	}

	public int getAlign()
	{
		return align;
	}

	public int getVAlign()
	{
		return valign;
	}

	public boolean isWraped()
	{
		return isWraped;
	}

	public int getRotation()
	{
		return rotation;
	}

	/**
	 * get foreground color index
	 * @return int
	 */
	public int getForeColorIdx()
	{
		return this.foreColorIdx;
	}

	/**
	 * get background color index
	 * @return int
	 */
	public int getBackColorIdx()
	{
		return this.backColorIdx;
	}

	/**
	 *	@see #setFillPattern
	 */
	public int getFillPattern()
	{
		return fillPattern;
	}

	/**
	 * get left border line style
	 * @return int
	 */
	public int getBleft()
	{
		return bleft;
	}

	/**
	 * get right border line style
	 * @return int
	 */
	public int getBright()
	{
		return bright;
	}

	/**
	 * get top border line style
	 * @return int
	 */
	public int getBtop()
	{
		return btop;
	}

	/**
	 * get bottom border line style
	 * @return int
	 */
	public int getBbottom()
	{
		return bbottom;
	}

	/**
	 * get left border color index
	 * @return int
	 */
	public int getBcleft()
	{
		return bcleft;
	}

	/**
	 * get right border color index
	 * @return int
	 */
	public int getBcright()
	{
		return bcright;
	}

	/**
	 * get top border color index
	 * @return int
	 */
	public int getBctop()
	{
		return bctop;
	}

	/**
	 * get bottom border color index
	 * @return int
	 */
	public int getBcbottom()
	{
		return bcbottom;
	}

	/**
	 * Mask 0x87 keeps bits 0-2 and bit 7, and only exactly 1, 2 or 4 match. Combined values such
	 * as 3 or 0x81 fall back to ALIGN_GENERAL. ALIGN_FILL, ALIGN_JUSTIFY and
	 * ALIGN_CENTER_ACROSS_SELECTION can never be produced through setAlign.
	 */
	private int getAlignValue(int v)
	{
		int ret = ALIGN_GENERAL;

		switch (v & 0x87)
		{
		case 1:
			ret = ALIGN_LEFT;			//Align Left
			break;
		case 2:
			ret = ALIGN_CENTER;		//Align Center
			break;
		case 4:
			ret = ALIGN_RIGHT;		//Align Right
			break;
		default:
			ret = ALIGN_GENERAL;

		}
		return ret;
	}

	/**
	 * Mask 0x38 keeps bits 3-5, and only a single bit matches. So 24 (8|16) gives VALIGN_CENTER,
	 * and VALIGN_JUSTIFY can never be produced through setVAlign.
	 */
	private int getVerAlignValue(int v)
	{
		int ret = VALIGN_CENTER;

		switch (v & 0x38)
		{
		case 8: //文字绘制在上端
			ret = VALIGN_TOP;
			break;
		case 16: //文字绘制在中间
			ret = VALIGN_CENTER;
			break;
		case 32: //文字绘制在下端
			ret = VALIGN_BOTTOM;
			break;
		default:
			ret = VALIGN_CENTER;
		}
		return ret;
	}
	/**
	 * Swap horizontal and vertical alignment:
	 * left/right become bottom/top and top/bottom become left/right,
	 * other values are kept.
	 */
	public void exchangeAlignment()
	{
		// Both targets are worked out before either field changes, so the valign test sees the
		// original value. Example: align LEFT with valign TOP ends as align LEFT with valign
		// BOTTOM.
		int tempValing = -1;
		if(align == ALIGN_LEFT)
		{
			tempValing = VALIGN_BOTTOM;
		}else if(align == ALIGN_RIGHT)
		{
			tempValing = VALIGN_TOP;
		}
		int tempAlign = -1;
		if(valign == VALIGN_TOP)
		{
			tempAlign = ALIGN_LEFT;
		}else if(valign == VALIGN_BOTTOM)
		{
			tempAlign = ALIGN_RIGHT;
		}

		// -1 means no mapping, so general, center, fill and justify values stay as they are.
		if(tempValing != -1)
		{
			valign = tempValing;
		}
		if(tempAlign != -1)
		{
			align = tempAlign;
		}
	}

	/**
	 * The ALIGN_ values are written unchanged into bits 0-2 of the alignment word by the biff
	 * element classes, and the VALIGN_ values from bit 4. Their numbers must match the codes
	 * listed at XFStyleBiffElement.get10_12.
	 */
	public static int CELLXF = 0;
	public static int STYLEXF = 1;

	public static int ALIGN_GENERAL = 0;
	public static int ALIGN_LEFT = 1;
	public static int ALIGN_CENTER = 2;
	public static int ALIGN_RIGHT = 3;
	public static int ALIGN_FILL = 4;
	public static int ALIGN_JUSTIFY = 5;
	public static int ALIGN_CENTER_ACROSS_SELECTION = 6;

	public static int VALIGN_TOP = 0;
	public static int VALIGN_CENTER = 1;
	public static int VALIGN_BOTTOM = 2;
	public static int VALIGN_JUSTIFY = 3;

	private int StyleOrCellXF = CELLXF;

	private int idxfnt = 0;
	private int idxfmt = 0;

	/**
	 * Cells are locked by default; get8_10 writes this as bit 0.
	 */
	private boolean isLocked = true;
	private boolean isHidden = false;

	private int align = ALIGN_LEFT;
	private int valign = VALIGN_CENTER;

	private boolean isWraped = false;
	private int rotation = 0;

	private int foreColorIdx = DEF_FILLFORECOLOR;//前景色索引
	private int backColorIdx = DEF_FILLBACKCOLOR;//后景色索引
	private int fillPattern = 0;

	private int bleft = 0;		// left
	private int bright = 0;		// right
	private int btop = 0;		// top
	private int bbottom = 0;  // bottom

	private int bcleft = DEF_FORECOLOR;
	private int bcright = DEF_FORECOLOR;
	private int bctop = DEF_FORECOLOR;
	private int bcbottom = DEF_FORECOLOR;

	private boolean atrNum = false;	// 0X0400
	private boolean atrFnt = false;
	private boolean atrAlc = false;

	private boolean atrBdr = false;
	private boolean atrPat = false;
	private boolean atrProt = false;

	private FontSeriesBiffElement fonts;
	private FormatSeriesBiffElement fmts;
	private PaletteBiffElement pals;

	/**
	 * These are static, so they are set before the instance field initializers above that read
	 * them.
	 */
	private static int DEF_FORECOLOR = 0;
	private static int DEF_FILLFORECOLOR = 64;
	private static int DEF_FILLBACKCOLOR = 1;
}
