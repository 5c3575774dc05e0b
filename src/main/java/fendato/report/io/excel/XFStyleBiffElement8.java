package fendato.report.io.excel;

import java.io.DataOutput;
import java.io.IOException;

/**
 * XFStyleBiffElement8 is an Style Cell XF Format Biff
 * which include format infomation of a given XF element
 */
public class XFStyleBiffElement8 extends XFBiffElement
{
	/**
	 * Create an XF Biff Element, which refer to a given XF Element
	 * and position in XF series
	 * @param fe XFElem
	 * @param idx int
	 * @see XFElem
	 */
	protected XFStyleBiffElement8(XFElem fe,int idx)
	{
		// The 20 matches what write emits after the type and length: seven shorts and one int.
		super(fe,20,idx);
	}

	public void write(DataOutput writer) throws IOException
	{
		writer.writeShort(getType());
		writer.writeShort(getLength());

		// 4 ->6
		writer.writeShort(get4_6());
		writer.writeShort(get6_8());
		writer.writeShort(get8_10());
		writer.writeShort(get10_12());
		writer.writeShort(get12_14());
		writer.writeShort(get14_16());
		writer.writeShort(get16_18());
		// Four bytes here cover record offsets 18-21.
		writer.writeInt(get18_22());
		writer.writeShort(get22_24());
	}

	/**
	 * check wheather the given XF Style is same as this
	 * @return boolean
	 */
	public boolean equals(Object obj)
	{
		// Same contract as XFStyleBiffElement.equals: it matches an XFElem, which is what addXF
		// passes.
		if(obj instanceof XFElem)
		{
			return this.xfe.equals((XFElem)obj);
		}
		return false;
	}

	/**
	 * 4_6,Font index
	 * @return int
	 */
	private int get4_6()
	{
		return xfe.getFontIdx();
	}

	/**
	 * 6_8,number format index
	 * @return int
	 */
	private int get6_8()
	{
		return xfe.getFormatIdx();
	}

	/**
	 * 3		1		Style Format
	 * 2		1		Lotus Formatting
	 * 1		1		1		(Locked)		Cell Protection
	 * 0		1		0		(Unlocked)
	 * -----------------------------------
	 * 1		1		1		(Hidden)		Cell Protection
	 * 0		1		0		(Not hidden)
	 * @return int
	 */
	private int get8_10()
	{
		int i8_10 = 0x0000;

		// Same protection word as XFStyleBiffElement.get8_10; locked and not hidden gives 0xFFF5.
		int i8_9_lock = xfe.getLocked()?0x0001:0x0000;
		int i8_9_hid  = xfe.getHidden()?0x0002:0x0000;
		int i8_9_xml  = 0x0004; // always set 1
		int i8_9_lot  = 0x0000<<3;

		int i8_9_neg  = 0xFFF0;

		i8_10 = i8_9_lock | i8_9_hid | i8_9_xml | i8_9_lot | i8_9_neg;

		return i8_10;
	}

	/**
	 * 10_12
	 * BYTE 0 horizontal alignment
	 * 0...........General
	 * 1...........Left Aligned
	 * 2...........Centered
	 * 3...........Right Aligned
	 * 4...........Filled
	 * 5...........Justified
	 * 6...........Centered Across Selection
	 *
	 * BYTE 1
	 * 0.........Top Aligned
	 * 1.........Centered
	 * 2.........Bottom Aligned
	 * 3.........Justified
	 * @return int
	 */
	private int get10_12()
	{
		int i10_12 = 0x0000;

		// Unlike the 16-byte record, the attribute mask is not OR'd into this word; get12_14
		// carries it.
		int i10 = xfe.getAlign();

		int i11_4 = false? (1<<0):0x0000; //unsupport
		// Wrap goes in bit 3, between the alignment code in bits 0-2 and the valign from bit 4.
		int i11_5 = xfe.isWraped()? (1<<3):0x0000; // wrap text
		int i11_6 = false? (1<<2):0x0000; //unsupport
		int i11_7 = false? (1<<3):0x0000; //unsupport

		int i11_123 =  (xfe.getVAlign())<<4;

		int i11_012 = 0x00<<8; //bit 0-2 unsupport

		int i11_567 = xfe.getRotation()<<8; // aLc Rotation

		// set value
		i10_12 = i10 | i11_7 | i11_6 | i11_5 | i11_4 | i11_123 | i11_012 | i11_567;

		return i10_12;
	}

	/**
	 * 12_14, only the attribute flags are written, already in bits 10-15
	 */
	private int get12_14()
	{
			int ibg4 = xfe.getAtrValue();

		return ibg4;
	}

	/**
	 * 14_16
	 * 0-3	linestyle left
	 * 4-7	linestyle right
	 * 8-B	linestyle top
	 * C-F	linestyle bottom
	 */
	private int get14_16()
	{
		// Border types are masked to 4 bits, and excelLine here reaches 8, which needs the fourth
		// bit.
		int i14_16 = 0;
		// left bi 0-3
		int ibleft = getBordType(this.xfe.getBleft())&0x0F;
		// right bi 4-7
		int ibright = (getBordType(this.xfe.getBright())&0x0F)<<4;
		// top bi 8-11
		int ibtop = (getBordType(this.xfe.getBtop())&0x0F)<<8;
		// bottom bi 12-15
		int ibbot = (getBordType(this.xfe.getBbottom())&0x0F)<<12;

		i14_16 = ibleft | ibright | ibtop | ibbot;

		return i14_16;
	}

	/**
	 * 16_18.
	 * 0-6	color index left
	 * 7-D	color index right
	 */
	private int get16_18()
	{
		// Masking to 7 bits keeps a larger color index from spilling into the neighbouring field.
		int bord_type = 0;
		// right bi 7-13
		int rb = (this.xfe.getBcright()&0x7F)<<7;
		// left bi 0-6
		int rrb = ((this.xfe.getBcleft()&0x7F));

		int ibg4 = bord_type | rb | rrb;

		return ibg4;
	}

	/**
	 * 18_22.
	 */
	private int get18_22()
	{
		// top border color, bits 0-6
		int ibt = (this.xfe.getBctop()&0x7F);
		// bottom border color, bits 7-13
		int inc1 = (this.xfe.getBcbottom()&0x7F)<<7;
		// unused
		int inc2 = 0<<14;
		// unused
		int bf = 0<<21;
		//  BACKGROUND PATTERN
		int fp = this.xfe.getFillPattern()<<26;

		// Top color is in bits 0-6, bottom color in bits 7-13, and the fill pattern from bit 26. A
		// pattern up to 63 fits bits 26-31, and writeInt keeps all 32 bits.
		int i18_22 = fp | bf | inc2 | inc1 | ibt ;

		return i18_22;
	}
	/**
	 * 22_24, foreground and background color index of the fill pattern.
	 */
	private int get22_24()
	{
		// Same layout as XFStyleBiffElement.get12_14: the foreground index is unmasked in bits
		// 0-6. The XFElem defaults give 0x20C0.
		int fc = this.xfe.getForeColorIdx();
		int mask1 = 1<<13;
		int bc = this.xfe.getBackColorIdx()<<7;
		int i22_24 = fc|mask1|bc ;

		return i22_24;
	}

	/**
	 * Unlike XFStyleBiffElement, a style not listed in styleLine maps to 7 here, not 0.
	 */
	private int getBordType(int type)
	{
		int ret = 0x07;
		for(int i = 0; i < styleLine.length; i++)
		{
			if(styleLine[i] == type)
			{
				ret = excelLine[i];
				break;
			}
		}

		return ret;
	}

	// line styles, mapped by position to the Excel border types in excelLine
	private static int[] styleLine =
		{
			0,
			528384,
			266240,

			4097,
			4098,
			4099,

			8195,
			24578,
			40962,
			24579,

			40963,
			4113,

			4145,
			4193,
			4241
		};

	/**
	 * This array is parallel to styleLine: entry i is the border type for styleLine[i]. Both
	 * arrays must keep the same length and order.
	 */
	private static int[] excelLine =
		{
			0,
			7,
			7,

			1,
			2,
			5,

			6,
			6,
			6,
			6,

			6,
			4,
			3,
			3,
			8
		};
}
