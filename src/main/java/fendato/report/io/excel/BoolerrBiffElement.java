/*
 * Writes one boolean cell record: the cell's position and format index followed by the value byte
 * and a zero byte.
 */
package fendato.report.io.excel;

import java.io.DataOutput;
import java.io.IOException;

public class BoolerrBiffElement extends CellBiffElement {
	protected BoolerrBiffElement(int row, int col, int xfIdx, boolean content) {
		// The length of 8 counts three shorts for row, column and format index plus the two value
		// bytes written below.
		super(BiffConstants.BOOLERR, 8, row, col, xfIdx);
		setContent(content);
	}

	public void write(DataOutput out) throws IOException {
		out.writeShort(getType());
		out.writeShort(getLength());
		out.writeShort(getRow());
		out.writeShort(getCol());
		out.writeShort(getCellXFIdx());
			
		out.writeBoolean(getContent());
		out.writeByte(0x00); // always 0 for boolean
	}

	public void setContent(boolean content) {
		this.content = content;
	}

	protected boolean getContent() {
		return content;
	}

	protected boolean content;
}
