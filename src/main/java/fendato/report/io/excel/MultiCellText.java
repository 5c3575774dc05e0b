/*
 * Holds the content and formatting of a cell block that spans rowTop..rowBottom and
 * colLeft..colRight. Besides the text, it stores the font, number format, foreground and
 * background color, fill, alignment, wrapping and rotation. Each of the four sides also gets a
 * border style and a border color. The class does no validation or computation beyond setAlign's
 * bit split, so callers set whatever they need and readers receive the values unchanged.
 */
package fendato.report.io.excel;

import fendato.report.StyleFont;

import java.awt.Color;
import java.text.Format;

/**
 * MultiCellText, cell format
 * 
 */
public class MultiCellText
{
	/**
	 * Only the content is set here; the other ints start at 0, the Colors, font and format at
	 * null, and wrapping at false.
	 */
	public MultiCellText(String x)
	{
		this.x = x;
	}
	public void setRowTop(int rowTop)
	{
		this.rowTop = rowTop;
	}
	public void setRowBottom(int rowBottom)
	{
		this.rowBottom = rowBottom;
	}
	public void setColLeft(int colLeft)
	{
		this.colLeft = colLeft;
	}
	public void setColRight(int colRight)
	{
		this.colRight = colRight;
	}
	/**
	 * Both colors are replaced together, so passing null for one clears it.
	 */
	public void setColor(Color fg, Color bg)
	{
		this.fg = fg;
		this.bg = bg;
	}
	public void setFill(int fill)
	{
		this.fill = fill;
	}
	/**
	 * Split the combined alignment into horizontal and vertical parts.
	 */
	public void setAlign(int hv)
	{
		// 0x87 keeps bits 0-2 and 7, and 0x38 keeps bits 3-5, so bit 0x40 goes to neither part;
		// for example hv = 0x21 gives align 0x01 and valign 0x20.
		align = (hv & 0x87);
		valign = (hv & 0x38);
	}
	public void setWraped(boolean wraped)
	{
		this.wraped = wraped;
	}
	/**
	 * Each border setter stores the style code and its color as a pair; neither value is checked.
	 */
	public void setTopBorder(int topB, Color topBC)
	{
		this.topB = topB;
		this.topBC = topBC;
	}
	public void setBottomBorder(int bottomB, Color bottomBC)
	{
		this.bottomB = bottomB;
		this.bottomBC = bottomBC;
	}
	public void setLeftBorder(int leftB, Color leftBC)
	{
		this.leftB = leftB;
		this.leftBC = leftBC;
	}
	public void setRightBorder(int rightB, Color rightBC)
	{
		this.rightB = rightB;
		this.rightBC = rightBC;
	}
	public void setFont(StyleFont font)
	{
		fnt = font;
	}
	public void setFormat(Format fmt)
	{
		this.fmt = fmt;
	}	
	public void setContent(String x)
	{
		this.x = x;
	}
	public void setRotation(int rotation)
	{
		this.rotation = rotation;
	}
	public String getContent()
	{
		return x;
	}
	public Format getFormat()
	{
		return fmt;
	}
	public StyleFont getFont()
	{
		return fnt;
	}
	public int getRowTop()
	{
		return rowTop;
	}
	public int getRowBottom()
	{
		return rowBottom;
	}
	public int getColLeft()
	{
		return colLeft;
	} 
	public int getColRight()
	{
		return colRight;
	}
	public Color getForeground()
	{
		return fg;
	}
	public Color getBackground()
	{
		return bg;
	}
	public int getFill()
	{
		return fill;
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
		return wraped;
	}
	public int getTopBorder()
	{
		return topB;
	}
	public int getBottomBorder()
	{
		return bottomB;
	}
	public int getLeftBorder()
	{
		return leftB;
	}
	public int getRightBorder()
	{
		return rightB;
	}
	public Color getTopColor()
	{
		return topBC;
	}
	public Color getBottomColor()
	{
		return bottomBC;
	}
	public Color getLeftColor()
	{
		return leftBC;
	}
	public Color getRightColor()
	{
		return rightBC;
	}
	public int getRotation()
	{
		return rotation;
	}
	/**
	 * The block bounds are plain ints with no ordering enforced, so callers must keep top <=
	 * bottom and left <= right themselves.
	 */
	private int rowTop;
	private int rowBottom;
	private int colLeft;
	private int colRight;
	private Color fg;
	private Color bg;
	private int fill;
	private int align;
	private int valign;
	private boolean wraped;
	private int topB;
	private int bottomB;
	private int leftB;
	private int rightB;
	private Color topBC;
	private Color bottomBC;
	private Color leftBC;
	private Color rightBC;
	private String x;
	private StyleFont fnt;
	private Format fmt;	
	private int rotation;
}
