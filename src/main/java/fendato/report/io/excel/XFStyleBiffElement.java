package fendato.report.io.excel;

import java.io.DataOutput;
import java.io.IOException;

/**
 * XFStyleBiffElement is an Style Cell XF Format Biff
 * which include format infomation of a given XF element
 */
public class XFStyleBiffElement extends XFBiffElement
{
	/**
	 * Create an XF Biff Element, which refer to a given XF Element
	 * and position in XF series
	 * @param fe XFElem
	 * @param idx int
	 * @see XFElem
	 */
	protected XFStyleBiffElement(XFElem fe,int idx)
	{
		// The 16 matches the eight shorts that write emits after the type and length.
		super(fe,16,idx);
	}

	public void write(DataOutput writer) throws IOException
	{
		writer.writeShort(getType());
		writer.writeShort(getLength());

		writer.writeShort(get4_6());
		writer.writeShort(get6_8());
		writer.writeShort(get8_10());
		writer.writeShort(get10_12());
		writer.writeShort(get12_14());
		writer.writeShort(get14_16());
		writer.writeShort(get16_18());
		writer.writeShort(get18_20());
	}

	/**
	 * check wheather the given XF Style is same as this
	 * @return boolean
	 */
	public boolean equals(Object obj)
	{
		// Matches an XFElem, not another biff element; any other argument gives false. addXF
		// passes XFElem values here to find a reusable index.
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
		// Bits 0-3 hold the lock bit, the hidden bit, the always-set bit 2 and the zero Lotus bit;
		// 0xFFF0 fills bits 4-15. Example: locked and not hidden gives 0xFFF5.
		int i8_10 = 0x0000;

		int i8_9_lock = xfe.getLocked()?(1)   :0x0000;
		int i8_9_hid  = xfe.getHidden()?(1<<1):0x0000;
		int i8_9_xml  = 1<<2; // always set 1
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

		// The alignment code sits in bits 0-2, valign from bit 4, rotation from bit 8, and then
		// the attribute mask over bits 10-15. writeShort keeps only the low 16 bits.
		int i10 = xfe.getAlign();

		int i11_4 = false? (1<<0):0x0000; //unsupport
		int i11_5 = false? (1<<1):0x0000; //unsupport
		int i11_6 = false? (1<<2):0x0000; //unsupport
		int i11_7 = false? (1<<3):0x0000; //unsupport

		int i11_123 =  (xfe.getVAlign())<<4;

		int i11_012 = 0x00<<8; //unsupport

		int i11_567 = xfe.getRotation()<<8; // aLc Rotation

		// set value
		i10_12 = i10 | i11_7 | i11_6 | i11_5 | i11_4 | i11_123 | i11_012 | i11_567;
		// aLc set
		i10_12 = i10_12 | xfe.getAtrValue();

		return i10_12;
	}

	/**
	 * 12_14	Cell BACKGROUND and PATTERN
	 * bits 0-6 color index of foreground,
	 * from bit 7 color index of background,
	 * plus the flag 0x2000
	 *
	 * @return int
	 */
	private int get12_14()
	{
		// The foreground index is unmasked in bits 0-6, so it must be below 128 to stay out of the
		// background field. With the XFElem defaults 64 and 1 the result is 0x40 | 0x80 | 0x2000 =
		// 0x20C0.
		int ibg1 = this.xfe.getForeColorIdx();
		int ibg2 = 1<<13;
		int ibg3 = this.xfe.getBackColorIdx()<<7;
		int ibg4 = ibg1|ibg2|ibg3 ;

		return ibg4;
	}

	/**
	 * 14_16
	 * fill pattern in the low bits,
	 * bottom border line style from bit 6,
	 * bottom border color index from bit 9
	 *
	 * @return int
	 */
	private int get14_16()
	{
		// The fill pattern must be below 64 to stay clear of the bottom border style at bit 6.
		// getBordType returns at most 7, which fits bits 6-8.
		int ibg2 = this.xfe.getFillPattern();
		int ibg1 = getBordType(this.xfe.getBbottom())<<6;
		// BC
		int ibg2_low = this.xfe.getBcbottom()<<9;
		int ibg4 = ibg1 | ibg2 | ibg2_low;

		return ibg4;
	}

	/**
	 * 16_18.
	 * top border line style in bits 0-2,
	 * left border line style from bit 3,
	 * right border line style from bit 6,
	 * top border color index from bit 9
	 *
	 * @return int
	 */
	private int get16_18()
	{
		// Each border type fits its 3-bit field because excelLine here holds only 0-7.
		int ibtop = getBordType(this.xfe.getBtop());
		int ibleft = getBordType(this.xfe.getBleft())<<3;
		int ibright = getBordType(this.xfe.getBright())<<6;

		// BC
		int ibc_top = this.xfe.getBctop()<<9;
		int ibg4 = ibc_top | ibright | ibleft |ibtop;

		return ibg4;
	}

	/**
	 * 18_20.
	 * 0-6	color index left border
	 * 7-D	color index right border
	 * @return int
	 */
	private int get18_20()
	{
		// ibg1
		int bord_type = 0;

		// Masking to 7 bits keeps a larger index from spilling into the neighbouring field.
		int rb = (this.xfe.getBcright()&0x7F)<<7;

		int rrb = ((this.xfe.getBcleft()&0x7F));

		int ibg4 = bord_type | rb | rrb;

		return ibg4;
	}

	/**
	 * A linear lookup takes the first equal entry; a style not listed in styleLine maps to 0.
	 */
	private int getBordType(int type)
	{
		int ret = 0;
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
			1,
			1,
			1,

			1,
			4,
			3,
			3,
			7
		};
}
