/*
 * Writes a numeric cell record of type 126 with 10 data bytes: the row, the column and the XF
 * index as shorts, then the value passed through toRK() as a 32-bit int.
 */
package fendato.report.io.excel;

import java.io.DataOutput;
import java.io.IOException;

public class RKBiffElement extends NumberBiffElement {
	public RKBiffElement(int row, int col, int ixfe, double d) {
		super(126, 10, row, col, ixfe, d);
	}

	public void write(DataOutput out) throws IOException {
		out.writeShort(getType());
		out.writeShort(getLength());
		out.writeShort(getRow());
		out.writeShort(getCol());
		out.writeShort(getCellXFIdx());
		out.writeInt(toRK(getContent()));
	}

	/**
	 *	RK encoding is not implemented, always returns 0.
	 */
	protected int toRK(double d) {
		return 0;
	}
}
