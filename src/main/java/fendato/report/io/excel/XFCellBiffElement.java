/*
 * Packs the wrapped XFElem into the 16-byte XF layout of eight shorts, each built by a getN_M
 * helper named after its byte offsets in the record. Border styles are converted with getBordType,
 * and colour indexes are masked to fixed bit widths before being shifted into place.
 */
package fendato.report.io.excel;

import java.io.DataOutput;
import java.io.IOException;

/**
 *	Writes XF (cell format) Biff Element
 */
public class XFCellBiffElement extends XFBiffElement {
	protected XFCellBiffElement(XFElem xfe, int maxIdx) {
		super(xfe, 16, maxIdx);
	}

	public void write(DataOutput out) throws IOException {
		out.writeShort(getType());
		out.writeShort(getLength());
		out.writeShort(get4_6());
		out.writeShort(get6_8());
		out.writeShort(get8_10());
		out.writeShort(get10_12());
		out.writeShort(get12_14());
		out.writeShort(get14_16());
		out.writeShort(get16_18());
		out.writeShort(get18_20());
	}

	/**
	 * Returns true only for an XFElem equal to the wrapped one; another XFCellBiffElement compares
	 * false.
	 */
	public boolean equals(Object o) {
		if(o instanceof XFElem) {
			return xfe.equals((XFElem)o);
		}

		return false;
	}

	/**
	 * font index(2 bytes)
	 */
	private int get4_6() {
		return xfe.getFontIdx();
	}

	/**
	 *	format index(2)
	 */
	private int get6_8() {
		return xfe.getFormatIdx();
	}

	/**
	 *	bits(2 bytes)
	 */
	private int get8_10() {
		int locked = 0x0000, hidden = 0x0000;
		int f1 = 0x0000, f2 = 0x0000, f3 = 0X0000, f4 = 0x0000, f5 = 0x0000;

		if(xfe.getLocked()) locked = 0x0001;
		if(xfe.getHidden()) hidden = 0x0002;

		// Only bits 0 and 1 can be set, because the f1 to f5 placeholders are always 0.
		return f1 | f2 | f3 | f4 | f5 | hidden | locked;
	}

	/**
	 *	BIT0-2: horizontal align
	 *	BIT4-6: vertical align
	 *	BIT8- : text rotation
	 */
	private int get10_12() {
		int align = xfe.getAlign();
		int wrap = 0x0000;
		int valign = xfe.getVAlign(), valign1 = 0x0000, valign2 = valign << 4;
		int aln = 0x0000;
		int	rotation = xfe.getRotation(), rotation1 = 0x0000, rotation2 = rotation << 8;

		// In this layout getAtrValue() is ORed into the alignment word, on top of the align bits
		// 0-2, the vertical align from bit 4 and the rotation from bit 8.
		return rotation2 | aln | rotation1 | valign2 | valign1 | wrap | align |
			xfe.getAtrValue();
	}

	/**
	 *	color attribute<br>
	 *	color index of display color(Bits 0~6)<br>
	 *	color index of pattern fore-ground color(Bits 7~12)
	 */
	private int get12_14() {
		int s0 = 0x0000, s1 = 0x0000, s2 = 0x0000;

		int disp = xfe.getForeColorIdx() & 0x7F;
		// Example: background index 9 gives 9 << 7 = 1152, which the mask keeps. Index 64 shifts
		// to 8192 and is masked to 0, because only 6 bits survive.
		int pat = (xfe.getBackColorIdx() << 7) & 0x1F80;//0001 1111 1000 0000

		s0 = pat | disp;
		s1 = s2 | s1 | s0;

		return s1;
	}

	private int get14_16() {
		int f0 = xfe.getFillPattern();
		int f1 = (getBordType(xfe.getBbottom()) & 0x07) << 6;// 0007 << 6 (0000 0001 1100 0000)
		int f2 = (xfe.getBcbottom() & 0x7F) << 9;// 7F << 9 (1111 1110 0000 0000)

		return f2 | f1 | f0;
	}

	private int get16_18() {
		int f0 = getBordType(xfe.getBtop()) & 0x07,// (0000 0111)
			f1 = (getBordType(xfe.getBleft()) & 0x07) << 3,// (0000 0000 0011 1000)
			f2 = (getBordType(xfe.getBright()) & 0x07) << 6,// (0000 0001 1100 0000)
			f3 = (xfe.getBctop() & 0x7F) << 9;// (1111 1110 0000 0000)

		return f3 | f2 | f1 | f0;
	}

	private int get18_20() {
		int f0 = 0x0000, f1 = 0x0000,
			f2 = xfe.getBcleft() & 0x7F,// (0111 1111)
			f3 = (xfe.getBcright() & 0x7F) << 7;// (0011 1111 1000 0000)

		return f3 | f2 | f1 | f0;
	}

	/**
	 * Finds iline in styleLine and returns the entry at the same position in excelLine. The first
	 * match wins, and any value not listed gives 7.
	 */
	private int getBordType(int iline) {
		for(int i=0; i<styleLine.length; i++) {
			if(styleLine[i] == iline)
				return excelLine[i];
		}

		return 7;
	}

	private static int styleLine[] =
		{0,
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

		private static int excelLine[] =
			{0,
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
