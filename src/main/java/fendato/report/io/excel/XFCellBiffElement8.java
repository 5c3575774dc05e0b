/*
 * Packs the wrapped XFElem into the 20-byte XF layout: seven shorts, one int and a final short,
 * each built by a helper named after its byte offsets. Unlike the 16-byte layout, it sets a wrap
 * bit and gives getAtrValue() its own word. It also uses 4-bit border styles and moves the fill
 * pattern and colour indexes into the last six bytes.
 */
package fendato.report.io.excel;

import java.io.DataOutput;
import java.io.IOException;

/**
 *	Writes Excel 97 compatible XF record(BiffVersion.EXCEL97)
 */
public class XFCellBiffElement8 extends XFBiffElement {
	protected XFCellBiffElement8(XFElem xfe, int maxIdx) {
		super(xfe, 20, maxIdx);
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
		out.writeInt(get18_22());
		out.writeShort(get22_24());
	}

	/**
	 * Returns true only when passed an XFElem equal to the wrapped one.
	 */
	public boolean equals(Object o) {
		if(o instanceof XFElem) {
			return xfe.equals( (XFElem)o );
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
	 *	FLAGS: bits(2 bytes)
	 */
	private int get8_10() {
		int locked = 0x0000, hidden = 0x0000;
		int f3 = 0X0000, f4 = 0x0000, f5 = 0x0000;

		if(xfe.getLocked()) locked = 0x0001;
		if(xfe.getHidden()) hidden = 0x0002;

		return f3 | f4 | f5 | hidden | locked;
	}

	/**
	 *	BIT0-2: horizontal align
	 *	BIT3: wrap
	 *	BIT4-6: vertical align
	 *	BIT8- : text rotation
	 */
	private int get10_12() {
		int align = xfe.getAlign();
		int wrap = 0x0000;
		boolean isWraped = xfe.isWraped();
		// Wrap is bit 3, between the horizontal align in bits 0-2 and the vertical align from bit
		// 4.
		if(isWraped) wrap = 0x0008;
		int valign = xfe.getVAlign(), valign1 = 0x0000, valign2 = valign << 4;
		int aln = 0x0000;
		int	rotation = xfe.getRotation(), rotation1 = 0x0000, rotation2 = rotation << 8;

		return rotation2 | aln | rotation1 | valign2 | valign1 | wrap | align;
	}

	/**
	 *	used attribute flags at bits 10-15 of byte12-14<br>
	 */
	private int get12_14() {
		int atr = xfe.getAtrValue(), atr1 = 0x0000, atr2 = atr;
		int s0 = 0x0000, s1 = 0x0000, s2 = 0x0000;

    return s2 | s1 | s0 | atr2 | atr1;
	}

	private int get14_16() {
		int b0 = (getBordType(xfe.getBleft()) & 0x0F),// 0000 0000 0000 1111
			b1 = (getBordType(xfe.getBright()) & 0x0F) << 4,// 0000 0000 1111 0000
			b2 = (getBordType(xfe.getBtop()) & 0x0F) << 8,// 0000 1111 0000 0000
			b3 = (getBordType(xfe.getBbottom()) & 0x0F) << 12;// 1111 0000 0000 0000

		return b3 | b2 | b1 | b0;
	}

	private int get16_18() {
		int b4 = xfe.getBcleft() & 0x7F,// (0111 1111)
			b5 = (xfe.getBcright() & 0x7F) << 7;// (0011 1111 1000 0000)

		return b5 | b4;
	}

	private int get18_22() {
		int b6 = xfe.getBctop() & 0x7F,// (0111 1111)
			b7 = (xfe.getBcbottom() & 0x7F) << 7,// (0011 1111 1000 0000)
			b8 = xfe.getFillPattern() << 26,// (1111 1100 0000 0000)
			b9 = 0x000000, b10 = 0x000000, b11 = 0x000000;

		// Example: fill pattern 1, top colour 8 and bottom colour 9 give 67108864 | 1152 | 8 =
		// 67110024.
		return b11 | b10 | b9 | b8 | b7 | b6;
	}

	private int get22_24() {
		// The background index is shifted to bit 7, and bit 13 (0x2000) is always set. Neither
		// index is masked here. Example: foreground 8 and background 9 give 8 | 8192 | 1152 =
		// 9352.
		int b12 = xfe.getForeColorIdx(),
			b13 = 0x002000,
			b14 = xfe.getBackColorIdx() << 7;

		return b14 | b13 | b12;
	}

	/**
	 * Performs the same lookup as in XFCellBiffElement but uses this class's own excelLine table,
	 * whose results fit the 4-bit fields of get14_16. Unmatched values give 7.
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

	/**
	 * Pairs position by position with styleLine. Several keys map to values different from those
	 * in the 16-byte table.
	 */
	private static int excelLine[] =
		{0,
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
